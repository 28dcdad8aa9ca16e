/*
 * Drives the application lifecycle. `init` loads parameters, the preferences definition and the
 * profile, then the GUI and look and feel; it must precede `start`, which registers the
 * session-switching listener and opens the main frame. Sessions open through `startLogon`, which
 * wraps a `SessionSource` in a `Session` and starts its logon. `exit` closes all sessions, saves
 * the profile and home data and ends the JVM.
 */
package solvitix;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import solvitix.main.MainFrame;
import solvitix.modules.start.SessionsPane;
import solvitix.project.ProfileExchanger;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.CommonUIManager;
import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.SessionListener;
import palio.application.session.SessionSource;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.FileFormatException;

public class Application {

	/**
	 * Builds preferences from the classpath schema and installs them as the global instance; the
	 * profile is loaded only after that.
	 */
	private static void initPreferences() {
		try {
			final URL definition = Main.class.getResource("/solvitix/preferences-definition.xml");
						
			PreferencesExchanger exchanger = PreferencesExchanger.getGlobalInstance();
			exchanger.setLenient(true);	
			Preferences preferences = exchanger.loadPreferencesMetaData(definition.openStream()).createPreferences();
			
			Preferences.setGlobalInstance(preferences);
		} catch (FileFormatException ex) {
			// Both failures become an `InternalError`, so a malformed or unreadable definition
			// aborts startup instead of running without preferences.
			throw new InternalError("Loading preferences definition failed : " + ex);
		} catch (IOException ex) {
			throw new InternalError("Loading preferences definition failed : " + ex);
		}
		
		ProfileExchanger.loadProfile();
	}


	/**
	 * Initialize application.
	 * 
	 * @see Main#main(String[])
	 */
	public static void init() {
		// The order matters: parameters first, then preferences, which also load the profile, then
		// the shared GUI setup, and the look and feel last.
		Globals.initParameters();
		initPreferences();
		CommonUIManager.initGUI();
		LookAndFeelHandler.installLookAndFeel();
	}
	
	/**
	 * Runs application. {@link #init()} should be called before.
	 * 
	 * @see #exit()
	 */
	public static void start() {
		manageSessionSwitching();
		MainFrame.installFrameHandler();						
		MainFrame.startEmptyFrame();
	}
	
	/**
	 * Closes application. Application stops only if all sessions could be closed.
	 */
	public static void exit() {
		// If any session refuses to close, nothing is saved and the application keeps running.
		if (WorkspaceManager.closeAllSessions()) {
            ProfileExchanger.saveProfile();
            Home.saveAll();

			System.exit(0);
        }
	}
	
	/**
	 * Asks and closes application.
	 */
	public static void maybeExit() {
		if (Messages.confirm(null, Language.getText("app.confirm-close-all"))) {
			exit();
		}
	}
	
	
	/**
	 * Defines listener that actively switches session.  
	 */
	@SuppressWarnings("synthetic-access")
	private static void manageSessionSwitching() {				
		// One instance listens to the workspace and to every added session. A session that is
		// already connected when added is treated as started at once, so it still becomes the
		// active context.
		class Handler implements WorkspaceListener, SessionListener {
			public void sessionAdded(CommonSession session) {
				session.addSessionListener(this);											
				if (session.isConnected()) {
					sessionStarted(session);
				}
			}			
			public void sessionRemoved(CommonSession session) {
				session.removeSessionListener(this);
			}
			public void activeSessionChanged(CommonSession oldContext, CommonSession newContext) {}			
			public void sessionStarted(CommonSession project) {
				WorkspaceManager.setActiveContext(project);
				// In "run_test" mode, each started session instantiates the class named by
				// "debug.test_base_class" as a `Runnable` and runs it on the calling thread.
				if ("run_test".equals(Globals.getStringParameter("application.mode"))) {
					Runnable test = (Runnable) Dynamic.instantiate(Globals.getStringParameter("debug.test_base_class"), Runnable.class);
					test.run();
				}
			}						
			public void sessionFinished(CommonSession project) {}						
			public void connectionEstablished(CommonSession project) {}			
			public void connectionLost(CommonSession project, java.lang.Exception cause) {}
		};
		
		WorkspaceManager.addWorkspaceListener(new Handler());
	}

	
	/**
	 * Asks and closes session.
	 * 
	 * @param component window used for asking, can be <code>null</code>
	 * @param project project to close
	 */
	public static void closeSessionWithConfirm(Component component, Session project){
		// The session closes only after the user confirms; the prompt includes its name.
		if (Messages.confirm(component, Language.getText("sessions.close-confirm", project.getName())))
			 project.closeSession();
	}

    
    
    /**
     * Opens session on the given remote host, port and instance.
     * 
     * @param remoteHost remote host
     * @param port port
     * @param instance instance name
     */
    public static void openSession(String remoteHost, int port, String instance) {
        // User name and password are passed as null, whereas the `target` path in `Main` supplies
        // a user name.
        startLogon(new DefaultSessionSource(null, null, remoteHost, port, instance));
    }
    
    /**
     * Tries to start logon to database.
     *
     */
    public static void startLogon(SessionSource source) {
    	Session openedProject;
        
        // creates project object
        try {
        	// Any construction failure is shown to the user and the logon is abandoned.
        	openedProject = new Session(source);
		} catch (Exception e) {
			Messages.showErrorMessage(e);
			return;
		}
        
        // starts project
        openedProject.addSessionListener(WorkspaceManager.registerOnFirstLogin);
        openedProject.startLogon(SessionsPane.getAuthorizationDialogOwner());
    }

}
