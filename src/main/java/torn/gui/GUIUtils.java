/*
 * Collects static helpers that keep no state of their own: layouts for panels and boxes, placing
 * windows, expanding and collapsing JTrees, searching a ListModel, key bindings, and buttons, bars
 * and menus built by GUICreator. Each helper builds or changes only the component it is given.
 * Implementing SwingConstants lets the alignment and corner helpers use TOP, LEFT, NORTH_EAST and
 * the other constants without a prefix.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import palio.application.util.GUICreator;

/**
 * Static helpers for building and placing Swing components. The button, menu and bar builders
 * are those of GUICreator: data arrays hold Actions, components and "-" for a separator.
 */
public class GUIUtils implements SwingConstants {
    /**
     * One shared instance, so anything added to or selected in it is seen by every combo box using
     * it.
     */
    public static final ComboBoxModel emptyComboBoxModel = new DefaultComboBoxModel();

    // panels and boxes

    public static JPanel createVerticalPanel() {
        // BoxLayout needs the panel it lays out, so the panel is made first and the layout is set
        // after.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        return panel;
    }

    public static JPanel createHorizontalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        return panel;
    }

    /** A box along the axis (BoxLayout.X_AXIS or Y_AXIS) with gap pixels between the components. */
    public static Box createBox(int axis, int gap, Component[] components) {
        // Any axis value other than X_AXIS gives a vertical box.
        Box box = axis == BoxLayout.X_AXIS ? Box.createHorizontalBox() : Box.createVerticalBox();
        for (int i = 0; i < components.length; i++) {
            // Struts go only between components: three components with gap 5 get two 5-pixel
            // struts, and a gap of zero or less adds none.
            if (i > 0 && gap > 0)
                box.add(axis == BoxLayout.X_AXIS ? Box.createHorizontalStrut(gap) : Box.createVerticalStrut(gap));
            box.add(components[i]);
        }
        return box;
    }

    /**
     * As createBox, the components aligned across the axis: CENTER, or TOP/BOTTOM in a horizontal
     * box, LEFT/RIGHT in a vertical one.
     */
    public static Box createBox(int axis, int gap, int align, Component[] components) {
        // TOP and LEFT map to 0, BOTTOM and RIGHT to 1, and anything else to 0.5. Only the
        // cross-axis alignment is set, and components that are not JComponents keep theirs.
        float alignment = align == TOP || align == LEFT ? 0f : align == BOTTOM || align == RIGHT ? 1f : 0.5f;
        for (Component c : components)
            if (c instanceof JComponent) {
                if (axis == BoxLayout.X_AXIS)
                    ((JComponent) c).setAlignmentY(alignment);
                else
                    ((JComponent) c).setAlignmentX(alignment);
            }
        return createBox(axis, gap, components);
    }

    public static JPanel center(Component component) {
        // GridBagLayout with default constraints keeps a lone component at its preferred size in
        // the middle of the panel.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(component);
        return panel;
    }

    public static Box centerHorizontally(Component component) {
        Box box = Box.createHorizontalBox();
        // Equal glue on both sides pushes the component to the middle of the spare width.
        box.add(Box.createHorizontalGlue());
        box.add(component);
        box.add(Box.createHorizontalGlue());
        return box;
    }

    /** Puts the component at a side of a panel: TOP, LEFT, BOTTOM or RIGHT; else in the centre. */
    public static JPanel align(Component component, int side) {
        JPanel panel = new JPanel(new BorderLayout());
        // Any other side value, CENTER included, fills the centre region.
        panel.add(component, side == TOP ? BorderLayout.NORTH : side == BOTTOM ? BorderLayout.SOUTH
                : side == LEFT ? BorderLayout.WEST : side == RIGHT ? BorderLayout.EAST : BorderLayout.CENTER);
        return panel;
    }

    public static JComponent borderComponent(Component component, Border border) {
        JPanel panel = new JPanel(new BorderLayout());
        // The border sits on the wrapping panel, so the component keeps its own border.
        panel.setBorder(border);
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }

    public static JComponent borderComponent(Component component, int top, int left, int bottom, int right) {
        return borderComponent(component, new EmptyBorder(top, left, bottom, right));
    }

    // windows

    public static void centerOnScreen(Window window) {
        // A null component centres the window on the screen.
        window.setLocationRelativeTo(null);
    }

    public static void centerOn(Window window, Component component) {
        window.setLocationRelativeTo(component);
    }

    /** Moves the window to a corner of the screen: NORTH_EAST, SOUTH_EAST, SOUTH_WEST or NORTH_WEST. */
    public static void toScreenCorner(Window window, int corner) {
        // The maximum window bounds leave out taskbars and docks, so the window is not placed
        // under them.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        boolean east = corner == NORTH_EAST || corner == SOUTH_EAST;
        boolean south = corner == SOUTH_EAST || corner == SOUTH_WEST;
        // Uses the window's current size, so it must already be sized, e.g. by pack. A 400-wide
        // window on a 1920-wide area at x 0 goes to x 1520 for an east corner.
        window.setLocation(east ? screen.x + screen.width - window.getWidth() : screen.x,
                           south ? screen.y + screen.height - window.getHeight() : screen.y);
    }

    public static void maximize(Frame frame) {
        frame.setExtendedState(Frame.MAXIMIZED_BOTH);
    }

    // trees

    public static void expandAll(JTree tree) {
        // getRowCount is read on each pass and grows as rows expand, so rows revealed by an
        // expansion are visited too and the whole tree opens.
        for (int row = 0; row < tree.getRowCount(); row++)
            tree.expandRow(row);
    }

    /** Collapses the path and every path below it. */
    public static void collapseAll(JTree tree, TreePath path) {
        // Children are collapsed before their parent, so each descendant is recorded as collapsed
        // and stays so when the path is expanded again.
        Object node = path.getLastPathComponent();
        for (int i = 0; i < tree.getModel().getChildCount(node); i++)
            collapseAll(tree, path.pathByAddingChild(tree.getModel().getChild(node, i)));
        tree.collapsePath(path);
    }

    /** Expands the whole tree now and again after each change of its model. */
    public static void keepTreeExpanded(final JTree tree) {
        // Expands for the current content now. Each later expansion is deferred with invokeLater,
        // so it runs after the tree has handled the model event and updated its rows.
        expandAll(tree);
        final Runnable expand = new Runnable() {
            public void run() {
                expandAll(tree);
            }
        };
        tree.getModel().addTreeModelListener(new TreeModelListener() {
            // Changed and removed nodes reveal no new rows, so only insertions and structure
            // changes trigger a new expansion.
            public void treeNodesChanged(TreeModelEvent e) {}

            public void treeNodesInserted(TreeModelEvent e) {
                SwingUtilities.invokeLater(expand);
            }

            public void treeNodesRemoved(TreeModelEvent e) {}

            public void treeStructureChanged(TreeModelEvent e) {
                SwingUtilities.invokeLater(expand);
            }
        });
    }

    // models

    public static boolean contains(ListModel model, Object element) {
        // Compares with equals, treats two nulls as equal, and stops at the first match.
        for (int i = 0; i < model.getSize(); i++)
            if (element == null ? model.getElementAt(i) == null : element.equals(model.getElementAt(i)))
                return true;
        return false;
    }

    // key bindings

    public static void addKeyBinding(JComponent component, Action action, KeyStroke key, int condition) {
        // The action serves as its own ActionMap key, so the input map entry and the action map
        // entry always match.
        component.getInputMap(condition).put(key, action);
        component.getActionMap().put(action, action);
    }

    /** Takes the key from the component's own bindings, so it reaches the ancestors' bindings. */
    public static void blockKeyBinding(JComponent component, KeyStroke key, int condition) {
        component.getInputMap(condition).put(key, "none");
    }

    // buttons, bars and menus

    public static JButton createButton(String text) {
        // These builders pass straight through to GUICreator, which decides the look; the data
        // arrays follow its conventions.
        return GUICreator.createButton(text);
    }

    public static JButton createButton(String text, Icon icon) {
        return GUICreator.createButton(text, icon);
    }

    public static JButton createButton(Action action) {
        return GUICreator.createButton(action);
    }

    public static JButton createToolBarButton(Action action) {
        return GUICreator.createToolBarButton(action);
    }

    public static ButtonPane createButtonBar(int orientation, int align, boolean showText, Insets margin, Object[] data) {
        return GUICreator.createButtonBar(orientation, align, showText, margin, data);
    }

    public static ButtonPane createButtonBar(boolean showText, Object[] data) {
        return GUICreator.createButtonBar(showText, data);
    }

    public static JPanel createButtonPanel(int orientation, int align, int gap) {
        return GUICreator.createButtonPanel(orientation, align, gap);
    }

    public static JMenu createMenu(String title, Object[] data) {
        return GUICreator.createMenu(title, data);
    }

    public static JMenuBar createMenuBar(Object[] data) {
        return GUICreator.createMenuBar(data);
    }

    public static JPopupMenu createPopupMenu(Object[] data) {
        return GUICreator.createPopupMenu(data);
    }

    public static JMenuItem createMenuItem(Action action) {
        return GUICreator.createMenuItem(action);
    }
}
