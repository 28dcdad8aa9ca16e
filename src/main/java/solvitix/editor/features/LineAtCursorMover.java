/*
 * Moves the caret's line, or every line touched by a multi-line selection, one line up or down in
 * a Swing text component. install binds two actions to keystrokes held in static fields, so every
 * instance shares the same pair, and registers a shortcut-preference listener that replaces them
 * when the settings change. Each action first recomputes currentLine from the caret, then takes
 * the single-line path or the block path, depending on whether the selection starts and ends on
 * the same line. The single-line paths swap text with remove and insertString. The block paths
 * rebuild the affected span with one AbstractDocument.replace and then restore the selection in
 * its original direction. Every path has to handle the document's last line, whose element ends
 * one past getLength because of the implicit end mark.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import solvitix.prefs.shortcut.AbstractShortcutPreferenceChangeListener;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;

/**
 * Serves one component at a time: install refuses a second component until uninstall clears
 * textComponent.
 */
public class LineAtCursorMover implements MultiLanguageFeature {

    /**
     * Keys passed to ShortcutPreferencesManager to look up, and later refresh, the keystrokes for
     * the two moves.
     */
    public static final String MOVE_UP = "features.move-line-up";
    public static final String MOVE_DOWN = "features.move-line-down";


    /**
     * Static, so they are read once when the class loads and shared by every instance; the
     * listener registered in install overwrites them, and uninstall removes whatever keystrokes
     * they hold at that moment.
     */
    private static KeyStroke moveLineUpShortcut = ShortcutPreferencesManager.getInstance().getKeyStroke(MOVE_UP);
    private static KeyStroke moveLineDownShortcut = ShortcutPreferencesManager.getInstance().getKeyStroke(MOVE_DOWN);

    /**
     * Null until install and again after uninstall; every move method dereferences it, so the
     * actions must only run while installed.
     */
    private JTextComponent textComponent;

    /**
     * Stores the component, binds both actions in its input map under the current keystrokes, and
     * registers a listener that rebinds them when shortcuts change; throws
     * IllegalArgumentException for null or when already installed.
     */
    public void install(JTextComponent textComponent) {

        // check for arguments QA
        if (textComponent == null) {
            throw new IllegalArgumentException("Null component to install to");
        }
        if (this.textComponent != null) {
            throw new IllegalArgumentException("Already installed to : " + this.textComponent);
        }
        this.textComponent = textComponent;

        //assign the line move shortcuts
        lazyLineMoveUpInstallation = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // currentLine must be refreshed before every move, because moveLineUp and
                // moveLineDown read the field rather than the caret.
                handleCursorUpdate();
                // No selection, or a selection inside one line, takes the single-line path; e.g.
                // start and end both at offset 4 give the same line index.
                if (isOnlyOneLineToMove()) {
                    moveLineUp();
                } else {
                    moveLinesUp();
                }
            }

