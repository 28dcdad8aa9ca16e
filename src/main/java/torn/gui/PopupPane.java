package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * Shows a component in a popup at a point of the screen, for the invoker component; it goes when
 * the user clicks elsewhere or presses Escape, or on hide.
 */
public class PopupPane {
    private final Component invoker;
    private final Component content;
    private final JPopupMenu popup = new JPopupMenu();

    public PopupPane(Component invoker, Component content) {
        this.invoker = invoker;
        this.content = content;
        popup.setLayout(new BorderLayout());
        popup.add(content, BorderLayout.CENTER);
    }

    public void show(Point screenLocation) {
        show(screenLocation.x, screenLocation.y);
    }

    public void show(int screenX, int screenY) {
        Point origin = invoker.getLocationOnScreen();
        popup.show(invoker, screenX - origin.x, screenY - origin.y);
        content.requestFocusInWindow();
    }

    public void hide() {
        popup.setVisible(false);
    }
}
