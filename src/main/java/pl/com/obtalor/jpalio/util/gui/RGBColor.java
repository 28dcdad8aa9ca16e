/*
 * Immutable colour value, compared by its three components.
 */
package pl.com.obtalor.jpalio.util.gui;

/**
 * A colour as red, green and blue components (0-255), kept free of AWT.
 */
public final class RGBColor {

    public static final RGBColor BLACK = new RGBColor(0, 0, 0);
    public static final RGBColor BLUE = new RGBColor(0, 0, 255);

    private final int red;
    private final int green;
    private final int blue;

    public RGBColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RGBColor)) {
            return false;
        }
        RGBColor c = (RGBColor) o;
        return red == c.red && green == c.green && blue == c.blue;
    }

    @Override
    public int hashCode() {
        // Packs the components into one 24-bit number, e.g. red 1, green 2, blue 3 give 0x010203 =
        // 66051 and BLUE gives 255; within 0-255, distinct colours get distinct hashes.
        return (red << 16) | (green << 8) | blue;
    }
}
