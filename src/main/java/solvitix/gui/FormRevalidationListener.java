package solvitix.gui;

/**
 * Told the result of an ActionPane's validateFields (null when valid) each time it revalidates.
 */
public interface FormRevalidationListener {
    /**
     * The form argument identifies which ActionPane revalidated, so one listener can serve several
     * forms.
     */
    void formRevalidated(ActionPane form, Object validated);
}
