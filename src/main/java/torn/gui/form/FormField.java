package torn.gui.form;

/**
 * A field of a form, as its validators see it.
 */
public interface FormField {
    String getLabel();

    Object getValue();
}
