package torn.gui.input;

import java.awt.Component;

/**
 * A value the user enters in an input dialog, with the component to enter it in.
 */
public abstract class InputElement {
    /**
     * Read once, when OK is pressed and the validator agrees.
     */
    public abstract Object getValue();

    public abstract void setValue(Object value);

    public abstract Component getComponent();

    /** Gives the input focus to the component. */
    public abstract void focus();
}
