/*
 * Shared Swing borders: one with no insets, empty borders of 2, 3, 4, 6 or 8 pixels on each side,
 * and a one-pixel black line.
 */
package palio.application.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Borders shared by the application's panes.
 */
public class SharedBorders {
	public static final Border empty = BorderFactory.createEmptyBorder();
	public static final Border empty2Pixels = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	public static final Border empty3Pixels = BorderFactory.createEmptyBorder(3, 3, 3, 3);
	public static final Border empty4Pixels = BorderFactory.createEmptyBorder(4, 4, 4, 4);
	public static final Border empty6Pixels = BorderFactory.createEmptyBorder(6, 6, 6, 6);
	public static final Border empty8Pixels = BorderFactory.createEmptyBorder(8, 8, 8, 8);
	public static final Border blackLine = BorderFactory.createLineBorder(Color.BLACK);
}
