/*
 * Sets up the application title, home directory and image resources, turns `name=value` arguments
 * into system properties, then optionally clears the security manager, selects the locale and
 * starts logging. After that it initializes and starts `Application` and, when a `target` property
 * is present, opens a logon session from it.
 */
package solvitix;

import java.io.File;
import java.util.logging.Level;

import solvitix.util.DesignerLogger;

import palio.application.Home;
import palio.application.session.DefaultSessionSource;
import palio.application.util.LocaleSelection;

import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

/**
 * Start point for application.
 *  
 */
public class Main  {

	public static void main(String[] args) {
		Home.setApplicationTitle("jPALIO Designer");		
		Home.setHomeDirectory(new File(System.getProperty("user.home"), ".torn/solvitix"));
		
		ResourceManager.addResourcePool(new SimpleImageResourcePool(Main.class.getClassLoader(), "/solvitix/images"));
		
        // This must run before the security-manager check and `startDefaultSession`, because both
        // read system properties that the arguments may set.
        extractProperties(args);
        // disable security manager
        if ("yes".equals(System.getProperty("disable-security-manager"))) {
            System.setSecurityManager(null);
        }
        LocaleSelection.selectLocaleAtStartup();		
		DesignerLogger.initialize();
		DesignerLogger.getLogger("solvitix").config("Started solviTix version " + Version.getBuildNumber());
		DesignerLogger.getLogger("solvitix").config("Using Java version " + System.getProperty("java.version"));
		Application.init();
		Application.start();		
		startDefaultSession();		
	}
	
	/**
     * Opens session using properties taken from 'target' system property.
     * Parameter 'target' should follow following pattern
     * USERNAME@HOST:PORT:INSTANCE. Examples:<br> 
     * <code>
	 * user@host.example:5456:development<br>
	 * user@host:3000:production
	 * </code> 
     */
	private static void startDefaultSession() {
		String session = System.getProperty("target");
		if (JavaUtils.isEmpty(session)) return;
		// The value is split on '@', ':' or '/', so "user@host:3000:production" gives [user, host,
		// 3000, production]. An empty port part, as in "user@host::dev", falls back to port 5465.
		String[] params = session.split("@|:|/");
		int port = (params[2] == null || params[2].length() == 0) ? 5465 : Integer.parseInt(params[2]);
		Application.startLogon(new DefaultSessionSource(params[0], null, params[1], port, params[3]));
	}
	
    private static void extractProperties (String[] args) {
    	for (String arg : args) {
    		int equals = arg.indexOf('=');
    		// -1 (no '=') and 0 (empty name, as in "=x") are logged and skipped. Only the first
    		// '=' splits, so "a=b=c" sets "a" to "b=c".
    		if (equals <= 0) {
    			DesignerLogger.getLogger("solvitix.Main").log(Level.WARNING, "invalid-argument", arg);
    			continue;
    		}
    		System.setProperty(arg.substring(0, equals), arg.substring(equals + 1, arg.length()));
    	}
    }
}
