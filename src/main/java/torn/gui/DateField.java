package torn.gui;

/**
 * A field for a date (year, month, day).
 */
public class DateField extends DateTextField {
    public DateField() {
        // The field gets the pattern's length plus one, 11, as its column count.
        super("yyyy-MM-dd");
    }
}
