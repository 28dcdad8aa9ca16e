/*
 * Converts RGBColor values to AWT colours, turning null into null; the class has no instances.
 */
package solvitix.gui;

import java.awt.Color;

import pl.com.obtalor.jpalio.util.gui.RGBColor;

/**
 * AWT colours of RGBColor values.
 */
public class RGBToColor {

    private RGBToColor() {
    }

    public static Color getColor(RGBColor color) {
        return color == null ? null : new Color(color.getRed(), color.getGreen(), color.getBlue());
    }
}
