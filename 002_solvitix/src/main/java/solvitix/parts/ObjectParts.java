/*
 * Inserts references to objects chosen in a categorized selection frame over the "objects"
 * category. toString resolves the selected pool id to its object through the Palio context and
 * prefixes its "code" attribute with "$*". If the lookup fails, toString returns null.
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

public class ObjectParts extends PartInsertionModule {

  public ObjectParts(Session context, TextInsertable targetEditor, boolean readOnly) {
    super(context, targetEditor, readOnly);
    putValue(Action.NAME, Language.getText("objects.insert-part.object-title"));
    putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.object-description"));
    putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/objects.png"));
    putValue("MenuItemIcon", ResourceManager.getIcon("small/objects.png"));
  }

  protected String toString(Object value) {
    try {
      SimplePool.Id id = (SimplePool.Id) value;
      OmeaObject object = context.palio().context().get(id);
      // An object with code "header" becomes "$*header".
      return "$*" + object.getAttribute("code");
    } catch (OmeaException e) {
      return null;
    }
  }

  /**
   * The frame from createWindow gets this module as its selection delegate only here.
   */
  protected void prepareWindow(Window window) {
    ((SelectionFrame) window).setSelectionDelegate(this);
  }

  protected Window createWindow() {
    CategorizedSelectionFrame frame = new CategorizedSelectionFrame(context.palio(), "objects", readOnly);
    // The frame closes after OK, so one choice ends the selection.
    frame.setCloseOnOk(true);
    GUIUtils.toScreenCorner(frame, 2);
    return frame;
  }
}
