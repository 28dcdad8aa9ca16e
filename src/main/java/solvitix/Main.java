/*
 * Starts the application: sets the title and a home directory under the user's home, registers an
 * image pool, then turns each key=value argument into a system property. After that it selects the
 * locale, starts logging, initializes and starts Application, and finally opens a logon if the
 * target property is set. Arguments become properties before those properties are read, so a
 * command-line argument can turn off the security manager or supply target.
 */
package solvitix;

import java.io.File;
import java.util.logging.Level;
import java.util.regex.Pattern;

import solvitix.util.DesignerLogger;

import palio.application.Home;
import palio.application.session.DefaultSessionSource;
import palio.application.util.LocaleSelection;

import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

/**
 * Main class.
 */
public class Main {

  public static void main(String[] args) {    
    
    Home.setApplicationTitle("jPALIO Designer");
    
    String home = System.getProperty("user.home");    
    Home.setHomeDirectory(new File(home, ".torn/solvitix"));
    
    // Registers images pool
    ResourceManager.addResourcePool(
        new SimpleImageResourcePool(Main.class.getClassLoader(), "/solvitix/images")
    );

    //  Key in form key=value, set as a System property
    extractProperties(args);    
    
    
    // Turns off security manager when "disable-security-manager" is set to "yes".
    if ("yes".equals(System.getProperty("disable-security-manager"))) {
      System.setSecurityManager(null);
    }
    
        
    // Sets proper locale for localized messages
    LocaleSelection.selectLocaleAtStartup();
    // Initializes logging mechanism
    DesignerLogger.initialize();
    DesignerLogger.getLogger("solvitix").config("Started solviTix version " + Version.getBuildNumber());
    DesignerLogger.getLogger("solvitix").config("Using Java version " + System.getProperty("java.version"));
        
    Application.init();
    Application.start();
    
    startDefaultSession();    
  }
  
  /**
   * Splits a target on @, : or /, giving user, host, port and service in that order; "u@h:99/s"
   * yields ["u", "h", "99", "s"].
   */
  private static final Pattern CONNECTION_PATTERN = Pattern.compile("@|:|/");
  private Main() {}

  private static void startDefaultSession() {
    String session = System.getProperty("target");
    if (JavaUtils.isEmpty(session)) {
      return;
    }
    final String[] params = CONNECTION_PATTERN.split(session);
    final int port;
    // An empty port field, as in "u@h::s" which splits into ["u", "h", "", "s"], selects the fixed
    // default port.
    if (params[2]==null || params[2].isEmpty()) {
      port = 5465;
    }
    else {
      port = Integer.parseInt(params[2]);
    }
    Application.startLogon(
        new DefaultSessionSource(params[0] /* username */, null, params[1] /* host */,
            port, params[3] /* service */));
  }  

  private static void extractProperties(String[] args) {
    for (String arg : args) {
      int equals = arg.indexOf('=');
      // An argument with no '=' or with '=' first is logged as a warning and skipped; only the
      // first '=' splits, so "a=b=c" sets property a to "b=c".
      if (equals <= 0) {
        DesignerLogger.getLogger("solvitix.Main").log(Level.WARNING, "invalid-argument", arg);
      }
      else {
        System.setProperty(arg.substring(0, equals), 
                           arg.substring(equals+1, arg.length()));
      }
    }
  }

}
