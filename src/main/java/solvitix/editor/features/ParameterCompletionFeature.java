/*
 * Adds parameter hints for PALIO module functions to a text component. The first Ctrl+Shift+Space
 * press creates and activates a ParameterCompletionManager backed by PALIOExpansionManager. The
 * completion framework asks that manager for three things: an expansion context, where the
 * expansion starts, and the candidate list. It answers from the syntax token left of the caret and
 * from the semantic model found by the component's "content" id. The context is either a method
 * element or the module name before a dot. Candidates are functions of that module, or of the
 * default modules when there is no module name, whose names start with the typed prefix. The
 * parameter the caret sits in is passed along for bolding.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelGlobalVariable;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.modules.functions.ModuleFunctionPresentation;
import solvitix.project.PalioModuleRegistry;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleInfo;

import torn.editor.completion.AbstractExpansionManager;
import torn.editor.completion.CompletionManager;
import torn.editor.completion.ExpansionOpportunity;
import torn.editor.completion.ParameterCompletionManager;
import torn.editor.completion.ParameterExpansionOpportunity;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.prefs.Preferences;

public class ParameterCompletionFeature {
	/**
	 * Ctrl+Shift+Space, the key that triggers the lazy installation below.
	 */
	private static final KeyStroke CTRL_SHIFT_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_MASK);

	/**
	 * Static, so the last editor installed wins: these hold the analyzer and component of the
	 * most recent installation, while each expansion manager keeps its own.
	 */
	private static SemanticAnalyzer semanticAnalyzer = null;
	private static JTextComponent textComponent = null;

	public static void installParameterCompletion(final JTextComponent textComponent, final Session context, final Preferences preferencesNode,
			final SemanticAnalyzer semanticAnalyzer) {
		// When the "spaceCodeCompletion" preference is false, nothing is bound; it defaults to
		// true.
		if (preferencesNode.getBoolean("spaceCodeCompletion", true)) {
			ParameterCompletionFeature.semanticAnalyzer = semanticAnalyzer;
			ParameterCompletionFeature.textComponent = textComponent;
			// The manager is created and activated on the first press only. Later presses through
			// this action do nothing because of the initialized flag.
			final Action lazyParameterCompletionInstallation = new AbstractAction() {
				boolean initialized = false;

				@Override
				public void actionPerformed(ActionEvent e) {
					if (initialized == false) {
						CompletionManager manager = new ParameterCompletionManager(textComponent, new PALIOExpansionManager(context, semanticAnalyzer, textComponent));
						manager.activate();
						initialized = true;
					}

				}
			};
			textComponent.getInputMap().put(CTRL_SHIFT_SPACE, lazyParameterCompletionInstallation);
			// The action object itself is the action-map key, which pairs it with the input-map
			// entry above.
			textComponent.getActionMap().put(lazyParameterCompletionInstallation, lazyParameterCompletionInstallation);
		}
	}

	private static final class PALIOExpansionManager extends AbstractExpansionManager {

		private final Session context;
		private final SemanticAnalyzer semanticAnalyzer;
		private final JTextComponent textComponent;

		PALIOExpansionManager(Session context) {
			this(context, ParameterCompletionFeature.semanticAnalyzer, ParameterCompletionFeature.textComponent);
		}

		PALIOExpansionManager(Session context, SemanticAnalyzer semanticAnalyzer, JTextComponent textComponent) {
			this.context = context;
			this.semanticAnalyzer = semanticAnalyzer;
			this.textComponent = textComponent;
		}

		@Override
		protected Object getExpantionContext(Document textDocument, int location) {
			SyntaxDocument document = (SyntaxDocument) textDocument;
			// Uses the token just left of the caret, the one the user is typing in.
			TokenInfo tokenHit = document.getTokenInfoForPosition(location - 1);
			String style = tokenHit.getTokenStyle();

			// Without a "content" id, or without a model for it, element stays null and only the
			// token style decides.
			OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");

			PalioModelElement element = null;
			if (id != null) {
				PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(id);
				if (model != null) {
					element = getMatchingElement(location, model);
				}
			}

			if (style.equals("PalioMethod") || (isType(element, PalioModelMethod.class)) || style.equals("PalioGlobalVariable")) {
				// A model method found at the caret takes precedence over parsing the token text.
				if (element != null && isType(element, PalioModelMethod.class)) {
					return element;
				}
				// Skips the token's first character, so the module name starts one past the token
				// start.
				int start = tokenHit.getTokenStartOffset() + 1;
				// A caret at or before that start leaves no text to read.
				if (location <= start)
					return null;
				String selection;
				try {
					selection = textDocument.getText(start, location - start);
				} catch (BadLocationException e) {
					return null;
				}
				int indexOfDot = selection.indexOf('.');
				if (indexOfDot == -1) {
					return null;
				} else {
					return selection.substring(0, indexOfDot);
				}
			}

			return null;
		}

		/**
		 * isInstance is false for null, so a missing element never matches a type.
		 */
		private boolean isType(PalioModelElement palioModelElement, Class clazz) {
			if (clazz.isInstance(palioModelElement))
				return true;
			else
				return false;
		}

		/**
		 * Depth-first search for the innermost method or global variable whose range contains the
		 * location; both bounds are inclusive. Only the first child whose range contains the
		 * location is explored.
		 */
		private PalioModelElement getMatchingElement(int location, PalioModelElement element) {
			for (PalioModelElement child : element.getChildren()) {
				if (child.getElementStart() <= location && child.getElementEnd() >= location) {
					if (child.getNameStartOffset() <= location && child.getNameEndOffset() >= location
							&& (isType(child, PalioModelMethod.class) || isType(child, PalioModelGlobalVariable.class))) {
						// finished, is inside name of method
						return child;
					}

					// look deeper; otherwise fall back to the enclosing method or variable
					PalioModelElement temp = getMatchingElement(location, child);
					if (temp != null) {
						return temp;
					} else {
						if (isType(element, PalioModelMethod.class) || isType(element, PalioModelGlobalVariable.class)) {
							return element;
						} else {
							return null;
						}
					}
				}
			}
			return null;
		}

		@Override
		protected int getExpantionStart(Document textDocument, int location) {
			SyntaxDocument document = (SyntaxDocument) textDocument;
			TokenInfo tokenHit = document.getTokenInfoForPosition(location - 1);
			String style = tokenHit.getTokenStyle();

			OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");

			PalioModelElement element = null;
			if (id != null) {
				PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(id);
				if (model != null) {
					element = getMatchingElement(location, model);
				}
			}

			// Unlike the context lookup, a global-variable element also qualifies here.
			if (style.equals("PalioMethod") || style.equals("PalioGlobalVariable") || (isType(element, PalioModelMethod.class))
					|| (isType(element, PalioModelGlobalVariable.class))) {
				int start = tokenHit.getTokenStartOffset() + 1;
				if (location <= start)
					return start;
				String selection;
				try {
					selection = textDocument.getText(start, location - start);
				} catch (BadLocationException e) {
					return start;
				}
				int indexOfDot = selection.indexOf('.');
				if (indexOfDot == -1) {
					return start;
				} else {
					return start + indexOfDot + 1;
				}
			}
			if (style.equals("PalioDefault")) {
				String text = tokenHit.getTokenText();
				int start = tokenHit.getTokenStartOffset();
				// The index is relative to the token text; it checks the character just before the
				// caret, so typing right after '$' starts an empty expansion at the caret.
				if (text.charAt(location - 1 - start) == '$')
					return location;
			}

			return -1;
		}

		@Override
		protected List<ExpansionOpportunity> getPossibleExpansions(Document document, Object expansionContext, String prefix, int expansionStart,
				int expansionLength, int cursorPosition) {
			// A model element as context overrides the framework's start, length and prefix with
			// its own name span. Its name is split at the first dot: "text.sub" gives module
			// "text" and prefix "sub". A name without a dot becomes the whole prefix, with null
			// context, so the default modules are searched.
			List<ExpansionOpportunity> objects = new ArrayList<ExpansionOpportunity>();

			PalioModelMethod palioMethod = null;
			if (expansionContext != null && expansionContext instanceof PalioModelElement) {
				if (expansionContext instanceof PalioModelMethod) {
					palioMethod = (PalioModelMethod) expansionContext;
				}
				expansionStart = ((PalioModelElement) expansionContext).getNameStartOffset();
				expansionLength = ((PalioModelElement) expansionContext).getNameEndOffset() - ((PalioModelElement) expansionContext).getNameStartOffset();
				int indexOfDot = ((PalioModelElement) expansionContext).getName().indexOf('.');
				if (indexOfDot != -1) {
					prefix = ((PalioModelElement) expansionContext).getName().substring(indexOfDot + 1);
					expansionContext = ((PalioModelElement) expansionContext).getName().substring(0, indexOfDot);
				} else {
					prefix = ((PalioModelElement) expansionContext).getName();
					expansionContext = null;
				}
			}

			int parameterToBold = -1;

			String methodNameToCursor;
			try {
				// Text from the expansion start to the caret must contain '('; otherwise no hints
				// are offered. The comma count is the zero-based parameter to bold, so "sub(a, b"
				// bolds parameter 1.
				methodNameToCursor = document.getText(expansionStart, cursorPosition - expansionStart);
				if (methodNameToCursor.replaceAll("[^(]", "").length() < 1)
					return objects;
				parameterToBold = methodNameToCursor.replaceAll("[^,]", "").length();
			} catch (BadLocationException e1) {
				// On a bad range, parameterToBold stays -1 and the candidates are still built.
				e1.printStackTrace();
			}

			String prefixUpper = prefix.toUpperCase();

			// Any other context type yields an empty list.
			if (expansionContext == null || expansionContext instanceof String) {
				if (expansionContext != null) {
					PalioModuleInfo module;
					try {
						// Module names are looked up in lower case, so "Text.sub" finds the same
						// module as "text.sub".
						module = context.getModuleRegistry().getModule(((String) expansionContext).toLowerCase());
						if (module != null) {
							for (PalioModuleFunctionInfo function : module.getAllFunctions()) {
								addFuntionOpportunity(document, expansionStart, expansionLength, objects, palioMethod, prefixUpper, function, parameterToBold);
							}
						}
					} catch (OmeaException e) {
					} catch (PalioClassRegistryException e) {
						e.printStackTrace();
					} catch (BadLocationException e) {
						e.printStackTrace();
					}

				} else {
					PalioModuleInfo module;
					try {
						// Without a module name, every default module contributes its functions.
						for (String defaultModule : PalioModuleRegistry.DEFAULT_MODULES) {
							module = context.getModuleRegistry().getModule(defaultModule);
							if (module != null) {
								for (PalioModuleFunctionInfo function : module.getAllFunctions()) {
									addFuntionOpportunity(document, expansionStart, expansionLength, objects, palioMethod, prefixUpper, function, parameterToBold);
								}
							}
						}
					} catch (OmeaException e) {
					} catch (PalioClassRegistryException e) {
						e.printStackTrace();
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				}

			}

			return objects;
		}

		private void addFuntionOpportunity(Document document, int expansionStart, int expansionLength, List<ExpansionOpportunity> objects,
				PalioModelMethod palioMethod, String prefixUpper, PalioModuleFunctionInfo function, int parameterToBold) throws PalioClassRegistryException,
				BadLocationException {
			// Case-insensitive prefix match; an empty prefix accepts every function.
			if (prefixUpper.length() == 0 || function.getPublicName().toUpperCase().startsWith(prefixUpper)) {
				// With a call-site method known, only functions with at least as many parameters
				// as its arguments get an entry. Each argument's result class is checked against
				// the matching parameter class, and an unknown class counts as a mismatch. The
				// match result only changes the last flag passed to generateText.
				if (palioMethod != null && palioMethod.getParameters().size() <= function.getParameterCount()) {
					boolean match = true;
					for (int i = 0; i < palioMethod.getParameters().size(); i++) {
						if (palioMethod.getParameters().get(i).getResultClass() == null) {
							match = false;
							break;
						} else if (!((PalioClassInfo) function.getParameters().get(i)).isAssignableFrom(palioMethod.getParameters().get(i).getResultClass())) {
							match = false;
							break;
						}
					}
					if (match)
						objects.add(new ParameterExpansionOpportunity(document, expansionStart, expansionLength, ModuleFunctionPresentation.generateText(function,
								true, false, false, true, false, -1, false), "<html>" + ModuleFunctionPresentation.generateText(function, true, false, false, false, true, parameterToBold,
								false) + "</html>", null));
					else
						objects.add(new ParameterExpansionOpportunity(document, expansionStart, expansionLength, ModuleFunctionPresentation.generateText(function,
								true, false, false, true, false, -1, false), "<html>" + ModuleFunctionPresentation.generateText(function, true, false, false, false, true, parameterToBold,
								true) + "</html>", null));
				}
				// Without a call-site method, each function matching the prefix gets exactly one
				// entry, with the bolded parameter also passed to the inserted text's generateText
				// call.
				if (palioMethod == null)
					objects.add(new ParameterExpansionOpportunity(document, expansionStart, expansionLength, ModuleFunctionPresentation.generateText(function,
							false, true, false, true, false, parameterToBold, false), "<html>" + ModuleFunctionPresentation.generateText(function, true, false, false,
							false, true, parameterToBold, false) + "</html>", null));
			}
		}

	}
}
