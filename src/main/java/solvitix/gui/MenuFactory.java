/*
 * Static helpers that decorate a Selector with toolbars or button bars. Each builds a new
 * BorderLayout panel around the selector's existing pane and returns what
 * ComponentFactory.replaceSelectorPane gives back for it. Two small Swing helpers add a popup
 * separator and tie radio buttons into one group.
 */
package solvitix.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;

import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.SlidePane;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.selectors.Selector;

public class MenuFactory {

 /**
  * Puts the given component in the north slot above the selector's pane; only appendSmallTopMenu
  * uses it.
  */
 private static <E> Selector<E> appendTopComponent(Selector<E> selector, Component toolBar) {
   JPanel pane = new JPanel(new BorderLayout());
   pane.add(toolBar, BorderLayout.NORTH);
   pane.add(selector.getPane(), BorderLayout.CENTER);
   
   return ComponentFactory.replaceSelectorPane(selector, pane);
 }

  
  public static <E> Selector<E> appendSmallTopMenu(Selector<E> selector, String name, Object[] actions1, Object[] actions2) {
    JPanel menu = new JPanel(new BorderLayout());
    // Either action array may be null, which leaves that side of the strip empty while the label
    // keeps the centre.
    if (actions1 != null) menu.add(Swing.toolBar(false, actions1), BorderLayout.WEST);
    JLabel label = new JLabel(name);
    label.setHorizontalAlignment(JLabel.CENTER);
    menu.add(label, BorderLayout.CENTER);
    if (actions2 != null) menu.add(Swing.toolBar(false, actions2), BorderLayout.EAST);
    // In the north slot BorderLayout stretches the width, so only the 26-pixel height takes
    // effect.
    menu.setPreferredSize(new Dimension(26, 26));
    return appendTopComponent(selector, menu);
  }
  
  public static <E> Selector<E> appendSmallTopMenuAndBigBottomMenu(Selector<E> selector, Object[] actions1, Object[] actions2, Object[] actions3) {
    Insets emptyMargin = new Insets(0, 0, 0, 0);
    // Both top bars are left-aligned with no margins; they sit at the west and east ends with glue
    // between them.
    ButtonPane menu1 = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, SwingConstants.LEFT, false, emptyMargin, actions1);
    ButtonPane menu2 = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, SwingConstants.LEFT, false, emptyMargin, actions2);
    
    JPanel topMenu = new JPanel(new BorderLayout());
    topMenu.setBorder(SharedBorders.empty2Pixels);
    topMenu.add(menu1, BorderLayout.WEST);
    topMenu.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
    topMenu.add(menu2, BorderLayout.EAST);
    
    // The bottom bar centres its buttons, gives each a 2/8/2/8 margin and makes them all the same
    // size, at least 60 pixels wide.
    ButtonPane bottomMenu = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, SwingConstants.CENTER, true, new Insets(2, 8, 2, 8), actions3);
    bottomMenu.setBorder(SharedBorders.empty6Pixels);
    bottomMenu.setAllButtonsHaveEqualSize(true);
    bottomMenu.setMinimumButtonWidth(60);
    
    JPanel pane = new JPanel(new BorderLayout());
    pane.add(selector.getPane(), BorderLayout.CENTER);
    pane.add(topMenu, BorderLayout.NORTH);
    pane.add(new SlidePane(bottomMenu), BorderLayout.SOUTH);
    
    return ComponentFactory.replaceSelectorPane(selector, pane);
  }
  
  public static <E> Selector<E> appendBigBottomMenu(Selector<E> selector, Object[] actions) {
    ButtonPane menu = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, SwingConstants.CENTER, true, new Insets(2, 8, 2, 8), actions);
    menu.setBorder(SharedBorders.empty6Pixels);
    menu.setAllButtonsHaveEqualSize(true);
    menu.setMinimumButtonWidth(60);
    
    JPanel pane = new JPanel(new BorderLayout());
    pane.add(selector.getPane(), BorderLayout.CENTER);
    pane.add(new SlidePane(menu), BorderLayout.SOUTH);
    
    return ComponentFactory.replaceSelectorPane(selector, pane);
  }

  public static JPopupMenu addSeparatorIfNone(JPopupMenu popup) {
    int elements = popup.getComponentCount();
    // An empty popup gets no separator, and a popup already ending in a separator gets no second
    // one; for example, two items followed by a separator stay at three components.
    if (elements > 0) {
      if ( !(popup.getComponent(elements - 1) instanceof JSeparator) )
        popup.addSeparator();
    }
    
    return popup;
  }

  public static void createRadioGroup(JRadioButton... buttons) {
    // The group is not returned; ButtonGroup.add registers the group on each button's model, which
    // keeps the buttons mutually exclusive, and with no buttons nothing changes.
    ButtonGroup group = new ButtonGroup();
    for (JRadioButton button : buttons) {
      group.add(button);
    }
  }

}
