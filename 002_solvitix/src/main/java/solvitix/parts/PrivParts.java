/*
 * Inserts privilege checks for privileges chosen in a categorized selection frame over the "privs"
 * category. toString loads the privilege by its pool id and builds a $user.hasPriv call from its
 * "code" attribute, or returns null if the lookup fails.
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

public class PrivParts extends PartInsertionModule {

  public PrivParts(Session context, TextInsertable targetEditor, boolean readOnly) {
    super(context, targetEditor, readOnly);
    putValue(Action.NAME, Language.getText("objects.insert-part.priv-title"));
    putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.priv-description"));
    putValue(Action.SMALL_ICON, ResourceManager.getIcon("cool/key.png"));
    putValue("MenuItemIcon", ResourceManager.getIcon("cool/key.png"));
  }

  protected String toString(Object value) {
    try {
      SimplePool.Id id = (SimplePool.Id) value;
      OmeaObject priv = context.palio().context().get(id);
      // A privilege with code "admin" gives $user.hasPriv("admin", (Long)null); the cast gives the
      // null second argument the static type Long.
      return "$user.hasPriv(\"" + priv.getAttribute("code") + "\", (Long)null)";
    } catch (OmeaException e) {
      return null;
    }
  }

  protected void prepareWindow(Window window) {
    ((SelectionFrame) window).setSelectionDelegate(this);
  }

  protected Window createWindow() {
    // The read-only flag is passed to the frame, and "privs" names the category it lists.
    CategorizedSelectionFrame frame = new CategorizedSelectionFrame(context.palio(), "privs", readOnly);
    frame.setCloseOnOk(true);
    GUIUtils.toScreenCorner(frame, 2);
    return frame;
  }
}
