/*
 * Inserts page links chosen from a categorized selection frame over the "pages" category. toString
 * loads the selected page by its pool id and wraps its "code" attribute in a $page.url(...) call.
 */
package solvitix.parts;

import java.awt.Window;

import javax.swing.Action;

import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

/**
 * {@code InsertionModule} for pages.
 *
 */
public class PageParts extends PartInsertionModule {

  /**
   * Constructor.
   *
   * @param context session context
   * @param targetEditor editable target for text
   * @param readOnly {@code true} if read-only
   */
  public PageParts(Session context, TextInsertable targetEditor, boolean readOnly) {
    // Texts and icons are stored as action values, and "MenuItemIcon" repeats the small icon under
    // a separate key.
    super(context, targetEditor, readOnly);
    putValue(Action.NAME, Language.getText("objects.insert-part.page-title"));
    putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.page-description"));
    putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/document.png"));
    putValue("MenuItemIcon", ResourceManager.getIcon("small/document.png"));
  }

  /**
   * {@inheritDoc}
   */
  protected String toString(Object value) {
    try {
      SimplePool.Id id = (SimplePool.Id) value;
      OmeaObject page = context.palio().context().get(id);
      // A page with code "home" gives $page.url("home"); the code is inserted between the quotes
      // as it is.
      return "$page.url(\"" + page.getAttribute("code") + "\")";
    } catch (OmeaException e) {
      // A failed lookup yields null instead of text.
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  protected void prepareWindow(Window window) {
    ((SelectionFrame) window).setSelectionDelegate(this);
  }

  /**
   * {@inheritDoc}
   */
  protected Window createWindow() {
    // The read-only flag is passed on to the frame.
    CategorizedSelectionFrame frame = new CategorizedSelectionFrame(context.palio(), "pages", readOnly);
    // The frame closes after OK, so picking a page ends the selection.
    frame.setCloseOnOk(true);
    GUIUtils.toScreenCorner(frame, 2);
    return frame;
  }
}
