/*
 * Binds Ctrl+Shift+Up and Ctrl+Shift+Down on one text component to swap the caret's line with the
 * line above or below. Each key action first reads the caret's zero-based line from the document's
 * root element. It then removes the affected line texts and reinserts them in swapped order, using
 * element offsets whose end includes the line break. Finally it puts the caret at the same column
 * of the moved line. The first line, and the line just before the last, take separate paths that
 * keep the document's implicit trailing newline out of the text left behind.
 */
package torn.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class LineAtCursorMover {
    /**
     * Triggered on key press with both Ctrl and Shift held.
     */
    private static final KeyStroke CTRL_SHIFT_UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, false);
    private static final KeyStroke CTRL_SHIFT_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, false);

    private JTextComponent textComponent;
    /**
     * Zero-based line of the caret at the last key action, or -1 before any.
     */
    private int currentLine  = -1;

    public LineAtCursorMover() {
    }

    public void install(JTextComponent textComponent) {
        if(textComponent == null)
            throw new IllegalArgumentException("Null component to install to");
        if(this.textComponent != null)
            throw new IllegalArgumentException("Already installed to : " + this.textComponent);
        this.textComponent = textComponent;

        AbstractAction ctrlShiftUp = new AbstractAction() {
            boolean initialized = false;

            public void actionPerformed(ActionEvent e) {
                handleCursorUpdate();
                moveLineUp();
            }
        };
        // Put in the component's focused input map, so the keys act only while it has focus.
        textComponent.getInputMap().put(CTRL_SHIFT_UP, ctrlShiftUp);

        AbstractAction ctrlShiftDown = new AbstractAction() {
            boolean initialized = false;

            public void actionPerformed(ActionEvent e) {
                handleCursorUpdate();
                moveLineDown();
            }
        };
        textComponent.getInputMap().put(CTRL_SHIFT_DOWN, ctrlShiftDown);
    }

    public void uninstall(JTextComponent textComponent) {
        if(textComponent == null)
        throw new IllegalArgumentException("Null component to uninstall from");
        if(textComponent != this.textComponent)
            throw new IllegalArgumentException("Bad component to uninstall from");
        this.textComponent = null;
        currentLine = -1;
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    private void handleCursorUpdate() {
        int pos = textComponent.getCaretPosition();
        int lineIndex = 0;
        if(pos != -1) {
            Element root = textComponent.getDocument().getDefaultRootElement();
            lineIndex = root.getElementIndex(pos);
        }
        if(currentLine != lineIndex) {
            currentLine = lineIndex;
        }
    }

    private void moveLineUp() {
        // The first line has nothing above it to swap with.
        if(currentLine == -1 || currentLine == 0){
            return;
        }

        Element root = textComponent.getDocument().getDefaultRootElement();
        int underLineStartOffset = root.getElement(currentLine - 1).getStartOffset();
        int lineStartOffset = root.getElement(currentLine).getStartOffset();
        int lineEndOffset = root.getElement(currentLine).getEndOffset();
        // Caret column within the line, reapplied after the move so the caret stays at the same
        // text.
        int offset = textComponent.getCaretPosition() - lineStartOffset;

        try{
            // The element range includes the line's break, which for the last line is the implicit
            // trailing newline. For example, in "a\nb" the last line spans 2 to 4 and the copy is
            // "b\n".
            String tempString = textComponent.getDocument().getText(lineStartOffset,lineEndOffset-lineStartOffset);
            if(currentLine == root.getElementCount()-1){
                // Removal starts one before the line, taking the preceding break with the line
                // text. For example, in "a\nb" the characters "\nb" go from offset 1, leaving "a",
                // and inserting "b\n" at 0 gives "b\na".
                textComponent.getDocument().remove(lineStartOffset-1,lineEndOffset-lineStartOffset);
                textComponent.getDocument().insertString(underLineStartOffset, tempString, null);
            }else{
                textComponent.getDocument().remove(lineStartOffset,lineEndOffset-lineStartOffset);
                textComponent.getDocument().insertString(underLineStartOffset, tempString, null);
            }

            // The moved line now starts where the upper line started. For example, column 2 of a
            // line moved to offset 10 puts the caret at 12.
            offset = underLineStartOffset+(offset);
            textComponent.setCaretPosition(offset);
        }catch(BadLocationException e){
        }
    }
    
    private void moveLineDown() {
        if(currentLine == -1){
            return;
        }
        Element root = textComponent.getDocument().getDefaultRootElement();
        if(currentLine == root.getElementCount()){
            return;
        }
        
        // The root element reports no child past the last line, so the last line is left where it
        // is.
        if(root.getElement(currentLine + 1) == null){
            return;
        }
        int underLineStartOffset = root.getElement(currentLine + 1).getStartOffset();
        int underLineEndOffset = root.getElement(currentLine +1).getEndOffset();
        int lineStartOffset = root.getElement(currentLine).getStartOffset();
        int lineEndOffset = root.getElement(currentLine).getEndOffset();
        // Caret column, carried over to the moved line below.
        int offset = textComponent.getCaretPosition() - lineStartOffset;
        
        try{
            String tempString = null;
            String tempUnderString = null;
            // The upper line's copy leaves out its break, while the lower line's break is left in
            // place. For example, "a\nb\nc" becomes "\nc" after both removals and "b\na\nc" after
            // the two inserts.
            if(currentLine == 0){
                tempString = textComponent.getDocument().getText(lineStartOffset,lineEndOffset-lineStartOffset -1);
                tempUnderString = textComponent.getDocument().getText(underLineStartOffset,underLineEndOffset-underLineStartOffset);
                textComponent.getDocument().remove(underLineStartOffset,underLineEndOffset-underLineStartOffset -1);
                textComponent.getDocument().remove(lineStartOffset,lineEndOffset-lineStartOffset);
                textComponent.getDocument().insertString(lineStartOffset, tempUnderString, null);
                textComponent.getDocument().insertString(lineStartOffset+tempUnderString.length(), tempString, null);

                offset = lineStartOffset+tempUnderString.length()+offset; // New offset!
                textComponent.setCaretPosition(offset);

            }else if(currentLine == root.getElementCount()-2){
                tempString = textComponent.getDocument().getText(lineStartOffset,lineEndOffset-lineStartOffset -1);
                tempUnderString = textComponent.getDocument().getText(underLineStartOffset,underLineEndOffset-underLineStartOffset);
                textComponent.getDocument().remove(underLineStartOffset,underLineEndOffset-underLineStartOffset -1);
                textComponent.getDocument().remove(lineStartOffset,lineEndOffset-lineStartOffset);
                textComponent.getDocument().insertString(lineStartOffset, tempUnderString, null);
                textComponent.getDocument().insertString(lineStartOffset+tempUnderString.length(), tempString, null);

                offset = lineStartOffset+tempUnderString.length()+offset; // New offset!
                textComponent.setCaretPosition(offset);

            }else {
                // Both lines include their breaks and are removed whole, the lower one first so
                // the upper one's offsets stay valid, then reinserted in swapped order.
                tempString = textComponent.getDocument().getText(lineStartOffset,lineEndOffset-lineStartOffset);
                tempUnderString = textComponent.getDocument().getText(underLineStartOffset,underLineEndOffset-underLineStartOffset);
                textComponent.getDocument().remove(underLineStartOffset,underLineEndOffset-underLineStartOffset);
                textComponent.getDocument().remove(lineStartOffset,lineEndOffset-lineStartOffset);
                textComponent.getDocument().insertString(lineStartOffset, tempUnderString, null);
                textComponent.getDocument().insertString(lineStartOffset+tempUnderString.length(), tempString, null);

                // The caret lands after the moved-up text, at its old column; for example, a line
                // starting at 2, below-line text of 3 characters and column 1 give offset 6.
                offset = lineStartOffset+tempUnderString.length()+offset; // New offset!
                textComponent.setCaretPosition(offset);
            }
        }catch(BadLocationException e){
        }
    }
}
