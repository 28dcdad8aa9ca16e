package torn.gui;

/**
 * A field for a date and time.
 */
public class TimestampField extends DateTextField {
    public TimestampField() {
        super("yyyy-MM-dd HH:mm:ss");
    }
}
