/*
 * Checks that a Configuration built over a fresh temporary home directory tells listeners
 * registered on a dotted key when that key's value is set or erased. It also checks that a Swing
 * check box and a boolean value, once connected, follow each other both ways. Each test builds its
 * own Configuration, so no value carries over from one test to the next.
 */
package palio.application.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import palio.application.Home;

class ConfigurationTest {

  /**
   * JUnit makes a new empty directory for each test and removes it afterwards; it becomes the home
   * that the file name "test.xml" is taken against.
   */
  @TempDir
  File home;

  /**
   * Points Home at this test's directory before constructing, since the Configuration is given
   * only a file name.
   */
  private Configuration configuration() {
    Home.setHomeDirectory(home);
    return new Configuration("test.xml");
  }

  @Test
  void aChangedValueIsToldToTheListenersOfItsElement() {
    Configuration configuration = configuration();
    final List<String> changed = new ArrayList<String>();
    // The listener records only content changes. The expected text "configuration.editor.font"
    // shows that the element's string form puts a root name before the key.
    configuration.addConfigurationListener("editor.font", new ConfigurationListener() {
      public void contentChanged(Configuration.Element element) { changed.add(element.toString()); }
      public void childAdded(Configuration.Element element, Configuration.Element child) {}
      public void childRemoved(Configuration.Element element, Configuration.Element removed) {}
    });

    configuration.setString("editor.font", "Monospaced");

    // Exactly one notification is expected, so a single set produces one contentChanged call on
    // that element.
    assertEquals(List.of("configuration.editor.font"), changed);
    assertEquals("Monospaced", configuration.getString("editor.font", "Dialog"));
  }

  @Test
  void aConnectedButtonFollowsTheValueAndChangesIt() {
    Configuration configuration = configuration();
    JCheckBox button = new JCheckBox();
    // Connected with a default of false, so the button starts unselected and must become selected
    // once the value is set true.
    configuration.connect(button, "navigator.show-pages", false);

    configuration.setBoolean("navigator.show-pages", true);
    assertTrue(button.isSelected());

    // doClick(0) clicks without a pressed delay and unselects the button. The configuration must
    // follow, so getBoolean returns false even though its default here is true.
    button.doClick(0);
    assertFalse(configuration.getBoolean("navigator.show-pages", true));
  }

  @Test
  void anErasedValueIsToldToTheListenersOfItsElement() {
    Configuration configuration = configuration();
    configuration.setString("editor.font", "Monospaced");
    final List<String> changed = new ArrayList<String>();
    configuration.addConfigurationListener("editor.font", new ConfigurationListener() {
      public void contentChanged(Configuration.Element element) { changed.add(element.toString()); }
      public void childAdded(Configuration.Element element, Configuration.Element child) {}
      public void childRemoved(Configuration.Element element, Configuration.Element removed) {}
    });

    // Setting null erases the value: listeners are told once, and the getter then falls back to
    // its default "Dialog".
    configuration.setString("editor.font", null);

    assertEquals(List.of("configuration.editor.font"), changed);
    assertEquals("Dialog", configuration.getString("editor.font", "Dialog"));
  }
}
