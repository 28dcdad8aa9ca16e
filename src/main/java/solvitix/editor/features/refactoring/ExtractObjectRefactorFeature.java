/*
 * Runs an "extract object" refactoring on the selected text of a Palio document editor. start
 * checks through the semantic model that the selection covers whole elements. It then fills the
 * feature's shared fields: locals read inside the selection become parameters, a local assigned
 * inside may become the returned value, and top-level imports before the selection are kept. Next
 * it starts a create-object action with an ExtractionPerformer listening to it. When the action
 * reports the new object, the performer builds the object body and the invocation from those
 * fields, stores the body and replaces the selection. The fields are reset at every start, and
 * countAssignments must run before checkIfAssigmentUsedAfterSelection because the latter consumes
 * the names the former records.
 */
package solvitix.editor.features.refactoring;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.PalioFeature;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.navigator.actions.ActionListener;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.project.Session;
import solvitix.types.palio.Objects;
import solvitix.util.Language;

import palio.DefaultClassMappingTable;
import palio.application.util.Messages;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelHashParameters;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelImport;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelParameterContainer;
import pl.com.obtalor.jpalio.model.palio.element.SuperPalioModelBlock;

import torn.editor.context.StorageException;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class ExtractObjectRefactorFeature extends solvitix.editor.features.refactoring.RefactorFeature implements PalioFeature {
	
	/**
	 * Serves as both the feature key and the key under which the shortcut is read from the
	 * shortcut preferences.
	 */
	public static String KEY = "refactor.extractObject";

	@Override
	public String getKey() {
		return KEY;
	}


	/**
	 * Listener for one create-object run. It captures the selection offsets and layout flags
	 * computed in start, but reads parameters, imports, returnLocalName and the return types from
	 * the enclosing feature when it fires.
	 */
	private final class ExtractionPerformer implements ActionListener {
		private final int selectionStart;
		private final int selectionEnd;
		private final Objects.CreateObjectAction createObjectAction;
		private final boolean closeInSuperPalioBlock;
		private final boolean isNextCharacterAllowable;
		private final boolean returnThis;

		private ExtractionPerformer(
				int selectionStart,
				int selectionEnd,
				Objects.CreateObjectAction createObjectAction,
				boolean closeInSuperPalioBlock,
				boolean isNextCharacterAllowable,
				boolean returnThis) {
			this.selectionStart = selectionStart;
			this.selectionEnd = selectionEnd;
			this.createObjectAction = createObjectAction;
			this.closeInSuperPalioBlock = closeInSuperPalioBlock;
			this.isNextCharacterAllowable = isNextCharacterAllowable;
			this.returnThis = returnThis;
		}

		/**
		 * Writes the extracted text into the "content" attribute of the new object's "tag"
		 * reference in the shared local context. The selection is replaced only after the commit
		 * succeeds; a storage failure cancels the pending changes and leaves the editor text
		 * untouched.
		 */
		public void actionPerformed() {
			OmeaObject createdObject = createObjectAction.getLastCreatedObject();
			// Deregistering first makes the listener single-shot, so a later object creation
			// through the same action does not repeat the extraction.
			createObjectAction.removeActionListener(this);
			try {
				context.palio().sharedLocalContext()
						.getEditable(context.palio().sharedLocalContext().get(createdObject.getId()).getReference(
								"tag")).setAttribute("content", getExtractedString());
				context.palio().sharedLocalContext().commitChanges();
				String objectInvocationString = getInvocationString(createdObject);
				textComponent.replaceSelection(objectInvocationString);
			} catch (OmeaException e) {
				context.palio().sharedLocalContext().cancelChanges();
				Messages.showErrorMessage(new StorageException(e));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		private String getExtractedString() throws BadLocationException {
			StringBuilder extractedString = new StringBuilder();
			if (imports.size() > 0) {
				for (String importName : imports) {
					extractedString.append("$#import(").append(importName).append(")\n");
				}
				extractedString.append('\n');
			}
			if (parameters.size() > 0) {
				extractedString.append("$#params(");
				for (LocalVariable param : parameters) {
					extractedString.append(param).append(", ");
				}
				// Drops the trailing ", " after the last parameter; the size check guarantees at
				// least one was appended.
				extractedString.setLength(extractedString.length() - 2);
				extractedString.append(")\n\n");
			}
			if (closeInSuperPalioBlock) {
				extractedString.append("${\n");
			}
			if (returnThis) {
				extractedString.append("$return(");
			}
			// Uses the offsets captured in start, not the component's current selection.
			extractedString.append(textComponent.getText(selectionStart, selectionEnd - selectionStart));
			if (returnThis) {
				if (closeInSuperPalioBlock) {
					extractedString.append(");\n}");
				} else {
					extractedString.append(')');
				}
			} else {
				// When the whole selection is not itself returned, a local assigned inside it is
				// returned after any block wrapper is closed.
				if (returnLocalName != null) {
					if (closeInSuperPalioBlock) {
						extractedString.append("\n}");
					}
					extractedString.append("\n$return($@");
					extractedString.append(returnLocalName);
					extractedString.append(')');
				} else if (closeInSuperPalioBlock) {
					extractedString.append("\n}");
				}
			}
			return extractedString.toString();
		}

		private String getInvocationString(OmeaObject createdObject) {
			StringBuilder objectInvocationString = new StringBuilder();
			// The "${ ... ;}" statement wrapper is used only outside a super-palio block and when
			// a word character directly follows the selection.
			if (!closeInSuperPalioBlock && !isNextCharacterAllowable) {
				objectInvocationString.append("${");
			}
			if (returnLocalName != null) {
				// The condition reduces to "not in a super-palio block and next character
				// allowed"; that case uses the "$=(@name, value)" form, otherwise a plain "@name =
				// value".
				if ((closeInSuperPalioBlock || isNextCharacterAllowable) && !closeInSuperPalioBlock) {
					objectInvocationString.append("$=(@");
					objectInvocationString.append(returnLocalName).append(", ");
				} else {
					objectInvocationString.append('@');
					objectInvocationString.append(returnLocalName).append(" = ");
				}
				if (returnLocalType != null) {
					objectInvocationString.append('(').append(getClassName(returnLocalType)).append(')');
				}
			}
			if (returnThis) {
				// The whole selection was an expression, so the call result is cast to its result
				// class.
				objectInvocationString.append('(').append(getClassName(returnType)).append(')');
			}
			objectInvocationString.append("$*");
			objectInvocationString.append(createdObject.getAttribute("code"));
			if (parameters.size() > 0) {
				objectInvocationString.append('(');
				for (LocalVariable parameterName : parameters) {
					// Inside a super-palio block arguments are written as @name, in plain text as
					// $@name.
					if (closeInSuperPalioBlock) {
						objectInvocationString.append('@');
					} else {
						objectInvocationString.append("$@");
					}
					objectInvocationString.append(parameterName.name).append(", ");
				}
				objectInvocationString.setLength(objectInvocationString.length() - 2);
				objectInvocationString.append(')');
			}
			// Closes the "$=(" opened above; the condition matches the one that opened it.
			if (returnLocalName != null && (closeInSuperPalioBlock || isNextCharacterAllowable) && !closeInSuperPalioBlock) {
				objectInvocationString.append(')');
			}
			if (!closeInSuperPalioBlock && !isNextCharacterAllowable) {
				objectInvocationString.append(";}");
			}
			return objectInvocationString.toString();
		}
	}

	/**
	 * Prefers the Palio name mapped from the wrapped Java class. If the lookup throws, it shows
	 * the error, and then, as when no class is wrapped, falls back to the class info's own name.
	 */
	private static String getClassName(PalioClassInfo exp) {
		Class jvClass = null;
		try {
			jvClass = exp.getInternalData().getWrappedClass();
		} catch (ModelClassRegistryException e) {
			Messages.showErrorMessage(e);
		}
		return jvClass != null ? DefaultClassMappingTable.javaClassToPalio(jvClass) : exp.getClassName();
	}

	/**
	 * Equality and hash use the name only, so the parameters set keeps one entry per name, and the
	 * first type recorded for a name stays.
	 */
	private class LocalVariable {
		String name;
		PalioClassInfo type;

		private LocalVariable(String name, PalioClassInfo type) {
			this.name = name;
			this.type = type;
		}

		@Override
		public String toString() {
			return getClassName(type) + ' ' + name;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof LocalVariable) {
				return name.equals(((LocalVariable)obj).name);
			}
			return false; 
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}
	
	@Override
	public KeyStroke getInitiateKeyStroke() {
		return initiateKeyStroke;
	}
	
	@Override
	public void setInitiateKeyStroke(KeyStroke initiateKeyStroke) {
		this.initiateKeyStroke = initiateKeyStroke;
	}


	/**
	 * Field initializers run before the constructor body, so this key stroke is already set when
	 * the constructor binds it.
	 */
	private KeyStroke initiateKeyStroke = ShortcutPreferencesManager.getInstance().getKeyStroke(KEY);

	/**
	 * Local whose value the extracted object returns; null when none is returned.
	 */
	private String returnLocalName;
	private final Set<LocalVariable> parameters;
	private final Session context;
	private final List<String> imports;
	private PalioClassInfo returnType;
	private PalioClassInfo returnLocalType;
	/**
	 * Names assigned inside the selection, in traversal order, with repeats kept;
	 * checkIfAssigmentUsedAfterSelection removes the ones it matches.
	 */
	private final List<String> assignmentsNames;
	
	/**
	 * Binds the shortcut in the component's input and action maps and registers a shortcut
	 * preference listener for this feature and component.
	 */
	public ExtractObjectRefactorFeature(JTextComponent textComponent, Session context,
			SemanticAnalyzer semanticAnalyzer, UndoRedoFeature undoRedoFeature, RefactorManager refactorManager) {
		super(textComponent, semanticAnalyzer, false, undoRedoFeature, refactorManager);
		textComponent.getInputMap().put(initiateKeyStroke, initializeAction);
		textComponent.getActionMap().put(initializeAction, initializeAction);
		parameters = new HashSet<LocalVariable>();
		assignmentsNames = new ArrayList<String>();
		imports = new ArrayList<String>();
		this.context = context;
		ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(
				new RefactorShortcutPreferenceChangeListener(this, textComponent));
	}

	/**
	 * Each validation failure stops the refactor manager and returns before anything is created;
	 * the exception handlers only show the error.
	 */
	@Override
	public void start() {
		if (activated) {
			return;
		}
		PalioInternalModel<OmeaObjectId> model = getModel();
		if (model == null) {
			refactorManager.stop();
			return;
		}
		int selectionStart = textComponent.getSelectionStart();
		int selectionEnd = textComponent.getSelectionEnd();
		if (selectionStart == selectionEnd) {
			refactorManager.stop();
			showWarning(Language.getText("refactor.selectSomething"));
			return;
		}
		try {
			PalioModelElement commonParent = checkIfExtractionIsPossible(model, selectionStart, selectionEnd);
			// checkElement has already stopped the manager and warned when it returns null.
			if (checkElement(commonParent) == null) return;
			// These fields accumulate during counting, so stale values from a previous run must be
			// cleared first.
			returnLocalName = null;
			returnLocalType = null;
			parameters.clear();
			assignmentsNames.clear();
			imports.clear();
			returnType = null;
			// With exactly one assignment, returnLocalName keeps the local set by
			// countAssignments, whether or not it is read later.
			int assigments = countAssignments(model, selectionStart, selectionEnd, 0);
			// With several assignments, a value is returned only if later code reads exactly one
			// of the assigned names. Example: a and b are assigned and both are read later, so
			// extraction is refused; only a is read later, so a is returned; neither is read, so
			// nothing is returned.
			if (assigments > 1) {
				returnLocalName = null;
				if (checkIfAssigmentUsedAfterSelection(model, selectionEnd)) {
					showWarning(Language.getText("refactor.cantExtractObjectToManyAssignments"));
					refactorManager.stop();
					return;
				}
			}
			// isReturnThis also sets returnType as a side effect.
			boolean returnThis = isReturnThis(selectionStart, selectionEnd, commonParent);
			boolean closeInSuperPalioBlock = getCloseInSuperPalioBlock(selectionStart, selectionEnd, commonParent);
			boolean nextCharacterAllowable = isNextCharacterAllowed(selectionEnd);
			getImports(model, selectionStart);
			Objects.CreateObjectAction createObjectAction =
					context.palio().objects.new CreateObjectAction(textComponent);
			// The document's object id is the "content" client property; the new object gets the
			// document's "type" reference as its parent.
			OmeaObjectId omeaObjectId = (OmeaObjectId) textComponent.getClientProperty("content");
			createObjectAction.setParent(
					context.palio().context().get(omeaObjectId).getReference(
							omeaObjectId.getPool().getReference("type")));
			createObjectAction.addActionListener(new ExtractionPerformer(selectionStart, selectionEnd,
					createObjectAction, closeInSuperPalioBlock, nextCharacterAllowable,
					returnThis));
			// Starts object creation; the text change happens in ExtractionPerformer when the
			// action notifies its listeners, while the manager is stopped here right away.
			createObjectAction.actionPerformed(null);
			refactorManager.stop();
		} catch (BadLocationException e) {
			Messages.showErrorMessage(e);
		} catch (ModelClassRegistryException e) {
			Messages.showErrorMessage(e);
		} catch (OmeaException e) {
			Messages.showErrorMessage(e);
		}
	}

	/**
	 * Only direct children of the model are scanned, so nested imports are ignored; imports
	 * starting at or before the selection start are kept in document order, repeats included.
	 */
	private void getImports(final PalioInternalModel<OmeaObjectId> model, int selectionStart) {
		for (PalioModelElement element : model.getChildren()) {
			if (element.getElementStart() > selectionStart) continue;
			if (element instanceof PalioModelImport) {
				imports.add(((PalioModelImport)element).getImportedPackages());
			}
		}
	}

	/**
	 * Recursively visits elements ending after the selection. The first assigned name found there
	 * becomes the returned local and takes that element's result class. Further reads of that same
	 * name only remove its entries, while a read of any other still-listed name returns true.
	 */
	private boolean checkIfAssigmentUsedAfterSelection(final PalioModelElement model, int selectionEnd)
			throws ModelClassRegistryException {
		for (PalioModelElement element : model.getChildren()) {
			if (element.getElementEnd() <= selectionEnd) continue;
			if (isLocalVariable(element)) {
				String elementName = getElementName(element);
				Iterator<String> iter = assignmentsNames.iterator();
				while (iter.hasNext()) {
					if (iter.next().equals(elementName)) {
						if (returnLocalName == null) {
							returnLocalName = elementName;
							returnLocalType = ((PalioModelExpression)element).getResultClass();
							iter.remove();
						} else if (returnLocalName.equals(elementName)) {
							iter.remove();
						} else {
							return true;
						}
					}
				}
			}
			if (element.getChildren().size() > 0) {
				if (checkIfAssigmentUsedAfterSelection(element, selectionEnd)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true at the end of the document or when the next character is not a word character.
	 * Example: with length 10 and selectionEnd 10, 10 < 11 gives true.
	 */
	private boolean isNextCharacterAllowed(int selectionEnd) throws BadLocationException {
		if (textComponent.getDocument().getLength() < selectionEnd + 1) {
			return true;
		}
		if (textComponent.getText(selectionEnd, 1).matches("\\w")) {
			return false;
		} else {
			return true;
		}
	}

	private void showWarning(String message) {
		Messages.showWarningMessage(textComponent, message);
	}

	/**
	 * Returns null, after warning, when the component has no content id or the analyzer's model is
	 * not a Palio model, using a different message when there is no model at all. With code errors
	 * the user is asked, and only the NO answer aborts.
	 */
	private PalioInternalModel<OmeaObjectId> getModel() {
		OmeaObjectId documentId = (OmeaObjectId) textComponent.getClientProperty("content");
		if (documentId == null) {
			showWarning(Language.getText("refactor.cantExtractLocal"));
			return null;
		}
		Object internalModel = semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(documentId);
		PalioInternalModel<OmeaObjectId> model =
				internalModel instanceof PalioInternalModel ? (PalioInternalModel<OmeaObjectId>) internalModel : null;
		if (model == null) {
			showWarning(Language.getText(internalModel == null ? "refactor.cantExtractLocalNoModel" : "refactor.cantExtractObject"));
			return null;
		} else if (!isCodeCorrect(model)) {
			if (Messages.showOptionDialog(textComponent, Language.getText("refactor.codeHasErrors"),
					JOptionPane.YES_NO_OPTION, 1) == JOptionPane.NO_OPTION) {
				return null;
			}
		}
		return model;
	}

	/**
	 * True only when the common parent lies wholly within the selection and passes
	 * isElementAreExtractable; its result class is then kept as returnType for the cast.
	 */
	private boolean isReturnThis(int selectionStart, int selectionEnd, PalioModelElement commonParent)
			throws ModelClassRegistryException {
		boolean returnThis;
		if (commonParent.getElementStart() >= selectionStart &&
				commonParent.getElementEnd() <= selectionEnd &&
				isElementAreExtractable(commonParent)) {
			returnType = ((PalioModelExpression)commonParent).getResultClass();
			returnThis = true;
		} else {
			returnThis = false;
		}
		return returnThis;
	}

	/**
	 * A super-palio block covered entirely by the selection carries its own delimiters, so no
	 * wrapper is added. A selection inside such a block, or any other super-palio element, gets a
	 * "${ }" wrapper in the body.
	 */
	private static boolean getCloseInSuperPalioBlock(int selectionStart, int selectionEnd, PalioModelElement
			commonParent) {
		boolean closeInSuperPalioBlock;
		if (commonParent instanceof SuperPalioModelBlock) {
			if (selectionStart <= commonParent.getElementStart() && selectionEnd >= commonParent.getElementEnd()) {
				closeInSuperPalioBlock = false;
			} else {
				closeInSuperPalioBlock = true;
			}
		} else if (commonParent.isSuperPalio()) {
			closeInSuperPalioBlock = true;
		} else {
			closeInSuperPalioBlock = false;
		}
		return closeInSuperPalioBlock;
	}

	/**
	 * Rejects, with a warning and after stopping the manager, a missing common parent, hash
	 * parameters and parameter containers.
	 */
	private PalioModelElement checkElement(PalioModelElement commonParent) {
		if (commonParent == null) {
			refactorManager.stop();
			showWarning(Language.getText("refactor.cantExtractObjectSelectWholeElements"));
			return null;
		}
		if (commonParent instanceof PalioModelHashParameters) {
			refactorManager.stop();
			showWarning(Language.getText("refactor.cantExtractObjectCanNotExtractHashParameters"));
			return null;
		}
		if (commonParent instanceof PalioModelParameterContainer) {
			refactorManager.stop();
			showWarning(Language.getText("refactor.cantExtractObjectCanNotExtractParameters"));
			return null;
		}
		return commonParent;
	}

	/**
	 * Walks the children recursively, threading the running count through the parameter and the
	 * return value. A local lying wholly inside the selection either counts as an assignment
	 * (recording its name, and the last one becomes the returned local) or, when read, becomes a
	 * parameter unless its name was assigned earlier in the traversal. Example: reading a,
	 * assigning b, then reading b gives count 1 and parameter a only.
	 */
	private int countAssignments(final PalioModelElement model, final int selectionStart, final int selectionEnd,
			int assignmentsCount) throws ModelClassRegistryException {
		for (PalioModelElement element : model.getChildren()) {
			// The element starts inside the selection; the next test also requires it to end
			// inside.
			if (element.getElementStart() >= selectionStart && element.getElementStart() < selectionEnd) {
				if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart) {
					if (isLocalVariable(element)) {
						String tempLocalName = getElementName(element);
						if (isAssigmentToLocal(element)) {
							assignmentsCount++;
							assignmentsNames.add(tempLocalName);
							returnLocalName = tempLocalName;
							returnLocalType = ((PalioModelExpression)element).getResultClass();
						} else {
							boolean mustPassViaParameter = true;
							for (String assignmentedName : assignmentsNames) {
								if (assignmentedName.equals(tempLocalName)) {
									mustPassViaParameter = false;
									break;
								}
							}
							if (mustPassViaParameter) {
								parameters.add(new LocalVariable(tempLocalName, ((PalioModelExpression)
										element).getResultClass()));
							}
						}
					} else {
						assignmentsCount = countAssignments(element, selectionStart, selectionEnd,
								assignmentsCount);
					}
				} else {
					// A partly covered super-palio block is expected not to have the selection
					// start within its first two characters.
					assert !(element instanceof SuperPalioModelBlock) || element.getElementStart() + 2 <=
							selectionStart : "Couln't count when selection is in the middle of element";
					assignmentsCount = countAssignments(element, selectionStart, selectionEnd,
							assignmentsCount);
				}
			} else if (element.getElementEnd() < selectionEnd && element.getElementEnd() > selectionStart ||
					(selectionStart >= element.getElementStart() && selectionStart < element.getElementEnd()) ||
					(selectionEnd > element.getElementStart() && selectionEnd <= element.getElementEnd())) {
				assert !(element instanceof SuperPalioModelBlock) || element.getElementStart() + 2 <=
						selectionStart :
						"Couln't count when selection is in the middle of element";
				assignmentsCount = countAssignments(element, selectionStart, selectionEnd, assignmentsCount);
			}
		}
		return assignmentsCount;
	}

	/**
	 * Returns the deepest element enclosing the selected elements, or null when the selection cuts
	 * an element. That includes an element starting inside and ending outside, one ending inside
	 * but starting outside, a leaf containing a bound, and a super-palio block whose first two
	 * characters contain the selection start. Wholly selected hash parameters are returned at once
	 * so checkElement can reject them.
	 */
	private PalioModelElement checkIfExtractionIsPossible(final PalioModelElement model,
			final int selectionStart, final int selectionEnd) throws BadLocationException {
		PalioModelElement commonParent = null;
		for (PalioModelElement element : model.getChildren()) {
			if (element.getElementStart() >= selectionStart && element.getElementStart() < selectionEnd) {
				if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart) {
					if (element instanceof PalioModelHashParameters) {
						return element;
					}
					if (commonParent == null) {
						commonParent = element;
					} else {
						commonParent = getCommonParent(model, commonParent, element);
					}
				} else {
					return null;
				}
			} else if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart) {
					return null;
			} else if ((selectionStart >= element.getElementStart() && selectionStart < element.getElementEnd()) ||
					(selectionEnd > element.getElementStart() && selectionEnd <= element.getElementEnd())) {
				if (element.getChildren().size() != 0) {
					if (!(element instanceof SuperPalioModelBlock) || element.getElementStart() + 2 <=
							selectionStart) {
						PalioModelElement tempCommonParent = checkIfExtractionIsPossible(element,
								selectionStart, selectionEnd);
						if (tempCommonParent == null) {
							return null;
						}
						if (commonParent == null) {
							commonParent = tempCommonParent;
						} else {
							commonParent = getCommonParent(model, commonParent, tempCommonParent);
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		}

		// If the selection begins before the found parent, the gap before it must be whitespace;
		// otherwise, if it ends after the parent, the gap after it must be. Any other text widens
		// the result to the containing model.
		if (commonParent == null) {
			commonParent = model;
		} else {
			if (selectionStart < commonParent.getElementStart()) {
				if (!textComponent.getText(selectionStart,
						commonParent.getElementStart() - selectionStart).matches("\\s*")) {
					commonParent = model;
				}
			} else if (selectionEnd > commonParent.getElementEnd()) {
				if (!textComponent.getText(commonParent.getElementEnd(),
						selectionEnd - commonParent.getElementEnd()).matches("\\s*")) {
					commonParent = model;
				}
			}
		}
		return commonParent;
	}

	/**
	 * Builds root-to-element paths starting at model and walks them in lockstep; both elements
	 * must have model as an ancestor. Example: [m,A,B] and [m,A,C] differ at B, giving B's parent
	 * A. [m,A] and [m,A,C] run out after A, giving A.
	 */
	private static PalioModelElement getCommonParent(final PalioModelElement model,
			AbstractModelElement startElement, AbstractModelElement endElement) {
		Deque<AbstractModelElement> startParents = new ArrayDeque<AbstractModelElement>();
		Deque<AbstractModelElement> endParents = new ArrayDeque<AbstractModelElement>();

		startParents.addFirst(startElement);
		endParents.addFirst(endElement);
		while (startElement != model) {
			startParents.addFirst(startElement.getParent());
			startElement = startElement.getParent();
		}
		while (endElement != model) {
			endParents.addFirst(endElement.getParent());
			endElement = endElement.getParent();
		}
		Iterator<AbstractModelElement> startIterator = startParents.iterator();
		Iterator<AbstractModelElement> endIterator = endParents.iterator();
		AbstractModelElement nextStart = startIterator.next();
		AbstractModelElement nextEnd = endIterator.next();
		while (nextStart == nextEnd) {
			if (!startIterator.hasNext() || !endIterator.hasNext()) {
				return (PalioModelElement) nextStart;
			}
			nextStart = startIterator.next();
			nextEnd = endIterator.next();
		}
		return (PalioModelElement) nextStart.getParent();
	}
}
