/*
 * Shows a window in which the user picks one global from a selection pane made by the session,
 * then passes the loaded object to the inherited select() and closes. The constructor places the
 * selector above a button bar. The select button calls selectGlobal() by name through its action,
 * and the close button only closes the window. selectGlobal() reads the selector's current id,
 * loads the object through the session context, and shows an error instead of selecting if the
 * load fails.
 */
package solvitix.parts;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.Borders;
import palio.application.gui.SelectionFrame;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;

public class SelectGlobalFrame extends SelectionFrame
{
	/**
	 * Set once in the constructor; selectGlobal() reads its current selection.
	 */
	Selector globalSelector;

	private Session context;

	public SelectGlobalFrame(Session context, String title, boolean justSelection)
	{
		super(title, justSelection);
		this.context = context;

		globalSelector = context.palio().globals.createSelectionPane(false);

		setContentPane(Swing.borderVertical(0,
											null,
											globalSelector.getPane_2(),
											createButtonBar()));
		// Fixed starting size of 600 by 400 pixels.
		setSize(new Dimension(600, 400));
		validate();
	}

	// Invokes selectGlobal() by name when triggered
	private Action action_selectGlobal = new GenericAction
		(Language.getText("globals.select-global"),
		 new Property("SmallIcon", ResourceManager.getIcon("basic/ok.gif")),
		 new MethodInvocation(this, "selectGlobal")
		 );

	public void selectGlobal()
	{
		OmeaObjectId globalId = (OmeaObjectId) globalSelector.getSelectedItem();
		// With nothing selected the window stays open and nothing is passed on.
		if (globalId == null)
		{
			return;
		}

		OmeaObject global;
		try
		{
			global = context.palio().context().get(globalId);
		}
		catch (OmeaException e)
		{
			// The error is shown and the window stays open, so select() is never reached with a
			// failed lookup.
			Messages.showErrorMessage(e);
			return;
		}
		// select() runs before close(), so the object is handed over while the window is still
		// open.
		select(global);
		close();
	}

	@Override
	protected JButton createCloseButton()
	{
		JButton button = createButton(CommonsLanguage.getText("generics.close"),
									  ResourceManager.getIcon("basic/cancel.gif"));

		button.addActionListener
			(new ActionListener()
			 {				public void actionPerformed(ActionEvent event)
				 {
					 close();
				 }
			 });

		return button;
	}

	private static JButton createButton(String text, Icon icon)
	{
		JButton button = GUIUtils.createButton(text, icon);
		// Centres the text horizontally and puts it below the icon.
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		return button;
	}

	private Component createButtonBar()
	{
		// action_selectGlobal is a field initializer, so it is already set when the constructor
		// body calls this method.
		ButtonPane buttonBar = GUIUtils.createButtonBar
			(true,
			 new Object[]
			{
				action_selectGlobal,
				createCloseButton()
			});
		buttonBar.setAllButtonsHaveEqualSize(true);
		buttonBar.setBorder(Borders.empty6Pixels);
		return buttonBar;
	}

}
