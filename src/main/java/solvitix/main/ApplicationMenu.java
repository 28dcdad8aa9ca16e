/*
 * Strip along the top of the main frame. It has an east-side toolbar holding the sessions action
 * and a preferences action, and, once a session is set, a toolbar of open-module actions for the
 * modules that session may show.
 */
package solvitix.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;

import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.modules.start.SessionsPane;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;

import torn.dynamic.Dynamic;
import torn.util.Property;
import torn.util.ResourceManager;

class ApplicationMenu extends JPanel
{
	private final SessionsPane.SessionAction sessionsAction;

	public ApplicationMenu()
	{
		super(new BorderLayout());
		setBorder(SharedBorders.empty2Pixels);
		
		sessionsAction = SessionsPane.getSessionsAction();
		
		add(Swing.toolBar(true, new Object[] { sessionsAction, preferencesAction() }), BorderLayout.EAST);
		
		// With null this only initialises the sessions action; no module toolbar is added.
		setSession(null);
		
		ModuleManager.getAllModules();
	}
	
	public void setSession(Session session)
	{
        sessionsAction.setSession(session);
        
        if (session != null)
        {
            // A module is kept only when canBeShown accepts the session.
            ArrayList<ModuleManager.ModuleProxy> modules = new ArrayList<ModuleManager.ModuleProxy>();
            for (ModuleManager.ModuleProxy proxy : ModuleManager.getAllModules())
            {
                if (proxy.canBeShown(session))
                {
                    modules.add(proxy);
                }
            }
            Object[] actions = new Object[modules.size()];
            // The loop runs backwards but still writes index i, so the toolbar keeps the module
            // order.
            for (int i = modules.size() - 1; i >= 0; i--)
            {
                actions[i] = ModuleManager.openModuleAction(session, modules.get(i).getId(), true);
            }
            // add without a constraint puts the toolbar in the BorderLayout centre, beside the
            // east toolbar.
            add(Swing.toolBar(true, actions));
            revalidate();
        }
	}
	
	/**
	 * Width is unbounded but height is the preferred height, so a vertical layout stretches the
	 * strip sideways and never makes it taller.
	 */
	@Override
	public Dimension getMaximumSize()
	{
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}
	
	private AbstractAction preferencesAction = null;
	
	/**
	 * Built once and cached; the action creates the preferences editor reflectively from its class
	 * name, as a JFrame.
	 */
	public Action preferencesAction()
	{
		if (preferencesAction == null)
		{
			preferencesAction = new PreferencedGenericAction(Language.getText("prefs.module-title"), "prefs.module-description", new Property("SmallIcon", ResourceManager.getIcon("cool/config.png")), new Property("ShortDescription", Language.getText("prefs.module-description")))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					Dynamic.instantiate("solvitix.modules.PreferencesEditor", JFrame.class);
				}
			};
		}
		return preferencesAction;
	}
}
