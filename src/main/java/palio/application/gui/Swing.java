/*
 * Holds static helpers that wrap components in scroll panes, borders, BorderLayout panels, split
 * panes, boxes and tool bars. Each helper returns the container it built, so calls can be nested
 * into one expression. No helper keeps any state between calls.
 */
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import palio.application.util.GUICreator;

import torn.gui.GUIUtils;

public class Swing
{

  /**
   * The preferred size goes on the scroll pane, not on the wrapped component, so the viewport size
   * is fixed while the content can be larger and scroll.
   */
  public static JScrollPane scrollable(Component component, int sizeX, int sizeY)
  {
    final JScrollPane pane = new JScrollPane(component);
    pane.setPreferredSize(new Dimension(sizeX, sizeY));
    return pane;
  }
  
  /**
   * A component without a border gets this one directly and is itself returned. If it already has
   * a border, GUIUtils.borderComponent is used instead, so the caller may get back a different
   * object than the one passed in.
   */
  public static JComponent border(JComponent component, Border border) {
    if (component.getBorder() == null) {
      component.setBorder(border);
      return component;
    }

    return GUIUtils.borderComponent(component, border);
  }
  
  /**
   * Null slots are skipped. The gap is used both between rows and between columns of the
   * BorderLayout.
   */
  public static JPanel borderVertical(int gap, Component top, Component center, Component bottom) {
    final JPanel panel = new JPanel(new BorderLayout(gap, gap));

    if (top != null)
      panel.add(top, BorderLayout.NORTH);
    if (center != null)
      panel.add(center, BorderLayout.CENTER);
    if (bottom != null)
      panel.add(bottom, BorderLayout.SOUTH);

    return panel;
  }

  /**
   * This is the left-to-right counterpart of borderVertical: left goes to WEST and right goes to
   * EAST, and null slots are skipped.
   */
  public static JPanel borderHorizontal(int gap, Component left, Component center, Component right)
  {
    final JPanel panel = new JPanel(new BorderLayout(gap, gap));

    if (left != null)
      panel.add(left, BorderLayout.WEST);
    if (center != null)
      panel.add(center, BorderLayout.CENTER);
    if (right != null)
      panel.add(right, BorderLayout.EAST);

    return panel;
  }

  /**
   * The true argument turns on continuous layout, so both children are redrawn while the divider
   * is dragged.
   */
  public static JSplitPane splitHorizontal(Component first, Component second)
  {
    return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, first, second);
  }
  
  /**
   * Replaces any existing border with an empty one and leaves borderless components untouched. The
   * generic return type keeps the caller's type for chaining.
   */
  public static <C extends JComponent> C noBorder(C component) {
    if (component.getBorder() != null)
      component.setBorder(BorderFactory.createEmptyBorder());

    return component;
  }

  public static JSplitPane splitVertical(Component first, Component second)
  {
    return new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, first, second);
  }
  
  /**
   * Components are added in argument order; calling it with no arguments gives an empty box.
   */
  public static JComponent boxHorizontal(Component... components)
  {
    Box box = Box.createHorizontalBox();

    for (Component component: components)
      box.add(component);

    return box;
  }
    
  public static JComponent boxVertical(Component... components)
  { 
    Box box = Box.createVerticalBox();
    
    for (Component component: components)
      box.add(component);
    
    return box;
  }
  
  /**
   * GUICreator builds the bar from the content, and the bar is then made non-floating with no
   * painted border.
   */
  public static JToolBar toolBar(boolean separateFirstComponent, Object... content)
  {
    final JToolBar bar = GUICreator.createToolBar(separateFirstComponent, content);
    bar.setBorderPainted(false);
    bar.setFloatable(false);
    return bar;
  }

}
