/*
 * Inserts function-call text into an editor. A SelectFunctionFrame lets the user pick a function,
 * and each pick reaches objectSelected in PartInsertionModule, which asks toString here for the
 * text. browseFunction lets callers jump straight to a function found by name and argument
 * expressions, reusing the same frame.
 */
package solvitix.parts;

import java.awt.Window;
import java.util.List;

import solvitix.modules.functions.FunctionInfo;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;
import palio.application.util.Messages;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

import torn.gui.GUIUtils;
import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

public class FunctionParts extends PartInsertionModule {

	public FunctionParts(Session context, TextInsertable targetEditor, boolean readOnly) {
		super("objects.insert-part.function-title", context, targetEditor, readOnly); // $NON-NLS-1$
		this.putValue(NAME, Language.getText("objects.insert-part.function-title")); // $NON-NLS-1$
		this.putValue(SHORT_DESCRIPTION, Language.getText("objects.insert-part.function-description")); // $NON-NLS-1$
		this.putValue(SMALL_ICON, ResourceManager.getIcon("small/function.png")); //$NON-NLS-1$
		this.putValue("MenuItemIcon", ResourceManager.getIcon("small/function.png")); //$NON-NLS-1$
	}

    @Override
    protected String toString(Object obj) {
        // Selections from this frame are expected to be FunctionInfo objects; the inserted text is
        // whatever textToInsert returns.
        return ((FunctionInfo)obj).textToInsert();
    }

    @Override
	protected Window createWindow() {
		// The delegate is set here at creation and again by prepareWindow before every showing.
		SelectFunctionFrame frame = new SelectFunctionFrame(context, readOnly);
		frame.setSelectionDelegate(this);
		GUIUtils.toScreenCorner(frame, 2);
		return frame;
	}

	@Override
	protected void prepareWindow(Window window) {
		((SelectionFrame)window).setSelectionDelegate(this);
	}

	public void browseFunction(String name, List<PalioModelExpression> args) {
		ModuleFunctionInfo info = null;
		// Lookup failures are all absorbed. Registry and general errors print a stack trace, while
		// OmeaException is silently ignored; either way info stays null.
		try {
			info = context.getModuleRegistry().getFunctionInfo(name, args);
		} catch (ModelClassRegistryException e) {
			e.printStackTrace();
		} catch (OmeaException ignore) { // ignore
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An unresolved name only shows a message with that name, and the selection window is not
		// opened.
		if(info == null) {
			Messages.showInfoMessage(null, Language.getText("functions.not-found") + " : " + name); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// showWindow creates the frame on first use, so window holds a SelectFunctionFrame by the
		// time of the cast.
		showWindow();
		SelectFunctionFrame f = (SelectFunctionFrame)window;
		f.setSelectedFunction(info);
	}

}
