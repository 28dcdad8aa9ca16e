/*
 * Runs an "extract local variable" refactoring on Palio code in a Swing text component, then lets
 * the user rename the new variable inline. start() reads the selection and the document's internal
 * model and tries to treat the selection as one model element. If that fails, it falls back to
 * plain text, extracted as a string literal, or to a mix of text and elements, joined with $+ or
 * $add. prepareRenameVariable replaces the selection with a reference, inserts the declaration
 * before it and records both name ranges in fields. While activated, edits inside the declaration
 * name are mirrored into the reference. Any other edit, Escape or undo calls deactivate to restore
 * the generated name, and Enter calls accept to check the name and end the session.
 */
package solvitix.editor.features.refactoring;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.PalioFeature;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.UndoRedoListener;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelBraceBlock;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelClassCast;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMultipleChildrenExpression;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelParameterContainer;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelParenBlock;
import pl.com.obtalor.jpalio.model.palio.element.SuperPalioModelBlock;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelAssignment;

import torn.dynamic.MethodInvocation;
import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.marker.Marker;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;

/**
 * Registered as a DocumentListener only from prepareRenameVariable until the session ends; the
 * inherited activated flag gates every listener callback as well as start, accept and deactivate.
 */
public class ExtractLocalVariableRefactorFeature extends RefactorFeature implements DocumentListener, PalioFeature {

	/**
	 * Preference key, used both to look up the shortcut and as this feature's key.
	 */
	public static final String KEY = "refactor.extractLocal";

	/**
	 * Read from shortcut preferences when the object is created, and bound into the input map by
	 * the constructor; the setter shown only assigns the field.
	 */
	private KeyStroke initiateKeyStroke = ShortcutPreferencesManager.getInstance().getKeyStroke(KEY);

	/**
	 * Offsets of the new variable's name inside the inserted declaration, end exclusive; the
	 * marker highlights this range and accept reads the chosen name from it.
	 */
	private int tempLocalNameStart;
	private int tempLocalNameEnd;
	private final Marker marker;
	/**
	 * Generated name written by prepareRenameVariable; deactivate writes it back into both name
	 * ranges.
	 */
	private String oldLocalName;
	/**
	 * Offsets of the name inside the reference that replaced the selection, kept in step with the
	 * declaration name by the document listener.
	 */
	private int tempOccurrenceNameStart;
	private int tempOccurrenceNameEnd;
	private boolean nextCharAllowed;

	public String getKey() {
		return KEY;
	}

	@Override
	public KeyStroke getInitiateKeyStroke() {
		return initiateKeyStroke;
	}

	@Override
	public void setInitiateKeyStroke(KeyStroke initiateKeyStroke) {
		this.initiateKeyStroke = initiateKeyStroke;
	}

	public ExtractLocalVariableRefactorFeature(JTextComponent textComponent, Session context,
			SemanticAnalyzer semanticAnalyzer, UndoRedoFeature undoRedoFeature, RefactorManager refactorManager) {
		super(textComponent, semanticAnalyzer, false, undoRedoFeature, refactorManager);
		// The key stroke is mapped to initializeAction, and that action object is also its own
		// action-map key.
		textComponent.getInputMap().put(initiateKeyStroke, initializeAction);
		textComponent.getActionMap().put(initializeAction, initializeAction);
		// The selector reads the name fields each time it is asked, so the highlight follows the
		// range as updateLocals moves it.
		marker = new Marker(new MarkAreaSelector() {

			public Fragment getFragmentToMark(Document document, int currentPosition) {
				return new Fragment(tempLocalNameStart, tempLocalNameEnd - tempLocalNameStart);
			}
		});
		// Enter and Escape call accept and deactivate by method name, so those public methods must
		// keep their names.
		overrideAction(ENTER, new MethodInvocation(this, "accept", null));
		overrideAction(ESCAPE, new MethodInvocation(this, "deactivate", null));
		// An undo during the rename session ends it the same way Escape does; redo is ignored.
		undoRedoFeature.addUndoRedoListener(new UndoRedoListener() {

			@Override
			public void undo() {
				deactivate();
			}

			@Override
			public void redo() {
			}
		});
		ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(
				new RefactorShortcutPreferenceChangeListener(this, textComponent));
	}

