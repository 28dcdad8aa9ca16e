/*
 * Applies the look and feel named in the global preferences node gui/general and keeps it in step
 * with that setting. installLookAndFeel builds a listener and runs it once right away with a null
 * event to apply the stored choice. It then registers the listener for later changes of the
 * look-and-feel key. The stored name is matched case-insensitively against the display names of
 * the installed looks and feels, and UIManager is switched only when the resolved class differs
 * from the current one.
 */
package solvitix;

import javax.swing.UIManager;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;

/**
 * Handler class for looking and feeling. 
 */
public class LookAndFeelHandler {

  
  /**
   * Gets current look and feel settings from the global preferences.
   * If they are different than that one currently us, installs new Look and Feel to UIManager.
   */
  public static void installLookAndFeel() {
    // The Metal theme is chosen through a system property before any look and feel is installed.
    System.setProperty("swing.metalTheme","steel");
        
    final Preferences preferencesNode = Preferences.getGlobalInstance().node("gui/general");    
    
    PreferenceChangeListener updater = new PreferenceChangeListener() {
      
      public void preferenceChange(PreferenceChangeEvent e) {
        try {      
          String name = (String) preferencesNode.get("look-and-feel");
          name = getLookAndFeelClassName(name);
            
          if (!name.equals(UIManager.getLookAndFeel().getClass().getName())) {
            UIManager.setLookAndFeel(name);
          }
        }
        catch (RuntimeException ex) {
          throw ex;
        }
        catch (Exception ex) {
          throw new InternalError();
        }
      }
      
      String getLookAndFeelClassName(String name) {
        UIManager.LookAndFeelInfo[] all = UIManager.getInstalledLookAndFeels();
        for (int i=0; i<all.length; ++i) {
          UIManager.LookAndFeelInfo information = all[i];
          if (information.getName().equalsIgnoreCase(name)) {
            return information.getClassName();
          }
        }
        // A stored name that matches no installed look and feel, including a null one, falls back
        // to the first installed entry.
        return all[0].getClassName();
      }
    };
    
    updater.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener("look-and-feel", updater);

  }
   
}
