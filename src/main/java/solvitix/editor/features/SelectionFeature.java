/*
 * Adds four keyboard actions to a text component that grow the selection along the element tree of
 * a parsed document, and one that steps back through earlier selections. Each growing action
 * fetches the tree through getModel, finds the deepest element at a caret offset with getElement,
 * and widens the selection by one step with expandElement or sideExpandElement. Before widening it
 * pushes the old bounds onto the front of selections, which restoreLast pops. The caret listener
 * is detached while these actions move the caret and attached again afterwards, so only a caret
 * move made elsewhere clears the history. Shortcuts come from shared preferences and are rebound
 * when those preferences change.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Queue;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.prefs.shortcut.AbstractShortcutPreferenceChangeListener;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;

import pl.com.obtalor.jpalio.lang.Type;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Feature class for handling extended selection in {@link JTextComponent}.<br />
 * <br />
 * Provides actions bound to configurable shortcuts:
 * <ul>
 *  <li>select the closest complete element enclosing currently selected object</li>
 *  <li>select the first previous complete element with same parent as currently selected object if it exists</li>
 *  <li>select the first next complete element with same parent as currently selected object if it exists</li>
 *  <li>restore last selection (if not changed by user)</li>
 * </ul>
 */
public class SelectionFeature implements PalioFeature {
	/**
	 * Preference keys used both for the first shortcut lookup and for rebinding in
	 * shortcutsChanged.
	 */
	public static final String SELECT_ENCLOSING_ELEMENT_KEY = "features.selectEnclosingElement";
	public static final String RESTORE_LAST_SELECTION_KEY = "features.restoreLastSelection";
	public static final String SELECT_PREVIOUS_ELEMENT_KEY = "features.selectPreviousElement";
	public static final String SELECT_NEXT_ELEMENT_KEY = "features.selectNextElement";

	/**
	 * Static, so every instance shares these keystrokes; each instance's preference listener
	 * overwrites them with the value changeShortcut returns.
	 */
	private static KeyStroke selectEnclosingElementShortcut = ShortcutPreferencesManager.getInstance().getKeyStroke(SELECT_ENCLOSING_ELEMENT_KEY);
	private static KeyStroke restoreLastSelectionShortcut = ShortcutPreferencesManager.getInstance().getKeyStroke(RESTORE_LAST_SELECTION_KEY);
	private static KeyStroke selectPreviousElementShortcut = ShortcutPreferencesManager.getInstance().getKeyStroke(SELECT_PREVIOUS_ELEMENT_KEY);
	private static KeyStroke selectNextElementShortcut = ShortcutPreferencesManager.getInstance().getKeyStroke(SELECT_NEXT_ELEMENT_KEY);

	private final SemanticAnalyzer semanticAnalyzer;
	private final JTextComponent textComponent;
	private final CaretListener caretListener;
	/**
	 * History of earlier selections, newest first: the actions add at the front and restoreLast
	 * polls the head. The addFirst casts work because the field is built as an ArrayDeque.
	 */
	private final Queue<Selection> selections;

	/**
	 * Each action object serves both as the InputMap value and as its own ActionMap key.
	 */
	private Action selectEncloseAction;
	private Action restoreLastAction;
	private Action selectPreviousAction;
	private Action selectNextAction;

	/**
	 * Bounds of a selection captured just before one of the widening actions changed it.
	 */
	private class Selection {
		private int start;
		private int end;

		private Selection(int selectionStart, int selectionEnd) {
			start = selectionStart;
			end = selectionEnd;
		}
	}

	/**
	 * Reads the "typeID" client property of the component that fired the action and allows only
	 * the two jPalio types; Groovy and every other type return false.
	 */
	private static boolean featureCanBeInvokedOnObjectType(JTextComponent textComponent) {
		Long type = (Long)textComponent.getClientProperty("typeID");
		if (type.equals(Type.JPALIO_CLASSIC.getId()) || type.equals(Type.JPALIO_STATIC.getId())) {
			return true;
		} else if (type.equals(Type.GROOVY.getId())) {
			return false;
		} else {
			return false;
		}
	}