	/**
	 * Chooses between the two fallback extractions: text with no model element in it becomes a
	 * string literal, otherwise the selection is checked for a mix of text and elements. Returns
	 * false only when neither applies, which makes extractMultipleVariables warn and stop; a
	 * ModelClassRegistryException is printed and reported as true, so no warning follows.
	 */
	private boolean tryExtractMultipleVariables(PalioInternalModel<OmeaObjectId> model, int selectionStart,
			int selectionEnd) throws BadLocationException {
		PalioModelElement extractedElement;
		if ((extractedElement = checkIfCanStringExtract(model, selectionStart, selectionEnd)) == null) {
			try {
				extractedElement = checkIfCanMultipleVariableExtract(model, selectionStart, selectionEnd);
				if (extractedElement != null) {
					extractLocalMultipleElements(model, selectionStart, selectionEnd, extractedElement);
					return true;
				} else {
					return false;
				}
			} catch (ModelClassRegistryException e) {
				e.printStackTrace();
				return true;
			}
		} else {
			// Backslashes are escaped before quotes, since the other order would double the
			// backslash put in front of each quote; for example a"b\c becomes a\"b\\c. The
			// declaration goes at selectionStart, directly before the reference.
			extractLocalString(model,
					textComponent.getDocument().getText(selectionStart, selectionEnd - selectionStart)
							.replace("\\", "\\\\").replace("\"", "\\\""), selectionStart, selectionStart);
			return true;
		}
	}

	private boolean isNextCharacterAllowed(int selectionEnd) throws BadLocationException {
		if (textComponent.getDocument().getLength() < selectionEnd + 1) {
			return true;
		} else {
			return !textComponent.getText(selectionEnd, 1).matches("\\w");
		}
	}

	/**
	 * Appends to str, as an argument list, every child lying wholly inside the selection, each
	 * preceded by the text since currentIndex as an escaped quoted literal, and each item followed
	 * by ", ". Children that only overlap the selection are searched recursively. Returns the
	 * offset just past the last element appended. Example: for the selection Hi $name! it appends
	 * "Hi ", $name, and returns the end of $name.
	 */
	private int getExtractMultipleStringElements(PalioModelElement model, int selectionStart, int selectionEnd,
			StringBuilder str, int currentIndex) throws BadLocationException {
		for (PalioModelElement element : model.getChildren()) {
			if (element.getElementStart() >= selectionStart && element.getElementEnd() <= selectionEnd) {
				if (element.getElementStart() > currentIndex) {
					str.append('"')
							.append(textComponent.getText(currentIndex, element.getElementStart() - currentIndex)
									.replace("\\", "\\\\").replace("\"", "\\\"")).append("\", ");
				}
				str.append(textComponent.getText(element.getElementStart(),
						element.getElementEnd() - element.getElementStart())).append(", ");
				currentIndex = element.getElementEnd();
			} else if ((element.getElementStart() >= selectionStart && element.getElementStart() <= selectionEnd)
					|| (element.getElementEnd() >= selectionStart && element.getElementEnd() <= selectionEnd)
					|| (selectionStart >= element.getElementStart() && selectionStart <= element.getElementEnd())
					|| (selectionEnd >= element.getElementStart() && selectionEnd <= element.getElementEnd())) {
				currentIndex = getExtractMultipleStringElements(element, selectionStart, selectionEnd, str, currentIndex);
			}
		}
		return currentIndex;
	}

	/**
	 * Refuses the recursive result when it sits directly in a parameter container, or is a cast
	 * whose parent is one, so nothing is extracted from inside an argument list here.
	 */
	private PalioModelElement checkIfCanMultipleVariableExtract(PalioModelElement model, int selectionStart,
			int selectionEnd) throws ModelClassRegistryException {
		PalioModelElement tempElement;
		if ((tempElement = checkIfCanMultipleVariableExtractRecursive(model, selectionStart, selectionEnd)) != null) {
			if (tempElement.getParent() != null
					&& (tempElement.getParent() instanceof PalioModelParameterContainer || ((tempElement.getParent() instanceof PalioModelClassCast) && (tempElement
							.getParent().getParent() instanceof PalioModelParameterContainer)))) {
				return null;
			}
		}
		return tempElement;
	}

