package solvitix.gui;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * The glass pane of a frame, installed on it when created.
 */
public class GlassPaneMessanger extends JComponent {

    public GlassPaneMessanger(JFrame frame) {
        // Installed at construction, which replaces the frame's previous glass pane at once.
        frame.setGlassPane(this);
    }
}
