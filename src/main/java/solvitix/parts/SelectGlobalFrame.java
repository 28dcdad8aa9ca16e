/*
 * Shows the globals of the session's Palio instance in a selector pane, with a bar of two buttons
 * below it. The select button's action runs selectGlobal by name, which turns the chosen id into
 * an object through the Palio context, passes it to select and closes the window. If that lookup
 * fails, the error is shown and the window stays open. The close button only closes. The
 * constructor sets the selector and the session, and selectGlobal reads both.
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

import palio.application.gui.SelectionFrame;
import palio.application.gui.SharedBorders;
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
/*==========================================================================================*/
	/**
	 *	Creates a frame for selecting a global of the session's Palio instance.
	 */
	public SelectGlobalFrame(Session context, String name, boolean justSelection) 
	{
		super(name, justSelection);
		this.context = context;
		globalSelector = context.palio().globals.createSelectionPane(false);

		// The bar can be built here because action_selectGlobal is a field initializer, which runs
		// after the super call and before this line.
		Component buttons = createButtonBar();
		// The selector pane sits above the button bar, with no gap between them.
		setContentPane(Swing.borderVertical(0, null, globalSelector.getPane(), buttons));
		setSize(new Dimension(600, 400));
		validate();
	}
/*==========================================================================================*/
	private Action action_selectGlobal = 
		new GenericAction
		(	Language.getText("globals.select-global"),
			new Property("SmallIcon", ResourceManager.getIcon("basic/ok.png")),
			new MethodInvocation(this, "selectGlobal")
		);
/*==========================================================================================*/
	/**
	 *	Invoked by name from action_selectGlobal; selects the chosen global and closes the frame.
	 */
	public void selectGlobal()
	{
		// The cast expects the selector's items to be OmeaObjectIds, and it yields null when
		// nothing is chosen.
		OmeaObjectId globalId = (OmeaObjectId)globalSelector.getSelectedItem();

		if(globalId == null)
		{
			// With no selection the click does nothing and the frame stays open.
			return;
		}

        OmeaObject globalObject = null;
		try
		{
			globalObject = context.palio().context().get(globalId);
		}
		catch(OmeaException e)
		{
			// A lookup failure is reported and the method returns before select or close, so the
			// user can pick again.
			Messages.showErrorMessage(e);
			return;
		}

		select(globalObject);
		close();
	}
/*==========================================================================================*/
	Selector globalSelector;
	private Session context;
/*==========================================================================================*/
	@Override
	protected JButton createCloseButton()
	{
		// Overrides the superclass button, so clicking it closes the frame without calling select.
		JButton closeButton = 
			createButton(CommonsLanguage.getText("generics.close"), 
                         ResourceManager.getIcon("basic/cancel.png"));
        closeButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent event) 
            {
                close();
            }
        });
		return closeButton;
	}
/*==========================================================================================*/
	private static JButton createButton(String label, Icon icon)
	{
		JButton button = GUIUtils.createButton(label, icon);
		// These settings place the label centred beneath the icon.
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		return button;
	}
/*==========================================================================================*/
	private Component createButtonBar()
	{
		ButtonPane barPanel = null;
		barPanel =
			GUIUtils.createButtonBar
			(	true,
				new Object[]
				{
					action_selectGlobal,
					createCloseButton()
				}
			);
		// Both buttons take the same size whatever their label lengths.
		barPanel.setAllButtonsHaveEqualSize(true);
		barPanel.setBorder(SharedBorders.empty6Pixels);
		return barPanel; 
	} 
/*==========================================================================================*/
}