	/**
	 * Returns the last extractable element found fully inside the selection, or model itself when
	 * none is found. It returns null as soon as a child crosses a selection boundary or an inner
	 * element fails isElementAreExtractable. It also returns null when the selection lies inside
	 * an element that is not a parametrized expression, parameter container or brace block.
	 * Parameter containers and multiple-children expressions fully inside the selection are judged
	 * by their contents.
	 */
	private PalioModelElement checkIfCanMultipleVariableExtractRecursive(PalioModelElement model, int selectionStart,
			int selectionEnd) throws ModelClassRegistryException {
		PalioModelElement tempElement;
		PalioModelElement hitElement = model;
		for (PalioModelElement element : model.getChildren()) {
			if (element.getElementStart() >= selectionStart && element.getElementStart() < selectionEnd) {
				if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart) {
					if (element instanceof PalioModelParameterContainer
							|| element instanceof PalioModelMultipleChildrenExpression) {
						if ((tempElement = checkIfCanMultipleVariableExtractRecursive(element, selectionStart,
								selectionEnd)) != null) {
							if (isElementAreExtractable(tempElement)) {
								hitElement = tempElement;
							} else {
								return null;
							}
						} else {
							return null;
						}
					} else {
						if (isElementAreExtractable(element)) {
							hitElement = element;
						} else {
							return null;
						}
					}
				} else {
					return null;
				}
			} else if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart) {
				// The child starts before the selection but ends inside it, so the selection cuts
				// it.
				return null;
			} else if ((selectionStart >= element.getElementStart() && selectionStart < element.getElementEnd())
					|| (selectionEnd > element.getElementStart() && selectionEnd <= element.getElementEnd())) {
				// The selection lies partly or wholly within this child; only the listed container
				// kinds may be descended into.
				if (element instanceof PalioModelParametrizedExpression || element instanceof PalioModelParameterContainer
						|| element instanceof PalioModelBraceBlock) {
					// A selection starting within the first two characters of a
					// SuperPalioModelBlock is refused.
					if (element instanceof SuperPalioModelBlock && element.getElementStart() + 2 > selectionStart) {
						return null;
					}
					tempElement = checkIfCanMultipleVariableExtractRecursive(element, selectionStart, selectionEnd);
					if (isElementAreExtractable(tempElement)) {
						hitElement = tempElement;
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		}
		return hitElement;
	}

	private void showWarning(String string) {
		Messages.showWarningMessage(textComponent, string);
	}

	/**
	 * Returns the document's Palio model, or null after telling the user why extraction cannot
	 * start: no document id in the content client property, no model at all, or a model of another
	 * kind. When isCodeCorrect fails the user is asked, and only an explicit No aborts.
	 */
	private PalioInternalModel checkIfExtractionIsAvailable() {
		OmeaObjectId documentId = (OmeaObjectId) textComponent.getClientProperty("content");
		if (documentId == null) {
			showWarning(Language.getText("refactor.cantExtractObject"));
			return null;
		}
		Object internalModel = semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(documentId);
		PalioInternalModel<OmeaObjectId> model = internalModel instanceof PalioInternalModel ? (PalioInternalModel<OmeaObjectId>) internalModel : null;
		if (model == null) {
			showWarning(Language.getText(internalModel == null ? "refactor.cantExtractObjectNoModel" : "refactor.cantExtractLocal"));
			return null;
		}
		if (!isCodeCorrect(model)) {
			if (Messages.showOptionDialog(textComponent, Language.getText("refactor.codeHasErrors"), JOptionPane.YES_NO_OPTION, 1) == JOptionPane.NO_OPTION) {
				return null;
			}
		}
		return model;
	}

	/**
	 * A missing document id or model counts as no conflict.
	 */
	protected boolean isNameDuplicated(String newName) {
		OmeaObjectId documentId = (OmeaObjectId) textComponent.getClientProperty("content");
		if (documentId == null) {
			return false;
		}
		PalioInternalModel<OmeaObjectId> model = (PalioInternalModel<OmeaObjectId>) semanticAnalyzer
				.getDefaultModelGenerationEngine().getInternalModel(documentId);
		if (model == null) {
			return false;
		}
		return checkAllModel(newName, model);
	}

	/**
	 * Depth-first search for a local variable or constant whose name, without its first character,
	 * equals newName. Matches lying inside the declaration name or the reference name being edited
	 * are skipped, so the new variable's own text is not counted. The children of a local or
	 * constant are not searched.
	 */
	private boolean checkAllModel(String newName, PalioModelElement model) {
		for (PalioModelElement element : model.getChildren()) {
			if (element instanceof PalioModelLocalVariable || element instanceof PalioModelConstant) {
				if (element.getName().substring(1).equals(newName)
						&& ((element.getNameEndOffset() <= tempLocalNameStart || element.getNameStartOffset() >= tempLocalNameEnd) && (tempOccurrenceNameStart >= element
								.getNameEndOffset() || tempOccurrenceNameEnd < element.getNameStartOffset()))) {
					return true;
				}
			} else {
				if (checkAllModel(newName, element)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the innermost element holding the selection without any of its children starting or
	 * ending inside it, meaning the selection is plain text. It returns null when a child is cut
	 * or covered, or when the text lies in an element other than a parametrized expression,
	 * parameter container or brace block. When no child overlaps, model itself is returned.
	 */
	private static PalioModelElement checkIfCanStringExtract(PalioModelElement model, int selectionStart,
			int selectionEnd) {
		PalioModelElement parent = model;
		for (PalioModelElement element : model.getChildren()) {
			// Any child starting inside the selection rules out plain text, whether or not it also
			// ends there.
			if (element.getElementStart() >= selectionStart && element.getElementStart() < selectionEnd) {
				if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart) {
					return null;
				} else {
					return null;
				}
			} else if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart) {
				return null;
			} else if ((selectionStart >= element.getElementStart() && selectionStart < element.getElementEnd())
					|| (selectionEnd > element.getElementStart() && selectionEnd <= element.getElementEnd())) {
				if (element instanceof PalioModelParametrizedExpression || element instanceof PalioModelParameterContainer
						|| element instanceof PalioModelBraceBlock) {
					if ((parent = checkIfCanStringExtract(element, selectionStart, selectionEnd)) == null) {
						return null;
					}
				} else {
					return null;
				}
			}
		}
		return parent;
	}

	/**
	 * Looks for exactly one element covered by the selection, descending into covered parameter
	 * containers and SuperPalioModelBlocks and into children the selection cuts. Returns null when
	 * a second candidate turns up or a covered container yields nothing. A child that starts
	 * inside and ends past the selection is ignored unless it holds a candidate of its own, which
	 * also gives null.
	 */
	private static PalioModelElement checkIfExtractSingleElementIsPossible(PalioModelElement model, int selectionStart,
			int selectionEnd) throws BadLocationException {
		PalioModelElement hitElement = null;
		PalioModelElement tempElement;
		for (PalioModelElement element : model.getChildren()) {
			if (element.getElementStart() >= selectionStart && element.getElementStart() < selectionEnd) {
				if (hitElement != null) {
					return null;
				}
				if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart) {
					if (element instanceof PalioModelParameterContainer
							|| element instanceof SuperPalioModelBlock) {
						if ((tempElement = checkIfExtractSingleElementIsPossible(element, selectionStart,
								selectionEnd)) != null) {
							hitElement = tempElement;
						} else {
							return null;
						}
					} else {
						hitElement = element;
					}
				} else {
					if ((tempElement = checkIfExtractSingleElementIsPossible(element, selectionStart, selectionEnd)) != null) {
						return null;
					}
				}
			} else if (element.getElementEnd() <= selectionEnd && element.getElementEnd() > selectionStart) {
				// For a child cut at its start, the child's own result replaces hitElement, even
				// when that result is null.
				tempElement = checkIfExtractSingleElementIsPossible(element, selectionStart, selectionEnd);
				if (hitElement != null && tempElement != null) {
					return null;
				}
				hitElement = tempElement;
			} else if ((selectionStart >= element.getElementStart() && selectionStart < element.getElementEnd())
					|| (selectionEnd > element.getElementStart() && selectionEnd <= element.getElementEnd())) {
				// Same two-character rule as in checkIfCanMultipleVariableExtractRecursive.
				if (element instanceof SuperPalioModelBlock && element.getElementStart() + 2 > selectionStart) {
					return null;
				}
				tempElement = checkIfExtractSingleElementIsPossible(element, selectionStart, selectionEnd);
				if (hitElement != null && tempElement != null) {
					return null;
				}
				hitElement = tempElement;
			}
		}
		return hitElement;
	}

	private void extractLocalString(PalioInternalModel<OmeaObjectId> model, String text, int insertDeclarationStart,
			int selectionStart) throws BadLocationException {
		String localName = getLocalName(model);
		String extractedString;
		boolean isDeclarationInSuperPalio = isSuperPalio(model, model, insertDeclarationStart);
		if (isDeclarationInSuperPalio) {
			extractedString = '@' + localName + " = \"" + text + "\";\n";
		} else {
			extractedString = "$=(@" + localName + ", \"" + text + "\")\n";
		}
		prepareRenameVariable(model, insertDeclarationStart, isDeclarationInSuperPalio, selectionStart, localName,
				extractedString, false);
	}

	private void extractLocalSingleElement(PalioInternalModel<OmeaObjectId> model,
			PalioModelElement extractedElement, int insertDeclarationStart, int insertOccurentStart,
			int insertOccurentEnd, int selectionStart) throws BadLocationException {
		String localName = getLocalName(model);
		boolean isDeclarationInSuperPalio = isSuperPalio(model, model, insertDeclarationStart);
		String extractedString;
		if (isDeclarationInSuperPalio) {
			extractedString = '@'
					+ localName
					+ '='
					+ textComponent.getDocument().getText(insertOccurentStart, insertOccurentEnd - insertOccurentStart)
					+ ";\n";
		} else {
			extractedString = "$=(@"
					+ localName
					+ ", "
					+ textComponent.getDocument().getText(insertOccurentStart, insertOccurentEnd - insertOccurentStart)
					+ ")\n";
		}

		prepareRenameVariable(model, insertDeclarationStart, isDeclarationInSuperPalio, selectionStart, localName,
				extractedString, false);
	}

	private void extractLocalMultipleElements(PalioInternalModel<OmeaObjectId> model, int selectionStart,
			int selectionEnd, PalioModelElement extractedElement) {
		try {
			StringBuilder str = new StringBuilder();
			String localName = getLocalName(model);
			int insertDeclarationStart = getInsertDeclarationStart(extractedElement);
			insertDeclarationStart = insertDeclarationStart > selectionStart ? selectionStart : insertDeclarationStart;
			boolean isDeclarationInSuperPalio = isSuperPalio(model, model, insertDeclarationStart);
			boolean addSemicolon = false;
			if (isDeclarationInSuperPalio) {
				str.append('@').append(localName).append(" = $add([");
				int currentIndex = selectionStart;
				currentIndex = getExtractMultipleStringElementsInSuperPalio(model, selectionStart, selectionEnd, str,
						currentIndex);
				// In Super Palio only elements are listed, without the text between them; a
				// semicolon in the text after the last element is carried over to the reference so
				// the statement stays terminated.
				addSemicolon = textComponent.getText(currentIndex, selectionEnd - currentIndex).contains(";");
				// Drops the ", " left by the last item.
				str.setLength(str.length() - 2);
				str.append("]);\n");
			} else {
				str.append("$=(@").append(localName).append(", $+([");
				int currentIndex = selectionStart;
				currentIndex = getExtractMultipleStringElements(model, selectionStart, selectionEnd, str, currentIndex);
				// Text after the last element becomes a final quoted literal, otherwise the last
				// ", " is dropped; Hi $name! gives $=(@local, $+(["Hi ", $name, "!"])).
				if (currentIndex < selectionEnd) {
					str.append('"')
							.append(textComponent.getText(currentIndex, selectionEnd - currentIndex)
									.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
				} else {
					str.setLength(str.length() - 2);
				}
				str.append("]))\n");
			}

			prepareRenameVariable(model, insertDeclarationStart, isDeclarationInSuperPalio, selectionStart, localName,
					str.toString(), addSemicolon);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Covered elements are appended without the text between them, but children that only overlap
	 * the selection go to getExtractMultipleStringElements, which does add quoted text.
	 */
	private int getExtractMultipleStringElementsInSuperPalio(PalioInternalModel<OmeaObjectId> model,
			int selectionStart, int selectionEnd, StringBuilder str, int currentIndex) throws BadLocationException {
		for (PalioModelElement element : model.getChildren()) {
			if (element.getElementStart() >= selectionStart && element.getElementEnd() <= selectionEnd) {
				str.append(textComponent.getText(element.getElementStart(),
						element.getElementEnd() - element.getElementStart())).append(", ");
				currentIndex = element.getElementEnd();
			} else if ((element.getElementStart() >= selectionStart && element.getElementStart() <= selectionEnd)
					|| (element.getElementEnd() >= selectionStart && element.getElementEnd() <= selectionEnd)
					|| (selectionStart >= element.getElementStart() && selectionStart <= element.getElementEnd())
					|| (selectionEnd >= element.getElementStart() && selectionEnd <= element.getElementEnd())) {
				currentIndex = getExtractMultipleStringElements(element, selectionStart, selectionEnd, str, currentIndex);
			}
		}
		return currentIndex;
	}

	/**
	 * The selection is replaced first and the declaration is then inserted at
	 * insertDeclarationStart, before the reference, which pushes the reference right by
	 * extractedString.length(). The listener is added only after both edits so that they are not
	 * mirrored. Undo stays off until accept or deactivate ends the session.
	 */
	private void prepareRenameVariable(PalioInternalModel model, int insertDeclarationStart,
			boolean isDeclarationInSuperPalio, int selectionStart, String localName, String extractedString,
			boolean addSemicolon) throws BadLocationException {
		// The reference form depends on the mode at the selection: @name in Super Palio, $@name
		// before a non-word character, and ${@name} otherwise.
		if (isSuperPalio(model, model, selectionStart)) {
			textComponent.replaceSelection('@' + localName + (addSemicolon ? ";" : ""));
		} else if (nextCharAllowed) {
			textComponent.replaceSelection("$@" + localName + (addSemicolon ? ";" : ""));
		} else {
			assert (!(addSemicolon)) : "nextCharAllowed couldn't not be in Super Palio Code";
			textComponent.replaceSelection("${@" + localName + '}');
		}
		textComponent.getDocument().insertString(insertDeclarationStart, extractedString, null);
		// The name follows the one-character prefix @ or the four-character prefix $=(@.
		tempLocalNameStart = insertDeclarationStart + (isDeclarationInSuperPalio ? 1 : 4);
		tempLocalNameEnd = insertDeclarationStart + (isDeclarationInSuperPalio ? 1 : 4) + localName.length();
		// Skips the inserted declaration plus the reference prefix: 1 for @, 2 for $@, 3 for ${@.
		// Example: selectionStart 40 and the declaration $=(@local, $x) plus newline, 15
		// characters, with nextCharAllowed give a reference name at 57 to 62.
		tempOccurrenceNameStart = selectionStart + extractedString.length() + (isDeclarationInSuperPalio ? 1 : 2)
				+ (nextCharAllowed || isDeclarationInSuperPalio ? 0 : 1);
		tempOccurrenceNameEnd = selectionStart + extractedString.length() + (isDeclarationInSuperPalio ? 1 : 2)
				+ (nextCharAllowed || isDeclarationInSuperPalio ? 0 : 1) + localName.length();
		oldLocalName = localName;
		textComponent.getDocument().addDocumentListener(this);
		textComponent.setSelectionStart(tempLocalNameStart);
		textComponent.setSelectionEnd(tempLocalNameEnd);
		marker.install(textComponent);
		activated = true;
		undoRedoFeature.setActive(false);
	}

	private static String getLocalName(PalioInternalModel model) {
		String variableName = "local";
		int counter = 1;
		while (model.getLocalVariables(Integer.MAX_VALUE).contains('@' + variableName)) {
			variableName = "local" + Integer.toString(counter++);
		}
		return variableName;
	}

	/**
	 * Climbs from the element through enclosing casts, Super Palio assignments, multiple-children
	 * expressions and paren blocks, and past a parameter container to its owner. It returns the
	 * start of the outermost of these, so the declaration lands before the whole enclosing
	 * expression.
	 */
	private static int getInsertDeclarationStart(AbstractModelElement extractedElement) {
		while (true) {
			if (extractedElement.getParent() instanceof PalioModelClassCast
					|| extractedElement.getParent() instanceof SuperPalioModelAssignment
					|| extractedElement.getParent() instanceof PalioModelMultipleChildrenExpression
					|| extractedElement.getParent() instanceof PalioModelParenBlock) {
				extractedElement = extractedElement.getParent();
			} else if (extractedElement.getParent() != null
					&& extractedElement.getParent() instanceof PalioModelParameterContainer) {
				// skip the parameter container together with its owner
				extractedElement = extractedElement.getParent().getParent();
			} else {
				break;
			}
		}
		return extractedElement.getElementStart();
	}

	/**
	 * Shifts the tracked offsets for an edit of signed length at offset. A start moves only for
	 * edits strictly before it, while an end also moves for edits exactly at it, so typing at
	 * either edge of a name grows that name. Example: with the name at 10..15, one character typed
	 * at 15 gives 10..16, and one typed at 10 also gives 10..16.
	 */
	private void updateLocals(int offset, int length) {
		if (offset < tempLocalNameStart) {
			tempLocalNameStart += length;
		}
		if (offset <= tempLocalNameEnd) {
			tempLocalNameEnd += length;
		}
		if (tempOccurrenceNameStart > offset) {
			tempOccurrenceNameStart += length;
		}
		if (tempOccurrenceNameEnd >= offset) {
			tempOccurrenceNameEnd += length;
		}
	}

	/**
	 * Ignored while a rename session is active. Each rejected case calls refactorManager.stop();
	 * exceptions are printed without stopping it.
	 */
	public void start() {
		if (activated) {
			return;
		}
		try {
			// Reset on each run and lowered only on the multiple-element path, so single-element
			// references never use the braced form.
			nextCharAllowed = true;
			PalioInternalModel model = checkIfExtractionIsAvailable();
			if (model == null) {
				refactorManager.stop();
				return;
			}
			int selectionStart = textComponent.getSelectionStart();
			int selectionEnd = textComponent.getSelectionEnd();
			// An empty selection has nothing to extract.
			if (selectionStart == selectionEnd) {
				refactorManager.stop();
				return;
			}
			PalioModelElement extractedElement = checkIfExtractSingleElementIsPossible(model, selectionStart,
					selectionEnd);
			if (extractedElement == null || !isElementAreExtractable(extractedElement)) {
				extractMultipleVariables(model, selectionStart, selectionEnd);
				return;
			}
			// Extra text before the element only disqualifies a single-element extraction when it
			// is not all whitespace.
			if (selectionStart < extractedElement.getElementStart()
					&& !textComponent.getText(selectionStart, extractedElement.getElementStart() - selectionStart)
							.matches("\\s*")) {
				extractMultipleVariables(model, selectionStart, selectionEnd);
				return;
			} else {
				// Trailing text made only of whitespace and semicolons is trimmed off the
				// selection, so the reference replaces just the element; exactly one whitespace
				// character is left selected as it is.
				if ((extractedElement.getElementEnd() < selectionEnd && !textComponent.getText(
						extractedElement.getElementEnd(), selectionEnd - extractedElement.getElementEnd()).matches(
						"\\s"))) {
					if (!textComponent.getText(extractedElement.getElementEnd(),
							selectionEnd - extractedElement.getElementEnd()).matches("[\\s;]*")) {
						extractMultipleVariables(model, selectionStart, selectionEnd);
						return;
					} else {
						textComponent.setSelectionEnd(extractedElement.getElementEnd());
					}
				}
			}
			// A method with no result class, or an assignment, yields no value to store.
			if ((extractedElement instanceof PalioModelMethod && ((PalioModelExpression) extractedElement)
					.getResultClass() == null)
					|| extractedElement instanceof SuperPalioModelAssignment) {
				showWarning(Language.getText("refactor.cantExtractLocalMethodReturn"));
				refactorManager.stop();
				return;
			}
			extractLocalSingleElement(model, extractedElement, getInsertDeclarationStart(extractedElement),
					extractedElement.getElementStart(), extractedElement.getElementEnd(), selectionStart);
		} catch (BadLocationException e) {
			e.printStackTrace();
		} catch (ModelClassRegistryException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records whether the braced reference is needed, then tries the fallback extractions, warning
	 * and stopping the manager when none applies.
	 */
	private void extractMultipleVariables(PalioInternalModel<OmeaObjectId> model, int selectionStart, int selectionEnd)
			throws BadLocationException {
		if (!isNextCharacterAllowed(selectionEnd)) {
			nextCharAllowed = false;
		}
		if (!tryExtractMultipleVariables(model, selectionStart, selectionEnd)) {
			showWarning(Language.getText("refactor.cantExtractLocalOnlyReturnElementsOrHTML"));
			refactorManager.stop();
			return;
		}
	}

	/**
	 * Descends through the children that strictly contain offset and returns the innermost one's
	 * flag; an offset on an element boundary falls back to the enclosing element's flag.
	 */
	private static boolean isSuperPalio(PalioInternalModel model, PalioModelElement modelElement, int offset) {
		for (PalioModelElement element : modelElement.getChildren()) {
			if (element.getElementStart() < offset && element.getElementEnd() > offset) {
				if (!element.getChildren().isEmpty()) {
					return isSuperPalio(model, element, offset);
				} else {
					return element.isSuperPalio();
				}
			}
		}
		return modelElement.isSuperPalio();
	}

	/**
	 * Ends the session when the name is a letter or underscore followed by word characters, so
	 * _tmp passes and 2x does not. An invalid name keeps the session open and reselects it. For a
	 * duplicated name any answer other than No keeps the name and ends the session, while No
	 * returns to editing.
	 */
	public void accept() {
		if (!activated) {
			return;
		}
		SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
		try {
			String newName = document.getText(tempLocalNameStart, tempLocalNameEnd - tempLocalNameStart);
			if (!newName.matches("[a-z_A-Z]\\w*")) {
				Messages.showWarningMessage(textComponent, Language.getText("refactor.wrongLocalName"));
				textComponent.setSelectionStart(tempLocalNameStart);
				textComponent.setSelectionEnd(tempLocalNameEnd);
			} else if (isNameDuplicated(newName)) {
				if (Messages.showOptionDialog(textComponent, Language.getText("refactor.duplicatedName"), JOptionPane.YES_NO_OPTION) != JOptionPane.NO_OPTION) {
					document.removeDocumentListener(this);
					activated = false;
					undoRedoFeature.setActive(true);
					marker.uninstall(textComponent);
					refactorManager.stop();
				} else {
					textComponent.setSelectionStart(tempLocalNameStart);
					textComponent.setSelectionEnd(tempLocalNameEnd);
				}
			} else {
				document.removeDocumentListener(this);
				activated = false;
				undoRedoFeature.setActive(true);
				marker.uninstall(textComponent);
				refactorManager.stop();
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attribute changes do not move text, so there is nothing to mirror.
	 */
	public void changedUpdate(DocumentEvent e) {

	}

	/**
	 * Restores the generated name in both places. The replacements are deferred with invokeLater,
	 * while the listener is removed and activated cleared at once, so the restoring edits are
	 * neither mirrored nor taken for user edits. Undo is re-enabled only after they run.
	 */
	public void deactivate() {
		if (!activated) {
			return;
		}
		final SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				synchronized (document) {
					try {
						document.replace(tempLocalNameStart, tempLocalNameEnd - tempLocalNameStart, oldLocalName, null);
						// Signed growth from the current name to the restored one; for example,
						// going from sum back to local gives 5 - 3 = 2. It shifts the reference
						// offsets before the second replace and the reference end after it.
						int changeLength = oldLocalName.length() - tempLocalNameEnd + tempLocalNameStart;
						updateLocals(tempLocalNameStart, changeLength);
						document.replace(tempOccurrenceNameStart, tempOccurrenceNameEnd - tempOccurrenceNameStart,
								oldLocalName, null);
						updateLocals(tempOccurrenceNameStart, changeLength);
						undoRedoFeature.setActive(true);
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				}
			}
		});
		document.removeDocumentListener(this);
		activated = false;
		marker.uninstall(textComponent);
		refactorManager.stop();
	}

	/**
	 * Mirrors text typed inside the declaration name, edges included, into the reference at the
	 * same relative position. The mirrored insert runs later on the event thread with activated
	 * cleared, so its own insertUpdate returns early. Example: with the name at 100..105 and the
	 * reference at 130..135, typing s at 105 makes the name 100..106 and the reference 131..136.
	 * The s is then inserted at 131 + 5 = 136, leaving the reference at 131..137.
	 */
	public void insertUpdate(final DocumentEvent e) {
		if (!activated) {
			return;
		}
		try {
			if (e.getOffset() <= tempLocalNameEnd && e.getOffset() >= tempLocalNameStart) {
				updateLocals(e.getOffset(), e.getLength());
				final SyntaxDocument document = (SyntaxDocument) e.getDocument();
				final String newName = document.getText(e.getOffset(), e.getLength());
				final int offsetShift = e.getOffset() - tempLocalNameStart;
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						synchronized (e.getDocument()) {
							ExtractLocalVariableRefactorFeature.this.activated = false;
							try {
								int offset = tempOccurrenceNameStart + offsetShift;
								document.insertString(offset, newName, null);
								updateLocals(offset, e.getLength());
							} catch (BadLocationException e2) {
								e2.printStackTrace();
							}
							ExtractLocalVariableRefactorFeature.this.activated = true;
						}
					}
				});
			} else {
				// An edit outside the name shifts the offsets past it, then ends the session and
				// restores the generated name.
				updateLocals(e.getOffset(), e.getLength());
				deactivate();
			}
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Mirrors deletions that start inside the declaration name; a deletion starting exactly at the
	 * name end removes text after the name and so ends the session instead.
	 */
	public void removeUpdate(final DocumentEvent e) {
		if (!activated) {
			return;
		}
		if (e.getOffset() < tempLocalNameEnd && e.getOffset() >= tempLocalNameStart) {
			updateLocals(e.getOffset(), -e.getLength());
			final SyntaxDocument document = (SyntaxDocument) e.getDocument();
			final int offsetShift = e.getOffset() - tempLocalNameStart;
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					synchronized (e.getDocument()) {
						ExtractLocalVariableRefactorFeature.this.activated = false;
						try {
							int offset = tempOccurrenceNameStart + offsetShift;
							// Removes the same length from the reference, at the same offset
							// relative to its start.
							document.remove(offset, e.getLength());
							updateLocals(offset, -e.getLength());
						} catch (BadLocationException e1) {
							e1.printStackTrace();
						}
						ExtractLocalVariableRefactorFeature.this.activated = true;
					}
				}
			});
		} else {
			updateLocals(e.getOffset(), -e.getLength());
			deactivate();
		}
	}
}
