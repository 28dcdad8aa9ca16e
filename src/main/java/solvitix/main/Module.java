/*
 * Base for application modules bound to one session; subclasses supply the content pane and may
 * add a toolbar or menu components. The content pane and the menu are built on first request and
 * cached. Resources registered in disposables, such as the look-and-feel handler, are released by
 * dispose.
 */
package solvitix.main;

import java.awt.Component;
import java.awt.Container;

import solvitix.project.Session;

import palio.application.gui.CommonFrame;
import palio.application.gui.CommonUIManager;
import palio.application.gui.Swing;

import torn.util.Disposable;
import torn.util.Disposables;

public abstract class Module implements Disposable
{
	protected final Disposables disposables = new Disposables();
	private final String title;
	private final String id;
	protected final Session session;
	protected Component[] menuBar;
	private Container contentPane;
	
	public Component[] getMenuBar()
	{
		if (menuBar == null)
		{
			menuBar = createMenuBar();
		}
		return menuBar;
	}

	/**
	 * Builds a fresh menu on every call and leaves the cached one unchanged.
	 */
	public Component[] getNewMenuBar()
	{
		return createMenuBar();
	}
	
	public CommonFrame getFrame()
	{
		return MainFrame.getFrame(session);
	}
	
	public Container getContentPane()
	{
		if (contentPane == null)
		{
			contentPane = createContentPane();
			Component toolBar = createToolBar();
			if (toolBar != null)
			{
				// A toolbar, when given, sits above the content.
				contentPane = Swing.borderVertical(0, toolBar, contentPane, null);
			}
			CommonUIManager.installLookAndFeelHandler(contentPane, disposables);
		}
		return contentPane;
	}
	
	protected Module(Session session, String id, String title)
	{
		this.session = session;
		this.id = id;
		this.title = title;
	}
	
	@Override
	public void dispose()
	{
		disposables.disposeAll();
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	protected Component createToolBar()
	{
		return null;
	}
	
	protected Component[] createMenuBar()
	{
		return null;
	}
	
	public abstract Container createContentPane();
	
	/**
	 * Does nothing by default; a subclass may move focus into its content.
	 */
	public void requestFocusInWindow(){}
	
	public void open()
	{
		// Opening goes through ModuleManager with this module's session and id.
		ModuleManager.openModule(session, id);
	}
	
	public Session getSession()
	{
		return session;
	}
}
