package torn.gui;

/**
 * A field for a time of day.
 */
public class TimeField extends DateTextField {
    public TimeField() {
        super("HH:mm:ss");
    }
}
