/*
 * Stores ints in an array that starts with 16 slots and doubles when full (16, 32, 64); clear only
 * resets the count, and toArray copies the first size values.
 */
package torn.util;

import java.util.Arrays;

/**
 * A growing list of ints.
 */
public class IntList {
    private int[] values = new int[16];
    private int size;

    public void add(int value) {
        if (size == values.length)
            values = Arrays.copyOf(values, size * 2);
        values[size++] = value;
    }

    public void clear() {
        size = 0;
    }

    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
