/*
 * Top-level windows, one per session, kept in a static map keyed by session; the null key holds
 * the empty frame shown before any session exists. The listener from installFrameHandler creates
 * or reuses a frame when a session becomes active, giving the startup frame to the first session,
 * and disposes a frame when its session is removed. Each frame has the application menu strip on
 * top and a desktop below that shows the logo or one module's component. activateModule swaps that
 * component and the module's menus in the menu bar.
 */
package solvitix.main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import solvitix.Application;
import solvitix.gui.GlassPaneMessanger;
import solvitix.gui.TransactionsMessanger;
import solvitix.modules.start.SessionsPane;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.CommonFrame;
import palio.application.gui.Swing;
import palio.application.session.CommonSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.util.ResourceManager;

public class MainFrame extends CommonFrame
{
	private ApplicationMenu applicationMenu;
	private final DesktopBackground desktop;
	private final GlassPaneMessanger messanger;
	private Session session;
	private TransactionsMessanger transactionMessanger;
	
	private MainFrame()
	{
		super(Home.getApplicationTitle());
		desktop = new DesktopBackground();
		// Content is built on the event dispatch thread: directly when already on it, otherwise
		// queued with invokeLater.
		Runnable createFrameContent = new Runnable()
		{
			@Override
			public void run()
			{
				applicationMenu = new ApplicationMenu();
				setContentPane(Swing.borderVertical(0,
						applicationMenu, desktop, null));
			}
		};
		if (SwingUtilities.isEventDispatchThread())
		{
			createFrameContent.run();
		}
		else
		{
			SwingUtilities.invokeLater(createFrameContent);
		}
		setSize(800, 600);
		validate();
		setExtendedState(Frame.MAXIMIZED_BOTH);
		// The window system neither hides nor disposes the frame on close; closing is handled by
		// close.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		messanger = new GlassPaneMessanger(this);
	}
	
	private void setSession(Session session)
	{
		// A frame is bound to a session at most once; activeSessionChanged calls this only for a
		// frame it has just taken.
		assert this.session == null;
		this.session = session;
		applicationMenu.setSession(session);
		
		setTitle(Home.getApplicationTitle() + " [" + session.getName() + ']');
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(CommonActions.createAppMenu(session));
		// The jump-to menu is added only when hasRoles accepts these roles.
		if (session.hasRoles(false, "designer", "designer-readonly", "task-manager"))
		{
			menuBar.add(Navigation.createJumpToMenu(session));
		}
		// Glue pushes Help to the right edge.
		menuBar.add(Box.createHorizontalGlue());
		menuBar.add(CommonActions.createHelpMenu());
		setJMenuBar(menuBar);
	}
	
	public GlassPaneMessanger getMessanger()
	{
		return messanger;
	}
	
	public Session getSession()
	{
		return session;
	}
	
	/**
	 * Menu components of the active module currently in the bar; they are removed when another
	 * module is activated.
	 */
	private Component[] lastMenu = null;
	private String activeModuleTitle = null;
	
	public String getActiveModuleTitle()
	{
		return activeModuleTitle;
	}
	
	public void activateModule(String moduleTitle, Component frame, Component[] menu)
	{
		setTitle(Home.getApplicationTitle() + " [" + session.getName() + "] - " + moduleTitle);
		refreshMenu(moduleTitle, menu);
		desktop.setFrame(frame);
		desktop.validate();
		desktop.repaint();
	}
	
	private void refreshMenu(String moduleTitle, Component[] menu)
	{
		JMenuBar menuBar = getJMenuBar();
		if (lastMenu != null)
		{
			for (Component component : lastMenu)
			{
				menuBar.remove(component);
			}
		}
		lastMenu = menu;
		activeModuleTitle = moduleTitle;
		if (lastMenu != null)
		{
			for (Component component : lastMenu)
			{
				// Each menu goes before the last three bar entries, and the count grows with each
				// insert, so order is kept. For a bar of App, Jump, Glue, Help the first menu goes
				// to index 1 and the next to 2, both before Jump; without Jump the index is 0,
				// before App.
				menuBar.add(component, menuBar.getComponentCount() - 3);
			}
		}
		menuBar.validate();
		menuBar.repaint();
	}
	
