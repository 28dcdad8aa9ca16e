/*
 * Binds Ctrl+B to duplicate, and Ctrl+Y to delete, the line holding the caret of one text
 * component. Each key action first records the caret's zero-based line from the document's root
 * element, then edits the document at that line's element offsets. install must come before any
 * use, and a second install without uninstall is refused. uninstall accepts only the component
 * that was installed.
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

/**
Is able to clone or delete current line.
*/
public class LineAtCursorClonerOrDeleter {

    private static final KeyStroke CTRL_B = KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK);
    private static final KeyStroke CTRL_Y = KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK);

    private JTextComponent textComponent;
    /**
     * Zero-based line index read from the caret by the last key action, or -1 before any.
     */
    private int currentLine  = -1;

    public LineAtCursorClonerOrDeleter() {
    }

    public void install(JTextComponent textComponent) {
        if(textComponent == null)
            throw new IllegalArgumentException("Null component to install to");
        if(this.textComponent != null)
            throw new IllegalArgumentException("Already installed to : " + this.textComponent);
        this.textComponent = textComponent;

        AbstractAction ctrlB = new AbstractAction() {
            boolean initialized = false;

            public void actionPerformed(ActionEvent e) {
                handleCursorUpdate();
                cloneLine();
            }
        };
        // This is the component's focused input map, so the key works only while the component has
        // focus.
        textComponent.getInputMap().put(CTRL_B, ctrlB);

        AbstractAction ctrlY = new AbstractAction() {
            boolean initialized = false;

            public void actionPerformed(ActionEvent e) {
                handleCursorUpdate();
                deleteLine();
            }
        };
        textComponent.getInputMap().put(CTRL_Y, ctrlY);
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

    private void cloneLine() {
        if(currentLine == -1){
            return;
        }
        Element root = textComponent.getDocument().getDefaultRootElement();
        int start = root.getElement(currentLine).getStartOffset();
        int end = root.getElement(currentLine).getEndOffset();
        // The last line element ends one past the document length because of the implicit trailing
        // newline. For example, "ab\ncd" has length 5 and its last line spans 3 to 6, so end is
        // clamped to 5.
        boolean lastLine = end > textComponent.getDocument().getLength();
        if(lastLine){
            end = textComponent.getDocument().getLength();
        }
        try{
            // The range runs to the element's end offset, which covers the line's break; the last
            // line has no break, so one is added.
            String lineText = textComponent.getDocument().getText(start,end-start) + (lastLine ? "\n" : "");
            textComponent.getDocument().insertString(start, lineText, null);
            
        }catch(BadLocationException e){
        }
    }
    private void deleteLine() {
        if(currentLine == -1){
            return;
        }
        Element root = textComponent.getDocument().getDefaultRootElement();
        if(currentLine == root.getElementCount()){
            return;
        }
        int start = root.getElement(currentLine).getStartOffset();
        int end = root.getElement(currentLine).getEndOffset();
        try{
            if(currentLine == root.getElementCount()-1){
                // A lone line is emptied rather than removed. end-start-1 leaves out the implicit
                // trailing newline; for example, "abc" spans 0 to 4 and three characters go.
                if(currentLine == 0){
                   textComponent.getDocument().remove(start,end-start-1);
                   textComponent.setCaretPosition(0);
                }else{
                    // last line: remove it together with the preceding line break
                    int previousEnd = root.getElement(currentLine-1).getEndOffset();
                    // For example, in "ab\ncd" previousEnd is 3 and end is 6, so three characters
                    // from offset 2 go, leaving "ab".
                    textComponent.getDocument().remove(previousEnd-1,end-previousEnd);
                }
            }else{
                // A line before the last includes its own break, so start to end removes it whole
                // and the next line moves up to start.
                textComponent.getDocument().remove(start,end-start);
                try{
                    // The caret goes to the start of the line that moved up; an out-of-range
                    // position is ignored.
                    textComponent.setCaretPosition(start);   
                }catch(IllegalArgumentException a){
                }
            }
        }catch(BadLocationException e){
        }
    }
}
