/*
 * Inserts reads of global parameters chosen in a SelectGlobalFrame. toString builds a
 * $global.get(...) call from the selected object's pool-id key.
 */
package solvitix.parts;

import java.awt.Window;

import javax.swing.Action;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;

public class ParamParts extends PartInsertionModule {
  public ParamParts(Session context, TextInsertable targetEditor, boolean readOnly) {
    super(context, targetEditor, readOnly);
    putValue(Action.NAME, Language.getText("objects.insert-part.param-title"));
    putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.param-description"));
    putValue(Action.SMALL_ICON, ResourceManager.getIcon("cool/parameters.png"));
    putValue("MenuItemIcon", ResourceManager.getIcon("cool/parameters.png"));
  }

  protected String toString(Object value) {
    // Unlike the other part modules, the value here is an OmeaObject, not an id, so no context
    // lookup or OmeaException handling is needed; a key "lang" gives $global.get("lang").
    return "$global.get(\"" + (((SimplePool.Id) ((OmeaObject) value).getId()).getKey()) + "\")";
  }

  protected void prepareWindow(Window window) {
    ((SelectionFrame) window).setSelectionDelegate(this);
  }

  protected Window createWindow() {
    // The window title is the localized "globals.select" text.
    SelectGlobalFrame frame = new SelectGlobalFrame(context, Language.getText("globals.select"), true);
    GUIUtils.toScreenCorner(frame, 2);
    return frame;
  }
}