	/**
	 * Desktop area: a white background with the logo, holding at most one module component
	 * stretched to fill it.
	 */
	private static final class DesktopBackground extends JComponent
	{
		private final Icon icon;
		private final int iconWidth;
		private final int iconHeight;
		private Component frame;
		
		private DesktopBackground()
		{
			icon = ResourceManager.getIcon("background/logo.jpg");
			iconWidth = icon.getIconWidth();
			iconHeight = icon.getIconHeight();
			setBackground(Color.white);
			setDoubleBuffered(false);
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			g.setColor(Color.WHITE);
			Rectangle clip = g.getClipBounds();
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			// The logo is anchored bottom-left: y is the component height minus the icon height.
			icon.paintIcon(this, g, 0, getHeight() - icon.getIconHeight());
		}
		
		@Override
		public void doLayout()
		{
			if (frame != null)
			{
				frame.setBounds(0, 0, getWidth(), getHeight());
			}
		}
		
		/**
		 * As a validate root, revalidation that starts inside the module component stops here
		 * instead of laying out the whole frame again.
		 */
		@Override
		public boolean isValidateRoot()
		{
			return true;
		}
		
		public void setFrame(Component frame)
		{
			removeAll();
			this.frame = frame;
			add(frame);
		}
		
		/**
		 * Opaque because paintComponent fills the whole clip in white.
		 */
		@Override
		public boolean isOpaque()
		{
			return true;
		}
	}
	
	private static final HashMap<CommonSession, MainFrame> frames = new HashMap<CommonSession, MainFrame>();
	
	public static MainFrame getFrame(CommonSession ctx)
	{
		return frames.get(ctx);
	}
	
	/** The frame of the active session, else the empty startup frame. */
	public static MainFrame getTopmostFrame()
	{
		MainFrame frame = frames.get(WorkspaceManager.getActiveSession());
		return frame != null ? frame : frames.get(null);
	}
	
	public static void installFrameHandler()
	{
		class MainFrameHandler implements WorkspaceListener<Session>
		{
			@Override
			public void sessionAdded(Session connection)
			{
			}
			
			@Override
			public void sessionRemoved(Session connection)
			{
				// The frame of the removed session is disposed and dropped from the map.
				MainFrame frame = frames.get(connection);
				frame.dispose();
				frames.remove(connection);
			}
			
			@Override
			public void activeSessionChanged(Session oldContext, Session newContext)
			{
				// Nothing is shown when no session is active.
				if (newContext == null)
				{
					return;
				}
				MainFrame frame = frames.get(newContext);
				if (frame == null)
				{
					// The first session takes over the empty startup frame; later sessions each
					// get a new frame.
					frame = frames.remove(null);
					if (frame == null)
					{
						frame = new MainFrame();
					}
					frames.put(newContext, frame);
					frame.setSession(newContext);
				}
				final MainFrame finalFrame = frame;
				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						Utils.ensureVisibility(finalFrame);
					}
				};
				SessionsPane.executeActionWithConnectionOnTop(runnable);
			}
		}
		WorkspaceManager.addWorkspaceListener(new MainFrameHandler());
	}
	
	public static void startEmptyFrame()
	{
		MainFrame emptyFrame = new MainFrame();
		frames.put(null, emptyFrame);
		emptyFrame.setVisible(true);
	}
	
	@Override
	public void close()
	{
		// The startup frame just closes. A session frame asks for confirmation only while the
		// session is connected, then closes the session.
		if (session == null)
		{
			dispose();
			frames.remove(null);
		}
		else
		{
			if (!session.isConnected() || Messages.confirm(null, Language.getText("app.confirm-close")))
			{
				WorkspaceManager.closeSession(session);
			}
		}
		// The application exits once no frame is left in the map.
		if (frames.isEmpty())
		{
			Application.exit();
		}
	}
	
	@Override
	public void dispose()
	{
		// Releases the transactions messenger, if one is set, before disposing the frame itself.
		if (transactionMessanger!=null)
		{
			transactionMessanger.dispose();
			transactionMessanger = null;
		}
		super.dispose();
	}
}
