package torn.util;

/**
 * The numbers from a minimum to a maximum, both included.
 */
public class NumberRange {
    private final Number minimum;
    private final Number maximum;

    /**
     * Values are stored as given; the order of minimum and maximum is not checked.
     */
    public NumberRange(Number minimum, Number maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public Number getMinimum() {
        return minimum;
    }

    public Number getMaximum() {
        return maximum;
    }
}
