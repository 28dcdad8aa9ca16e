/*
 * Shared menu contents for the main frames: an application menu with log history, refresh, a
 * separator and exit, and a help menu with About. Most actions are static and call a static method
 * given by class and method name. Only refresh is built on each call, because it calls refreshData
 * on the given session.
 */
package solvitix.main;

import javax.swing.Action;
import javax.swing.JMenu;

import solvitix.about.AboutBox;
import solvitix.util.Language;

import palio.application.session.CommonSession;
import palio.application.util.CommonsLanguage;
import palio.application.util.GUICreator;

import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class CommonActions
{
	public static JMenu createAppMenu(CommonSession context)
	{
		// The "-" entry is the separator between refresh and exit.
		return GUICreator.createMenu(Language.getText("app.title"),
				new Object[] { action_showErrors, action_refresh(context), "-", action_exit });
	}
	
	public static JMenu createHelpMenu()
	{
		return GUICreator.createMenu(Language.getText("help.title"),
				new Object[] { action_about });
	}
	
	/**
	 * Labels and icons for the static actions are looked up once, when the class is initialised.
	 */
	private static Action action_about = new GenericAction(
			Language.getText("app.about.title"), 
			new Property("MenuItemIcon", ResourceManager.getIcon("small/inform.png")), 
			new Property("SmallIcon", ResourceManager.getIcon("cool/help.png")), 
			new StaticInvocation("solvitix.main.CommonActions", "about"));
	
	private static Action action_exit = new GenericAction(Language.getText("app.exit"),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/thumb-down.png")),
			new StaticInvocation("solvitix.Application", "maybeExit"));
	
	private static Action action_showErrors = new GenericAction(
			CommonsLanguage.getText("log-history.title"),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
			new StaticInvocation("palio.application.log.LogFrame", "showLogFrame"));
	
	private static Action action_refresh(final CommonSession context)
	{
		return new GenericAction(Language.getText("app.refresh-all"),
				new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
				new MethodInvocation(context, "refreshData"));
	}
	
	public static Action getAboutAction()
	{
		return action_about;
	}
	
	private static AboutBox aboutBox = null;
	
	/**
	 * One AboutBox is created on first use and reused afterwards.
	 */
	public static void about()
	{
		if (aboutBox == null)
		{
			aboutBox = new AboutBox();
		}
		aboutBox.setVisible(true);
	}
	
}
