/*
 * Label showing the caret of an attached text component as one-based "line : column". Each caret
 * event starts a Timeout, and the Timeout later runs update(). update() reads the caret offset,
 * finds its line through the document's root element and sets the formatted text. The label goes
 * blank when there is no component or no caret. Attaching a component moves the caret listener to
 * it and refreshes the label at once.
 */
package torn.editor.features;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import torn.util.Timeout;

public class CaretPositionPane extends JLabel {

    private static final int DEFAULT_DELAY = 50;
    
    private JTextComponent textComponent;

    private final Timeout lazyUpdater = new Timeout(DEFAULT_DELAY, new Runnable() {
        public void run() {
            update();
        }
    });

    private final CaretListener caretListener = new CaretListener() {
        public void caretUpdate(CaretEvent e) {
            lazyUpdater.start();
        }
    };

    public CaretPositionPane() {
        this(null);
    }
    
    public CaretPositionPane(JTextComponent textComponent) {
        super("", SwingConstants.CENTER);
        setTextComponent(textComponent);
    }

    /**
     * The listener comes off the previous component first, so an old editor no longer schedules
     * updates on this label. Passing null only detaches.
     */
    public void setTextComponent(JTextComponent textComponent) {
        if(this.textComponent != null) {
            this.textComponent.removeCaretListener(caretListener);
        }
        this.textComponent = textComponent;
        if(this.textComponent != null) {
            this.textComponent.addCaretListener(caretListener);
        }
        update();
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }
    
    /**
     * Subclasses can override this to use the total line count, which the default format ignores;
     * line and column arrive one-based.
     */
    protected String formatCaretPosition(int line, int column, int lineCount) {
        return line + " : " + column;
    }

    protected void update() {
        if(textComponent != null) {
            int caretIndex = textComponent.getCaretPosition();
            if(caretIndex != -1) {
                Element root = textComponent.getDocument().getDefaultRootElement();
                int lineIndex = root.getElementIndex(caretIndex);
                // The column is the distance from the start of the caret's line element. For
                // example, caret 14 on a line starting at 10 gives column index 4, shown as 5.
                int columnIndex = caretIndex - root.getElement(lineIndex).getStartOffset();
                int lineCount = root.getElementCount();
                setText(formatCaretPosition(lineIndex + 1, columnIndex + 1, lineCount));
                return;
            }
        }
        setText("");
    }
    
    public int getDelayMillis() {
        return lazyUpdater.getMilliseconds();
    }
    
    public void setDelayMillis(int delayMillis) {
        lazyUpdater.setMilliseconds(delayMillis);
    }
}
