/*
 * Limits a component's focus traversal keys to Tab for moving forward and Shift+Tab for moving
 * backward, replacing any key sets the component had before.
 */
package solvitix.editor.features.i18n;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.KeyStroke;

public class TransferFocus {
	public static void patch(Component c) {
		// Each direction gets its own one-element set, since the two directions take separate key
		// sets.
		Set<KeyStroke> strokes = new HashSet<KeyStroke>(Arrays.asList(KeyStroke.getKeyStroke("pressed TAB")));
		c.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, strokes);

		strokes = new HashSet<KeyStroke>(Arrays.asList(KeyStroke.getKeyStroke("shift pressed TAB")));
		c.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, strokes);
	}

}
