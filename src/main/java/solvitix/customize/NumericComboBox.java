/*
 * Editable combo box that keeps its editor text numeric and inside [min, max]. An InputHandler
 * listens to the editor's document: each insertion or removal parses the text, clamps it, and,
 * when the clamped value or the text changed, schedules a rewrite through invokeLater, since a
 * document cannot be changed inside its own listener. Unparsable text is reverted after an
 * insertion but left alone after a removal, so the field can be emptied while editing.
 */
package solvitix.customize;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A combo box with numeric values.
 * Non-numeric values cannot be entered, the range set by setValidRange
 * is enforced.
 */
class NumericComboBox  extends JComboBox {
    
    /**
     * The range is 0..Integer.MAX_VALUE until setValidRange narrows it.
     */
    private int min = 0;
    private int max = Integer.MAX_VALUE;

    final class InputHandler implements Runnable, DocumentListener {
        final JTextComponent  input;
        /**
         * Last clamped value. An insertion that leaves unparsable text is reverted to it.
         */
        int lastValue = 0;

        /**
         * The cast relies on the box already being editable, which the constructor sets before
         * creating this handler.
         */
        InputHandler() {
            input = (JTextComponent) getEditor().getEditorComponent();
            input.getDocument().addDocumentListener(this);
        }

        public void insertUpdate(DocumentEvent e) { update(false); }
        public void removeUpdate(DocumentEvent e) { update(true);  }
        public void changedUpdate(DocumentEvent e) { }

        public void update(boolean lenient) {
            try {
                int editorValue = Integer.parseInt(input.getText());
                int value = editorValue;
                if (value < min) {
                    value = min;
                } else if (value > max) {
                    value = max;
                }
                // Tracing range 1..100: typing "250" gives value 100 ≠ 250, so lastValue becomes
                // 100 and "100" is written back later.
                if (lastValue != value ||
                    value != editorValue) {
                    lastValue = value;
                    // Deferred because changing the document from inside its listener throws
                    // IllegalStateException.
                    SwingUtilities.invokeLater(this);
                }
                fireActionEvent();
            } catch (NumberFormatException ex) {
                if (!lenient) {
                    SwingUtilities.invokeLater(this);
                }
            }
        }  
        
        public void run() 
        {
            // setText fires remove and insert events again. The text now equals lastValue, so
            // update schedules nothing more and the cycle stops.
            input.setText(String.valueOf( lastValue ));
        }
    }

    public NumericComboBox(ComboBoxModel model)  {
        super(model);
        setEditable(true);
        new InputHandler();
    }

    /**
     * Returns 0 for null or unparsable input. Integers are unboxed, and anything else is parsed
     * from its toString.
     */
    private static int toInt(Object size) {
        try {
            if (size == null)                return 0;
            if (size instanceof Integer)  return ((Integer) size).intValue();
            return Integer.parseInt(size.toString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public Dimension getPreferredSize() { 
        int height = super.getPreferredSize().height;
        return new Dimension(3 * height, height);
    }

    /**
     * Maximum equals preferred, so box layouts never widen the combo.
     */
    public Dimension getMaximumSize() { 
        int height = super.getPreferredSize().height;
        return new Dimension(3 * height, height);
    }

    
  
    /**
     * Takes effect at the next edit; the current text is not rechecked.
     */
    public void setValidRange(int min, int max) 
    {
        this.min = min;
        this.max = max;
    }


    public int getValue() 
    {
        return toInt(getSelectedItem());
    }


}
