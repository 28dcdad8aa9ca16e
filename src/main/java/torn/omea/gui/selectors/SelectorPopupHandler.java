package torn.omea.gui.selectors;

import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * What a selector does on a right click (the menu to show, none by default) and on a double
 * click (nothing by default) on an object; isNullAllowed tells whether a click on no object counts.
 */
public abstract class SelectorPopupHandler<O>
{
  public JPopupMenu createMenuForObject(O object, Selector<? extends O> selector, Point location)
  {
    return null;
  }

  public void performDoubleClick(O object)
  {
  }

  /**
   * Subclasses return true to be told of clicks on no object as null.
   */
  public boolean isNullAllowed()
  {
    return false;
  }
}
