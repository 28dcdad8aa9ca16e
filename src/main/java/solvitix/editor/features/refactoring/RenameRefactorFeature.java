/*
 * Renames a local variable or constant in place in a text component. start finds the element at
 * the caret in the semantic model, collects every other element with the same name and selects the
 * name, then listens to the document. Each insertion or removal the user makes inside the selected
 * span is replayed later at the same relative offset in every collected occurrence, and
 * updateLocals keeps all stored offsets in step. Enter runs accept, which checks the new name and
 * ends the session; Escape or any edit outside the span runs deactivate, which writes the old name
 * back everywhere.
 */
package solvitix.editor.features.refactoring;

import java.util.ArrayList;
import java.util.List;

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

import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariable;

import torn.dynamic.MethodInvocation;
import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.marker.Marker;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;

public class RenameRefactorFeature extends RefactorFeature implements DocumentListener, PalioFeature {
  /**
   * Shortcut preference key, used both to read the keystroke and to register for shortcut changes.
   */
  public static String KEY="refactor.localRename";
  /**
   * Read from preferences once at construction; setInitiateKeyStroke replaces it when the shortcut
   * preference changes.
   */
  private KeyStroke initiateKeyStroke= ShortcutPreferencesManager.getInstance().getKeyStroke(KEY);
  private String oldLocalName;
  /**
   * Start and exclusive end of the editable name text; the marker highlights this range, and it
   * grows, shrinks or moves as edits land.
   */
  private int tempLocalNameStart;
  private int tempLocalNameEnd;

  public String getKey() {
    return KEY;
  }

  public void setInitiateKeyStroke(KeyStroke initiateKeyStroke) {
    this.initiateKeyStroke = initiateKeyStroke;
  }

  public KeyStroke getInitiateKeyStroke() {
    return this.initiateKeyStroke;
  }
  private String redoName;
  private final Marker marker;
  /**
   * Editable name spans of the other occurrences; every edit inside the main span is replayed at
   * the same relative offset in each of them.
   */
  private final List<LocalPosition> localsToChange;

  private class LocalPosition {
    int start;
    int end;

    LocalPosition(int start, int end) {
      this.start = start;
      this.end = end;
    }
  }

  public RenameRefactorFeature(JTextComponent textComponent, Session context, SemanticAnalyzer semanticAnalyzer, UndoRedoFeature undoRedoFeature, RefactorManager refactorManager) {
    super(textComponent, semanticAnalyzer, false, undoRedoFeature, refactorManager);
    textComponent.getInputMap().put(initiateKeyStroke, initializeAction);
    textComponent.getActionMap().put(initializeAction, initializeAction);
    // The methods are bound by their names as strings, so accept and deactivate must stay public
    // and take no arguments.
    overrideAction(ENTER, new MethodInvocation(this, "accept", null));
    overrideAction(ESCAPE, new MethodInvocation(this, "deactivate", null));
    marker = new Marker(new MarkAreaSelector() {
      public Fragment getFragmentToMark(Document document, int currentPosition) {
        // Reads the fields on every call, so the highlight follows the span as it changes.
        return new Fragment(tempLocalNameStart, tempLocalNameEnd - tempLocalNameStart);
      }
    });
    localsToChange = new ArrayList<LocalPosition>();
    undoRedoFeature.addUndoRedoListener(new UndoRedoListener() {
      public void undo() {
        // An undo ends the session and restores the old name.
        deactivate();
      }

      public void redo() {
      }
    });
    ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(new RefactorShortcutPreferenceChangeListener(this, textComponent));
  }

  public void start() {
    if (activated) {
      return;
    }
    PalioModelElement local = getLocalVariableToRefactor();
    if (local == null) {
      refactorManager.stop();
      return;
    }
    setLocalVariableParameters(local);
    activated = true;
    // Undo/redo stays switched off while the session runs; accept and deactivate switch it back
    // on.
    undoRedoFeature.setActive(false);
    textComponent.getDocument().addDocumentListener(this);
    marker.install(textComponent);
  }