            boolean initialized = false;
        };
        textComponent.getInputMap().put(moveLineUpShortcut, lazyLineMoveUpInstallation);

        lazyLineMoveDownInstallation = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleCursorUpdate();

                if (isOnlyOneLineToMove()) {
                    moveLineDown();
                } else {
                    moveLinesDown();
                }
            }

            boolean initialized = false;

        };
        textComponent.getInputMap().put(moveLineDownShortcut, lazyLineMoveDownInstallation);

        // Added on each install and not removed by uninstall; each shortcutsChanged call replaces
        // the shared static keystrokes with what changeShortcut returns, given the old keystroke,
        // the key, this instance's action and its component.
        ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(new AbstractShortcutPreferenceChangeListener() {
            /**
             * re-set shortcuts
             */
            @Override
            public void shortcutsChanged() {
                moveLineUpShortcut = changeShortcut(moveLineUpShortcut, MOVE_UP, lazyLineMoveUpInstallation, textComponent);
                moveLineDownShortcut = changeShortcut(moveLineDownShortcut, MOVE_DOWN, lazyLineMoveDownInstallation, textComponent);
            }
        });

    }

    private boolean isOnlyOneLineToMove() {
        Document document = textComponent.getDocument();
        Element root = document.getDefaultRootElement();
        int startSelectionLine = root.getElementIndex(textComponent.getSelectionStart());
        int stopSelectionLine = root.getElementIndex(textComponent.getSelectionEnd());

        if (startSelectionLine == stopSelectionLine) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Only the component given to install is accepted. The key bindings are removed and the local
     * state is cleared; the preference listener stays in place.
     */
    public void uninstall(JTextComponent textComponent) {

        // check for arguments QA
        if (textComponent == null) {
            throw new IllegalArgumentException("Null component to uninstall from");
        }

        if (!textComponent.equals(this.textComponent)) {
            throw new IllegalArgumentException("Bad component to uninstall from");
        }
        // QA end

        textComponent.getInputMap().remove(moveLineUpShortcut);
        textComponent.getInputMap().remove(moveLineDownShortcut);
        this.textComponent = null;
        currentLine = -1;
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    /**
     * Current line number containing a caret.
     */
    private int currentLine = -1;

    /**
     * Created in install and handed both to the input map and to changeShortcut, so they must
     * exist before the preference listener fires.
     */
    private Action lazyLineMoveUpInstallation;
    private Action lazyLineMoveDownInstallation;

    /**
     * Updates the current line number from the caret position.
     */
    private void handleCursorUpdate() {
        int caretPosition = textComponent.getCaretPosition();

        int newCurrentLine;
        if (caretPosition != -1) {
            Document document = textComponent.getDocument();
            Element root = document.getDefaultRootElement();
            newCurrentLine = root.getElementIndex(caretPosition);
        } else {
            newCurrentLine = 0;
        }


        if (currentLine != newCurrentLine) {
            currentLine = newCurrentLine;
        }
    }

    /**
     * Swaps the caret's line with the one above by cutting it and reinserting it at the previous
     * line's start, keeping the caret's column; element end offsets include the newline, so
     * currentLineText normally ends with "\n".
     */
    private void moveLineUp() {
        if (currentLine == -1 || currentLine == 0) return; //already first line

        Document document = textComponent.getDocument();
        Element root = document.getDefaultRootElement();

        int previousLineStartOffset = root.getElement(currentLine - 1).getStartOffset();

        int currentLineStartOffset = root.getElement(currentLine).getStartOffset();
        int currentLineEndOffset = root.getElement(currentLine).getEndOffset();
        // Column of the caret within its line, reapplied after the move.
        int currentLineCursorRelativeOffset = textComponent.getCaretPosition() - currentLineStartOffset;

        try {

            //extract line text
            String currentLineText = textComponent.getDocument().getText(currentLineStartOffset, currentLineEndOffset - currentLineStartOffset);
            // The last line's end offset covers the implicit end mark, so getText returns its
            // content plus "\n" and removing from one character earlier takes the preceding
            // newline instead; e.g. "ab\ncd": text "cd\n", remove(2,3) leaves "ab", and inserting
            // at 0 gives "cd\nab".
            if (currentLine == root.getElementCount() - 1) {
                textComponent.getDocument().remove(currentLineStartOffset - 1, (currentLineEndOffset - currentLineStartOffset));
                //insert the line at the new location
                textComponent.getDocument().insertString(previousLineStartOffset, currentLineText, null);
            } else {
                // Middle line: remove it with its newline and reinsert it above, e.g. "ab\ncd\nef"
                // becomes "ab\nef" and then "cd\nab\nef".
                textComponent.getDocument().remove(currentLineStartOffset, (currentLineEndOffset - currentLineStartOffset));
                textComponent.getDocument().insertString(previousLineStartOffset, currentLineText, null);
            }

            //set the new cursor position
            textComponent.setCaretPosition(previousLineStartOffset + currentLineCursorRelativeOffset);

        } catch (BadLocationException ignored) {
        }
    }

    /**
     * Moves every line touched by the selection up by one, swapping the block with the line above
     * in a single replace, then reselects the same text; the end line is the one holding
     * selectionEnd, so a selection ending at the very start of a line includes that line.
     */
    private void moveLinesUp() {
        Document document = textComponent.getDocument();
        Element root = document.getDefaultRootElement();
        int startSelectionLine = root.getElementIndex(textComponent.getSelectionStart());
        int startSelectionLineStartOffset = root.getElement(startSelectionLine).getStartOffset();
        int endSelectionLine = root.getElementIndex(textComponent.getSelectionEnd());
        int endSelectionLineStartOffset = root.getElement(endSelectionLine).getStartOffset();
        int endSelectionLineEndOffset = root.getElement(endSelectionLine).getEndOffset();


        // Repeats the guards for the block path; the action only calls this method when the
        // selection spans several lines.
        if ((startSelectionLine <= 0) || !(endSelectionLine > startSelectionLine)) return; //already first line, or only one line selected

        int previousLineToSelectionStartLine = startSelectionLine - 1;
        int previousLineToSelectionStartLineStartOffset = root.getElement(previousLineToSelectionStartLine).getStartOffset();
        int previousLineToSelectionStartLineEndOffset = root.getElement(previousLineToSelectionStartLine).getEndOffset();

        int previousLineToSelectionEndLine = endSelectionLine - 1;
        int previousLineToSelectionEndLineStartOffset = root.getElement(previousLineToSelectionEndLine).getStartOffset();

        //get selection start offset
        int caretPosition = textComponent.getCaretPosition();
        int startSelectionStartOffset = textComponent.getSelectionStart();
        // Selection ends are kept relative to their line starts so they can be rebuilt after the
        // text shifts.
        int startSelectionCursorRelativeOffset = startSelectionStartOffset - startSelectionLineStartOffset;

        //get selection end offset
        int endSelectionStartOffset = textComponent.getSelectionEnd();
        int endSelectionCursorRelativeOffset = endSelectionStartOffset - endSelectionLineStartOffset;

        String selectedText = textComponent.getSelectedText();

        try {

            //extract selected lines text
            String textInSelectedLines = textComponent.getDocument().getText(startSelectionLineStartOffset, (endSelectionLineEndOffset - startSelectionLineStartOffset));

            //extract previous to selection lines text
            String textInPreviousLine = textComponent.getDocument().getText(previousLineToSelectionStartLineStartOffset, (previousLineToSelectionStartLineEndOffset - previousLineToSelectionStartLineStartOffset));

            // The block followed by the line above replaces the span that starts at that line, so
            // the block lands where the previous line began.
            String textToReplace = textInSelectedLines + textInPreviousLine;
            // A block ending on the last line carries the document's implicit end mark, which is
            // not part of the content, so the final newline is dropped.
            if (endSelectionLineEndOffset > document.getLength()) {
                textToReplace = textToReplace.substring(0, textToReplace.length() - 1);
            }

            ((AbstractDocument) textComponent.getDocument()).replace(previousLineToSelectionStartLineStartOffset, textToReplace.length(), textToReplace, null);

            //move selection up keeping it
            if (caretPosition == (endSelectionLineStartOffset + endSelectionCursorRelativeOffset)) {
                textComponent.setCaretPosition(previousLineToSelectionStartLineStartOffset + startSelectionCursorRelativeOffset);
                textComponent.moveCaretPosition(previousLineToSelectionStartLineStartOffset + startSelectionCursorRelativeOffset + selectedText.length());
            } else {
                textComponent.setCaretPosition(previousLineToSelectionStartLineStartOffset + startSelectionCursorRelativeOffset + selectedText.length());
                textComponent.moveCaretPosition(previousLineToSelectionStartLineStartOffset + startSelectionCursorRelativeOffset);
            }

        } catch (BadLocationException ignored) {
        }
    }

    /**
     * Swaps the caret's line with the one below by removing both and inserting them back in the
     * opposite order, keeping the caret's column.
     */
    private void moveLineDown() {
        if (currentLine == -1) return; //no cursor position

        Document document = textComponent.getDocument();
        Element root = document.getDefaultRootElement();
        if (currentLine == root.getElementCount()) return; //last line

        // AbstractDocument's branch elements return null for an index past the last line, so on
        // the last line nothing changes.
        if (root.getElement(currentLine + 1) != null) {
            //get current line data
            int nextLineStartOffset = root.getElement(currentLine + 1).getStartOffset();
            int nextLineEndOffset = root.getElement(currentLine + 1).getEndOffset();
            int currentLineStartOffset = root.getElement(currentLine).getStartOffset();
            int currentLineEndOffset = root.getElement(currentLine).getEndOffset();
            // After the swap the line begins nextLineText.length() characters later, and this
            // column is added to that offset.
            int currentLineCursorRelativeOffset = textComponent.getCaretPosition() - currentLineStartOffset;

            try {

                String nextLineText;
                // On the first line, currentLineText is taken without its newline and the next
                // line's content is removed but its newline kept, which then separates the pair;
                // e.g. "ab\ncd\nef": remove(3,2) gives "ab\n\nef", remove(0,3) gives "\nef", then
                // inserting "cd\n" and "ab" gives "cd\nab\nef".
                if (currentLine == 0) {
                    String currentLineText = textComponent.getDocument().getText(currentLineStartOffset, currentLineEndOffset - currentLineStartOffset - 1);
                    nextLineText = textComponent.getDocument().getText(nextLineStartOffset, nextLineEndOffset - nextLineStartOffset);
                    //swap lines
                    textComponent.getDocument().remove(nextLineStartOffset, (nextLineEndOffset - nextLineStartOffset - 1));
                    textComponent.getDocument().remove(currentLineStartOffset, (currentLineEndOffset - currentLineStartOffset));
                    textComponent.getDocument().insertString(currentLineStartOffset, nextLineText, null);
                    textComponent.getDocument().insertString(currentLineStartOffset + nextLineText.length(), currentLineText, null);

                } else if (currentLine == root.getElementCount() - 2) {
                    String currentLineText = textComponent.getDocument().getText(currentLineStartOffset, currentLineEndOffset - currentLineStartOffset - 1);
                    nextLineText = textComponent.getDocument().getText(nextLineStartOffset, nextLineEndOffset - nextLineStartOffset);
                    //swap lines
                    textComponent.getDocument().remove(nextLineStartOffset, (nextLineEndOffset - nextLineStartOffset - 1));
                    textComponent.getDocument().remove(currentLineStartOffset, (currentLineEndOffset - currentLineStartOffset));
                    textComponent.getDocument().insertString(currentLineStartOffset, nextLineText, null);
                    textComponent.getDocument().insertString(currentLineStartOffset + nextLineText.length(), currentLineText, null);

                } else {
                    //extract line text
                    String currentLineText = textComponent.getDocument().getText(currentLineStartOffset, currentLineEndOffset - currentLineStartOffset);
                    nextLineText = textComponent.getDocument().getText(nextLineStartOffset, nextLineEndOffset - nextLineStartOffset);
                    //swap lines
                    textComponent.getDocument().remove(nextLineStartOffset, (nextLineEndOffset - nextLineStartOffset));
                    textComponent.getDocument().remove(currentLineStartOffset, (currentLineEndOffset - currentLineStartOffset));
                    textComponent.getDocument().insertString(currentLineStartOffset, nextLineText, null);
                    textComponent.getDocument().insertString(currentLineStartOffset + nextLineText.length(), currentLineText, null);
                }

                //set the new cursor position for the moved line
                textComponent.setCaretPosition(currentLineStartOffset + nextLineText.length() + currentLineCursorRelativeOffset);

            } catch (BadLocationException ignored) {
            }
        }

    }

    /**
     * Mirror of moveLinesUp: the line below the block is placed before it in one replace starting
     * at the block's first line, and the selection shifts down by that line's length.
     */
    private void moveLinesDown() {
        Document document = textComponent.getDocument();
        Element root = document.getDefaultRootElement();
        int startSelectionLine = root.getElementIndex(textComponent.getSelectionStart());
        int startSelectionLineStartOffset = root.getElement(startSelectionLine).getStartOffset();
        int endSelectionLine = root.getElementIndex(textComponent.getSelectionEnd());
        int endSelectionLineStartOffset = root.getElement(endSelectionLine).getStartOffset();
        int endSelectionLineEndOffset = root.getElement(endSelectionLine).getEndOffset();

        int nextLineToSelectionEndLine = endSelectionLine + 1;
        // Returns when no line follows the block or when only one line is selected.
        if ((nextLineToSelectionEndLine >= root.getElementCount())
                || !(endSelectionLine > startSelectionLine)) return; //already last line or only one line selected

        int nextLineToSelectionEndLineStartOffset = root.getElement(nextLineToSelectionEndLine).getStartOffset();
        int nextLineToSelectionEndLineEndOffset = root.getElement(nextLineToSelectionEndLine).getEndOffset();

        //get selection start offset
        int caretPosition = textComponent.getCaretPosition();
        int startSelectionStartOffset = textComponent.getSelectionStart();
        int startSelectionCursorRelativeOffset = startSelectionStartOffset - startSelectionLineStartOffset;

        //get selection end offset
        int endSelectionStartOffset = textComponent.getSelectionEnd();
        int endSelectionCursorRelativeOffset = endSelectionStartOffset - endSelectionLineStartOffset;

        String selectedText = textComponent.getSelectedText();

        try {

            //extract selected lines text
            String textInSelectedLines = textComponent.getDocument().getText(startSelectionLineStartOffset, (endSelectionLineEndOffset - startSelectionLineStartOffset));

            //extract next to selection line text
            String textInNextLine = textComponent.getDocument().getText(nextLineToSelectionEndLineStartOffset, (nextLineToSelectionEndLineEndOffset - nextLineToSelectionEndLineStartOffset));

            String textToReplace = textInNextLine + textInSelectedLines;
            // A next line that is the last line carries the document's implicit end mark, which
            // is not part of the content, so the final newline is dropped.
            if (nextLineToSelectionEndLineEndOffset > document.getLength()) {
                textToReplace = textToReplace.substring(0, textToReplace.length() - 1);
            }

            ((AbstractDocument) textComponent.getDocument()).replace(startSelectionLineStartOffset, textToReplace.length(), textToReplace, null);


            //move selection down keeping it
            if (caretPosition == (endSelectionLineStartOffset + endSelectionCursorRelativeOffset)) {
                textComponent.setCaretPosition(startSelectionLineStartOffset + textInNextLine.length() + startSelectionCursorRelativeOffset);
                textComponent.moveCaretPosition(startSelectionLineStartOffset + textInNextLine.length() + startSelectionCursorRelativeOffset + selectedText.length());
            } else {
                textComponent.setCaretPosition(startSelectionLineStartOffset + textInNextLine.length() + startSelectionCursorRelativeOffset + selectedText.length());
                textComponent.moveCaretPosition(startSelectionLineStartOffset + textInNextLine.length() + startSelectionCursorRelativeOffset);
            }

        } catch (BadLocationException ignored) {
        }

    }

}