	public SelectionFeature(JTextComponent textComponent, SemanticAnalyzer semanticAnalyzer) {
		this.semanticAnalyzer = semanticAnalyzer;
		this.textComponent = textComponent;
		selectEncloseAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The type check uses the event source, while the selection work always uses the
				// textComponent field.
				if (featureCanBeInvokedOnObjectType((JTextComponent)e.getSource()))
					selectEnclose();
			}
		};
		restoreLastAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (featureCanBeInvokedOnObjectType((JTextComponent)e.getSource()))
					restoreLast();
			}
		};
		selectPreviousAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (featureCanBeInvokedOnObjectType((JTextComponent)e.getSource()))
					selectPrevious();
			}
		};
		selectNextAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (featureCanBeInvokedOnObjectType((JTextComponent)e.getSource()))
					selectNext();
			}
		};

		// Binding the keystroke to the action object, then keying the ActionMap by that same
		// object, lets shortcutsChanged rebind using only the action.
		textComponent.getInputMap().put(selectEnclosingElementShortcut, selectEncloseAction);
		textComponent.getActionMap().put(selectEncloseAction, selectEncloseAction);
		textComponent.getInputMap().put(restoreLastSelectionShortcut, restoreLastAction);
		textComponent.getActionMap().put(restoreLastAction, restoreLastAction);
		textComponent.getInputMap().put(selectNextElementShortcut, selectNextAction);
		textComponent.getActionMap().put(selectNextAction, selectNextAction);
		textComponent.getInputMap().put(selectPreviousElementShortcut, selectPreviousAction);
		textComponent.getActionMap().put(selectPreviousAction, selectPreviousAction);

		// any caret move made outside of these actions drops the selection history
		caretListener = new CaretListener() {

			public void caretUpdate(CaretEvent e) {
				// Detaches itself after the first outside caret move, so later moves do no work
				// until an action attaches it again.
				selections.clear();
				textComponent.removeCaretListener(this);
			}
		};

		// Created after the listener, which is safe because the listener reads the field only when
		// a caret event fires.
		selections = new ArrayDeque<Selection>();
		ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(new AbstractShortcutPreferenceChangeListener() {
			@Override
			public void shortcutsChanged() {
				selectEnclosingElementShortcut = changeShortcut(selectEnclosingElementShortcut, SELECT_ENCLOSING_ELEMENT_KEY, selectEncloseAction, textComponent);
				restoreLastSelectionShortcut = changeShortcut(restoreLastSelectionShortcut, RESTORE_LAST_SELECTION_KEY, restoreLastAction, textComponent);
				selectPreviousElementShortcut = changeShortcut(selectPreviousElementShortcut, SELECT_PREVIOUS_ELEMENT_KEY, selectPreviousAction, textComponent);
				selectNextElementShortcut = changeShortcut(selectNextElementShortcut, SELECT_NEXT_ELEMENT_KEY, selectNextAction, textComponent);
			}
		});
	}

	/**
	 * Sets the selection to enclosing element if there is a complete element enclosing the currently selected object.
	 */
	private void selectEnclose() {
		// One press widens by one step; repeated presses climb towards the whole document.
		PalioInternalModel<OmeaObjectId> model = getModel();
		if (model == null)
			return;

		int selectionStart = textComponent.getSelectionStart();
		int selectionEnd = textComponent.getSelectionEnd();
		// When the whole model range is already selected, there is nothing to grow to, so it
		// returns before anything is pushed onto the history.
		if (selectionStart == model.getElementStart() && selectionEnd == model.getElementEnd()) { // model already selected (is last parent above)
			return;
		}

		// Detached so that the setSelection calls below do not clear the history just pushed;
		// removing it first also keeps it from being registered twice.
		textComponent.removeCaretListener(caretListener);
		((Deque<Selection>)selections).addFirst(new Selection(selectionStart, selectionEnd));
		// getting PalioModelElements which selection start/end carret position is included in
		PalioModelElement startElement = getElement(model, selectionStart);
		// Each end is mapped separately, because a selection can start in one element and end in
		// another.
		PalioModelElement endElement = getElement(model, selectionEnd);
		// Both ends in the same element: grow within that element or out to its siblings and
		// parent.
		if (startElement == endElement) {
			expandElement(selectionStart, selectionEnd, startElement);
		} else {
			// Ends in different elements: take their nearest shared ancestor, then stretch to its
			// first child, then to its last child, then grow that ancestor. Example with children
			// [10,20], [20,30], [30,40] and selection [15,35]: the start moves to 10; the next
			// press moves the end to 40.
			PalioModelElement commonElement = getCommonParent(model, startElement, endElement);
			if (commonElement != null) {
				if (commonElement.getChildren().get(0).getElementStart() < selectionStart) {
					textComponent.setSelectionStart(commonElement.getChildren().get(0).getElementStart());
				} else if (commonElement.getChildren().get(commonElement.getChildren().size() - 1).getElementEnd() > selectionEnd) {
					textComponent.setSelectionEnd(commonElement.getChildren().get(commonElement.getChildren().size() - 1).getElementEnd());
				} else {
					expandElement(selectionStart, selectionEnd, commonElement);
				}
			}
		}

		// Attached again so that a later caret move made elsewhere drops the history.
		textComponent.addCaretListener(caretListener);
	}

	/**
	 * Returns null when the component has no "content" id; otherwise returns whatever the
	 * analyzer's default engine holds for that id, which callers still test for null.
	 */
	private PalioInternalModel<OmeaObjectId> getModel() {
		OmeaObjectId documentId = (OmeaObjectId)textComponent.getClientProperty("content");
		if (documentId == null) {
			return null;
		}
		return (PalioInternalModel<OmeaObjectId>)semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(documentId);
	}

	/**
	 * Widens the selection by at most a few offsets per call and reports whether anything moved.
	 * The name-start check stands alone; the steps after it form one else-if chain, so only the
	 * first of those that applies runs: name end, element start, element end, gap to the next
	 * sibling, first sibling start, last sibling end, parent start, parent end.
	 */
	private boolean expandElement(int selectionStart, int selectionEnd, PalioModelElement startElement) {
		boolean expanded = false;
		if (startElement.getNameStartOffset() < selectionStart) {
			textComponent.setSelectionStart(startElement.getNameStartOffset());
			expanded = true;
		}
		if (startElement.getNameEndOffset() > selectionEnd) {
			textComponent.setSelectionEnd(startElement.getNameEndOffset());
			expanded = true;
		} else if (startElement.getElementStart() < selectionStart) {
			textComponent.setSelectionStart(startElement.getElementStart());
			expanded = true;
		} else if (startElement.getElementEnd() > selectionEnd) {
			textComponent.setSelectionEnd(startElement.getElementEnd());
			expanded = true;
		} else {
			// A root element with no parent cannot grow further, so the method returns false.
			if (startElement.getParent() != null) {
				// Extends the end only up to the next sibling's start, and only when that start
				// minus one lies beyond the current end. Example: the end is at 20 and the next
				// sibling starts at 25, so 24 > 20 and the end becomes 25. If the sibling starts
				// at 21, then 20 > 20 is false and the first-sibling step is tried instead.
				if (startElement.getParent().getChildren().size() > startElement.getParent().getChildren().indexOf(startElement) + 1 &&
						startElement.getParent().getChildren().get(startElement.getParent().getChildren().indexOf(startElement) + 1).getElementStart() - 1 > selectionEnd) {
					textComponent.setSelectionEnd(startElement.getParent().getChildren().get(startElement.getParent().getChildren().indexOf(startElement) + 1).getElementStart());
					expanded = true;
				} else if (startElement.getParent().getChildren().get(0).getElementStart() < selectionStart) {
					textComponent.setSelectionStart(startElement.getParent().getChildren().get(0).getElementStart());
					expanded = true;
				} else if (startElement.getParent().getChildren().get(startElement.getParent().getChildren().size() - 1).getElementEnd() > selectionEnd) {
					textComponent.setSelectionEnd(startElement.getParent().getChildren().get(startElement.getParent().getChildren().size() - 1).getElementEnd());
					expanded = true;
				} else if (startElement.getParent().getElementStart() < selectionStart) {
					textComponent.setSelectionStart(startElement.getParent().getElementStart());
					expanded = true;
				} else if (startElement.getParent().getElementEnd() > selectionEnd) {
					textComponent.setSelectionEnd(startElement.getParent().getElementEnd());
					expanded = true;
				}
			}
		}
		return expanded;
	}

	/**
	 * First grows to the element's own bounds, where both the end and the start may move in one
	 * call. Only if neither moves does it look at siblings. The right flag chooses between
	 * reaching to the next sibling's start and reaching to the previous sibling's start; the later
	 * fallbacks are the same for both directions.
	 */
	private boolean sideExpandElement(int selectionStart, int selectionEnd, PalioModelElement startElement, boolean right) {
		boolean expanded = false;
		if (!expanded) {
			if (startElement.getElementEnd() > selectionEnd) {
				textComponent.setSelectionEnd(startElement.getElementEnd());
				expanded = true;
			}
		}
		if (startElement.getElementStart() < selectionStart) {
			textComponent.setSelectionStart(startElement.getElementStart());
			expanded = true;
		}
		if (expanded) {
			return true;
		} else {
			if (startElement.getParent() != null) {
				// Moves the end only to the next sibling's start. On the next press, getElement
				// lands in that sibling and the own-bounds step selects all of it. Example:
				// [10,20] is selected and the next sibling is [22,30]; the end goes to 22, then to
				// 30.
				if (right && startElement.getParent().getChildren().size() > startElement.getParent().getChildren().indexOf(startElement) + 1 &&
						startElement.getParent().getChildren().get(startElement.getParent().getChildren().indexOf(startElement) + 1).getElementStart() > selectionEnd) {
					textComponent.setSelectionEnd(startElement.getParent().getChildren().get(startElement.getParent().getChildren().indexOf(startElement) + 1).getElementStart());
					expanded = true;
				} else if (!right && startElement.getParent().getChildren().indexOf(startElement) > 0 &&
						startElement.getParent().getChildren().get(startElement.getParent().getChildren().indexOf(startElement) - 1).getElementStart() < selectionStart) {
					textComponent.setSelectionStart(startElement.getParent().getChildren().get(startElement.getParent().getChildren().indexOf(startElement) - 1).getElementStart());
					expanded = true;
				} else if (startElement.getParent().getChildren().get(startElement.getParent().getChildren().size() - 1).getElementEnd() > selectionEnd) {
					textComponent.setSelectionEnd(startElement.getParent().getChildren().get(startElement.getParent().getChildren().size() - 1).getElementEnd());
					expanded = true;
				} else if (startElement.getParent().getChildren().get(0).getElementStart() < selectionStart) {
					textComponent.setSelectionStart(startElement.getParent().getChildren().get(0).getElementStart());
					expanded = true;
				} else {
					// All siblings are already covered, so grow to the parent's bounds, on either
					// side or on both.
					if (startElement.getParent().getElementEnd() > selectionEnd) {
						textComponent.setSelectionEnd(startElement.getParent().getElementEnd());
						expanded = true;
					}
					if (startElement.getParent().getElementStart() < selectionStart) {
						textComponent.setSelectionStart(startElement.getParent().getElementStart());
						expanded = true;
					}
				}
			}
		}
		return expanded;
	}

	/**
	 * Builds the path from the model down to each element by walking parents with addFirst, then
	 * walks both paths in step while they share nodes. Example: the paths are [model, A, B] and
	 * [model, A, C]; at B versus C they differ, and B's parent A is returned.
	 */
	private static PalioModelElement getCommonParent(PalioInternalModel<OmeaObjectId> model, AbstractModelElement startElement, AbstractModelElement endElement) {
		Deque<AbstractModelElement> startParents = new ArrayDeque<AbstractModelElement>();
		Deque<AbstractModelElement> endParents = new ArrayDeque<AbstractModelElement>();
		startParents.addFirst(startElement);
		endParents.addFirst(endElement);
		// Assumes each element descends from model, because the walk stops only when it reaches
		// model.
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
		// If one path runs out while the nodes are still equal, as when one element is the model
		// itself, that shared node is the answer.
		while (nextStart == nextEnd) {
			if (!startIterator.hasNext() || !endIterator.hasNext()) {
				return (PalioModelElement)nextStart;
			}
			nextStart = startIterator.next();
			nextEnd = endIterator.next();
		}
		return (PalioModelElement)nextStart.getParent();
	}

	/**
	 * Depth-first search for the deepest element whose range contains the offset, with both bounds
	 * inclusive. Children are scanned in order, so an offset on a shared boundary, such as 20
	 * between [10,20] and [20,30], resolves to the earlier one.
	 */
	private static PalioModelElement getElement(PalioModelElement model, int carretPosition) {
		for (PalioModelElement element : model.getChildren()) {
			if (element.getElementStart() <= carretPosition && element.getElementEnd() >= carretPosition) {
				if (element.getChildren().isEmpty()) {
					return element;
				}
				PalioModelElement childElement = getElement(element, carretPosition);
				if (childElement != null) {
					return childElement;
				} else {
					return element;
				}
			}
		}
		// No child contains the offset, so the element passed in is returned; for the top call
		// this is the model.
		return model;
	}

	/**
	 * Selects first next element with same parent as most nested element
	 * which includes the selection end carret position.<br />
	 * Expands selection to whole element if it is a required action to perform selection.
	 */
	private void selectNext() {
		PalioInternalModel<OmeaObjectId> model = getModel();
		if (model == null)
			return;

		int selectionStart = textComponent.getSelectionStart();
		int selectionEnd = textComponent.getSelectionEnd();
		if (selectionStart == model.getElementStart() && selectionEnd == model.getElementEnd()) { // model already selected (is last parent above)
			return;
		}

		textComponent.removeCaretListener(caretListener);
		((Deque<Selection>)selections).addFirst(new Selection(selectionStart, selectionEnd));

		// Uses the element at the selection end, because "next" grows to the right.
		PalioModelElement endElement = getElement(model, selectionEnd);
		boolean expanded = sideExpandElement(selectionStart, selectionEnd, endElement, true);
		AbstractModelElement parent = endElement;
		// Climbs one ancestor at a time, retrying sideExpandElement on each, until one of them
		// widens the selection.
		while (!expanded || parent == model) {
			parent = parent.getParent();
			if (parent != null) {
				expanded = sideExpandElement(selectionStart, selectionEnd, (PalioModelElement)parent, true);
			}
		}

		textComponent.addCaretListener(caretListener);
	}

	/**
	 * Selects first previous element with same parent as most nested element
	 * which includes the selection start carret position.<br />
	 * Expands selection to whole element if it is a required action to perform selection.
	 */
	private void selectPrevious() {
		PalioInternalModel<OmeaObjectId> model = getModel();
		if (model == null)
			return;

		int selectionStart = textComponent.getSelectionStart();
		int selectionEnd = textComponent.getSelectionEnd();
		if (selectionStart == model.getElementStart() && selectionEnd == model.getElementEnd()) { // model already selected (is last parent above)
			return;
		}

		textComponent.removeCaretListener(caretListener);
		((Deque<Selection>)selections).addFirst(new Selection(selectionStart, selectionEnd));

		// The element at the selection start, because "previous" grows to the left.
		PalioModelElement startElement = getElement(model, selectionStart);
		// If the start element cannot widen the selection, only its direct parent is tried. A
		// history entry is pushed even when neither attempt changes the selection.
		boolean expanded = sideExpandElement(selectionStart, selectionEnd, startElement, false);
		if (!expanded) {
			AbstractModelElement parent = startElement.getParent();
			if (parent != null) {
				sideExpandElement(selectionStart, selectionEnd, (PalioModelElement)parent, false);
			}
		}

		textComponent.addCaretListener(caretListener);
	}

	/**
	 * Each press goes back one step in the chain of widenings; it does nothing once the history is
	 * empty or an outside caret move has cleared it.
	 */
	private void restoreLast() {
		if (!selections.isEmpty()) {
			textComponent.removeCaretListener(caretListener);
			// poll takes the head, which is the most recent entry because the actions insert with
			// addFirst.
			Selection selection = selections.poll();
			textComponent.setSelectionStart(selection.start);
			textComponent.setSelectionEnd(selection.end);
			textComponent.addCaretListener(caretListener);
		}
	}

}