  public void accept() {
    if (!activated) {
      return;
    }
    SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
    try {
      String newName = document.getText(tempLocalNameStart, tempLocalNameEnd - tempLocalNameStart);
      // A name must start with a letter or underscore and then use only word characters: "a1_b"
      // passes, "1ab" fails.
      if (!newName.matches("[a-z_A-Z]\\w*")) {
        Messages.showWarningMessage(textComponent, Language.getText("refactor.wrongLocalName"));
        textComponent.setSelectionStart(tempLocalNameStart);
        textComponent.setSelectionEnd(tempLocalNameEnd);
        return;
      }
      if (isNameDuplicated(newName)) {
        // Answering No keeps the rename open with the name selected so it can be corrected; any
        // other answer accepts the duplicate.
        if (Messages.showOptionDialog(textComponent, Language.getText("refactor.duplicatedName"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
          textComponent.setSelectionStart(tempLocalNameStart);
          textComponent.setSelectionEnd(tempLocalNameEnd);
          return;
        }
      }
      // The listener is removed before the flag is cleared, so no later edit is replayed into the
      // occurrences.
      document.removeDocumentListener(this);
      activated = false;
      undoRedoFeature.setActive(true);
      marker.uninstall(textComponent);
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
    finally {
      // Runs on every exit from the try block, including the returns after a rejected name.
      refactorManager.stop();
    }
  }

  private boolean isNameDuplicated(String newName) {
    OmeaObjectId documentId = (OmeaObjectId) textComponent.getClientProperty("content");
    // Without a document id or a model, no clash can be found and accept goes ahead.
    if (documentId == null) {
      return false;
    }
    PalioInternalModel<OmeaObjectId> model = (PalioInternalModel) semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(documentId);
    if (model == null) {
      return false;
    }
    return checkAllModel(newName, model);
  }

  /**
   * Walks the model tree depth first, looking for a local or constant that already uses newName
   * outside the set being renamed.
   */
  private boolean checkAllModel(String newName, PalioModelElement model) {
    for (PalioModelElement element : model.getChildren()) {
      if ((element instanceof PalioModelLocalVariable) || (element instanceof PalioModelConstant)) {
        // Compares the element name without its first character with the bare new name.
        if (element.getName().substring(1).equals(newName)) {
          // An element whose name overlaps the main span is the one being edited, not a clash.
          if ((element.getNameEndOffset() > tempLocalNameStart) && (element.getNameStartOffset() < tempLocalNameEnd)) {
            continue;
          }
          boolean isIn = false;
          for (LocalPosition local : localsToChange) {
            // An element that overlaps one of the occurrences being renamed together is not a
            // clash either.
            if ((local.start < element.getNameEndOffset()) && (local.end >= element.getNameStartOffset())) {
              isIn = true;
              break;
            }
          }
          if (!isIn) {
            return true;
          }
        }
      }
      else {
        // Only elements that are neither locals nor constants are searched for children.
        if (checkAllModel(newName, element)) {
          return true;
        }
      }
    }

    return false;
  }

  public void deactivate() {
    final SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
    if (activated) {
      // The restoring edits are posted to run later; the listener removal and flag change below
      // happen right away, so those edits are not replayed.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          synchronized (document) {
            try {
              document.replace(tempLocalNameStart, tempLocalNameEnd - tempLocalNameStart, oldLocalName, null);
              // Length change per occurrence: reverting "abcd" back to "abc" gives 3 - 4 = -1,
              // applied to the main span and then to each occurrence in turn.
              int changeLength = oldLocalName.length() - tempLocalNameEnd + tempLocalNameStart;
              updateLocals(tempLocalNameStart, changeLength);
              for (LocalPosition local : localsToChange) {
                document.replace(local.start, local.end - local.start, oldLocalName, null);
                // Shifts the spans after this occurrence by the length change just made.
                updateLocals(local.start, changeLength);
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
          }
        }
      });
      document.removeDocumentListener(this);
      undoRedoFeature.setActive(true);
      activated = false;
      marker.uninstall(textComponent);
      refactorManager.stop();
    }
  }

  public void changedUpdate(DocumentEvent e) {
  }

  public void insertUpdate(DocumentEvent e) {
    if (!activated) {
      return;
    }
    // An insertion at either boundary counts as inside, so typing at the start or end of the name
    // grows it.
    if ((e.getOffset() > tempLocalNameEnd) || (e.getOffset() < tempLocalNameStart)) {
      // Positions are shifted for the outside edit first, so the revert in deactivate replaces the
      // right text.
      shiftForOutsideEdit(e.getOffset(), e.getLength(), true);
      deactivate();
      return;
    }
    try {
      // Shifts the occurrence spans for this insertion first, so their starts match the document
      // before the replay.
      updateLocals(e.getOffset(), e.getLength());
      final SyntaxDocument document = (SyntaxDocument) e.getDocument();
      final String newName = document.getText(e.getOffset(), e.getLength());
      // Example: main span 10..13 and an occurrence at 40; typing one character at 12 shifts the
      // occurrence to 41 and gives offsetShift 2, so the replay inserts at 43 and the occurrence
      // becomes 41..45.
      final int offsetShift = e.getOffset() - tempLocalNameStart;
      // Swing documents reject changes made during a listener notification, so the replay is
      // posted to run afterwards.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          synchronized (e.getDocument()) {
            // With the flag cleared, the replayed insertions return at once from insertUpdate
            // instead of being replayed again.
            activated = false;
            try {
              for (LocalPosition element : localsToChange) {
                int offset = element.start + offsetShift;
                document.insertString(offset, newName, null);
                // Grows this occurrence and shifts every span after it.
                updateLocals(offset, e.getLength());
              }
            } catch (BadLocationException e2) {
              e2.printStackTrace();
            }
            activated = true;
          }
        }
      });
    } catch (BadLocationException e1) {
      e1.printStackTrace();
    }
  }

  public void removeUpdate(DocumentEvent e) {
    if (!activated) {
      return;
    }
    // A removal starting at the end of the span removes none of the name, so it counts as outside.
    if ((e.getOffset() >= tempLocalNameEnd) || (e.getOffset() < tempLocalNameStart)) {
      shiftForOutsideEdit(e.getOffset(), -e.getLength(), false);
      deactivate();
      return;
    }
    updateLocals(e.getOffset(), -e.getLength());
    final SyntaxDocument document = (SyntaxDocument) e.getDocument();
    // Relative position of the removal within the name, reused for each occurrence.
    final int offsetShift = e.getOffset() - tempLocalNameStart;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        synchronized (e.getDocument()) {
          activated = false;
          try {
            for (LocalPosition element : localsToChange) {
              int offset = element.start + offsetShift;
              // Removes the same number of characters at the same relative position in each
              // occurrence.
              document.remove(offset, e.getLength());
              updateLocals(offset, -e.getLength());
            }
          } catch (BadLocationException e1) {
            e1.printStackTrace();
          }
          activated = true;
        }
      }
    });

  }

  private void shiftForOutsideEdit(int offset, int length, boolean insert) {
    // For an insertion, a span starting at the insertion offset moves right; for a removal, a span
    // starting exactly at the removal offset stays put.
    int from = insert ? offset : offset + 1;
    if (tempLocalNameStart >= from) {
      tempLocalNameStart += length;
    }
    if (tempLocalNameEnd > offset) {
      tempLocalNameEnd += length;
    }
    for (LocalPosition local : localsToChange) {
      if (local.start >= from) {
        local.start += length;
      }
      if (local.end > offset) {
        local.end += length;
      }
    }
  }

  /**
   * The main span's start moves only for edits strictly before it, and its end moves for edits at
   * or before it, so boundary edits widen the name. Occurrence spans use the same rule, with the
   * start moving only when the edit offset is strictly before it.
   */
  private void updateLocals(int offset, int length) {
    if (offset < tempLocalNameStart) {
      tempLocalNameStart += length;
    }
    if (offset <= tempLocalNameEnd) {
      tempLocalNameEnd += length;
    }
    for (LocalPosition local : localsToChange) {
      if (local.start > offset) {
        local.start += length;
      }
      if (local.end >= offset) {
        local.end += length;
      }
    }

  }

  /**
   * Returns the element under the caret, or null when there is no document id, no model, no
   * element, or the user cancels because the code has errors.
   */
  private PalioModelElement getLocalVariableToRefactor(
  ) {
    OmeaObjectId documentId = (OmeaObjectId) textComponent.getClientProperty("content");
    if (documentId == null) {
      return null;
    }
    Object internalModel = semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(documentId);
    PalioInternalModel<OmeaObjectId> model = internalModel instanceof PalioInternalModel ? (PalioInternalModel<OmeaObjectId>) internalModel : null;
    if (model == null) {
      return null;
    }
    if (!isCodeCorrect(model)) {
      // Answering No to the code-errors warning cancels the rename.
      if (Messages.showOptionDialog(textComponent, Language.getText("refactor.codeHasErrors"), JOptionPane.YES_NO_OPTION, 1) == JOptionPane.NO_OPTION) {
        return null;
      }
    }
    int carretPosition = textComponent.getCaretPosition();

    PalioModelElement local = getLocalVariableFromModel(model, carretPosition);
    if (local != null) {
      // Drops the occurrences left from an earlier session before collecting new ones.
      localsToChange.clear();
      getOtherLocalVariableFromModel(model, local);
    }
    return local;
  }


  /**
   * Recurses through the tree but does not descend into a matching local, which is added as one
   * occurrence.
   */
  private void getOtherLocalVariableFromModel(PalioModelElement parent, PalioModelElement localVariable) {
    String localName = getElementName(localVariable);
    for (PalioModelElement element : parent.getChildren()) {
      if (element == localVariable) {
        continue;
      }
      if (isLocalVariable(element) && getElementName(element).equals(localName)) {
        addLocalToChange(element);
      } else {
        getOtherLocalVariableFromModel(element, localVariable);
      }

    }
  }

  private void addLocalToChange(PalioModelElement element) {
    if (element instanceof PalioModelConstant) {
      // Only the bare name is editable: a constant named "@x" in quotes at 20..24 gives the span
      // 22..23.
      if (element.getName().startsWith("\"@")) {
        localsToChange.add(new LocalPosition(element.getNameStartOffset() + 2, element.getNameEndOffset() - 1));
      } else
      if (element.getName().startsWith("\"")) {
        localsToChange.add(new LocalPosition(element.getNameStartOffset() + 1, element.getNameEndOffset() - 1));
      } else
      if (element.getName().startsWith("@")) {
        localsToChange.add(new LocalPosition(element.getNameStartOffset() + 1, element.getNameEndOffset()));
      } else {
        localsToChange.add(new LocalPosition(element.getNameStartOffset(), element.getNameEndOffset()));
      }
    } else {
      localsToChange.add(new LocalPosition(element.getNameStartOffset(), element.getNameEndOffset()));

    }
  }


  /**
   * Applies the same quote and "@" trimming as addLocalToChange, so the main span and the
   * occurrences cover matching text.
   */
  private void setLocalVariableParameters(PalioModelElement local) {
    oldLocalName = getElementName(local);
    if (local instanceof PalioModelConstant) {
      if (local.getName().startsWith("\"@")) {
        tempLocalNameStart = local.getNameStartOffset() + 2;
        tempLocalNameEnd = local.getNameEndOffset() - 1;
      } else
      if (local.getName().startsWith("\"")) {
        tempLocalNameStart = local.getNameStartOffset() + 1;
        tempLocalNameEnd = local.getNameEndOffset() - 1;
      } else
      if (local.getName().startsWith("@")) {
        tempLocalNameStart = local.getNameStartOffset() + 1;
        tempLocalNameEnd = local.getNameEndOffset();
      } else {
        tempLocalNameStart = local.getNameStartOffset();
        tempLocalNameEnd = local.getNameEndOffset();
      }
    }
    else {
      tempLocalNameEnd = local.getNameEndOffset();
      tempLocalNameStart = local.getNameStartOffset();
    }
    // The whole name is selected, so the first keystroke removes it at the span start and inserts
    // at the same offset; both edits fall inside the span.
    textComponent.setSelectionStart(tempLocalNameStart);
    textComponent.setSelectionEnd(tempLocalNameEnd);
  }

}
