/*
 * Lets the user insert a module function's text into the target editor by picking it in a
 * SelectFunctionFrame. The constructor labels the action with localized texts and a function icon.
 * createWindow builds the frame, and toString turns the FunctionInfo the frame selects into the
 * text to insert. browseFunction opens the same window with a named function already selected, or
 * shows an info message when no function has that name.
 */
package solvitix.parts;

import java.awt.Window;

import javax.swing.Action;

import solvitix.modules.functions.FunctionInfo;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;

import torn.gui.GUIUtils;
import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

public class FunctionParts extends PartInsertionModule {

  public FunctionParts(Session context, TextInsertable targetEditor, boolean readOnly) {
    super(context, targetEditor, readOnly);
    putValue(Action.NAME, Language.getText("objects.insert-part.function-title"));
    putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.function-description"));
    putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/function.png"));
    putValue("MenuItemIcon", ResourceManager.getIcon("small/function.png"));
  }

  protected String toString(Object value) {
    // The frame's selectFunction only passes FunctionInfo nodes, so this cast holds for values
    // coming from it.
    return ((FunctionInfo) value).textToInsert();
  }

  protected Window createWindow() {
    SelectFunctionFrame frame = new SelectFunctionFrame(context, readOnly);
    // The delegate is set here and again in prepareWindow, so a frame that is reused still reports
    // to this module.
    frame.setSelectionDelegate(this);
    GUIUtils.toScreenCorner(frame, 2);
    return frame;
  }

  protected void prepareWindow(Window window) {
    ((SelectFunctionFrame) window).setSelectionDelegate(this);
  }

  public void browseFunction(String name) {
    PalioModuleFunctionInfo function = null;
    try {
      // An OmeaException leaves function null, so a registry failure produces the same "not found"
      // message as an unknown name.
      function = context.getModuleRegistry().getFunctionInfo(name);
    } catch (OmeaException e) {
      // exceptions are of no interest to us
    }

    if (function == null)
      Messages.showInfoMessage(null, Language.getText("functions.not-found") + " : " + name);
    else {
      // The frame is read from the inherited window field after showWindow, so that field must
      // hold a SelectFunctionFrame at this point.
      showWindow();
      SelectFunctionFrame frame = (SelectFunctionFrame) window;
      frame.setSelectedFunction(function);
    }
  }
}
