package torn.gui.input;

/**
 * Checks the entered input when the user accepts it; false keeps the dialog open.
 */
public interface InputValidator {
    /**
     * Called with the element whose value is to be checked; true accepts it.
     */
    boolean validate(InputElement element);
}
