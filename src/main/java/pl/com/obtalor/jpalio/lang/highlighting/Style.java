/*
 * Defines highlight styles, each with a negative priority from -1 down to -5.
 */
package pl.com.obtalor.jpalio.lang.highlighting;

public enum Style {
    ERROR_IN_CODE(-1),
    NOT_EXISTS(-2),
    INVALID(-3),
    DEPRECATED(-4),
    DEFAULT(-5);

    private final int priority;

    Style(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Starts from 0 and takes the minimum over every constant, which gives -5 here.
     */
    public static int getLowestStyleValue() {
        int lowestValue = 0;
        for (var style : values()) {
            lowestValue = Math.min(lowestValue, style.priority);
        }
        return lowestValue;
    }


}
