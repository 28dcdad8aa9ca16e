/*
 * Missing texts are caught by a handler on the "feedback" logger, and image names by an extra
 * resource pool that records each request. The application runs in a temporary home directory.
 * Windows are found by polling the open frames, and buttons by a recursive search of each window's
 * components. After the windows are reached, each recorded name is checked against the class path.
 */
package solvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import solvitix.about.AboutBox;
import solvitix.main.MainFrame;
import solvitix.modules.PreferencesEditor;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;

import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

class StartTest {
    /**
     * Kept in a static field so that the logger, and the handler added to it, stay reachable while
     * the test runs.
     */
    private static final Logger feedback = Logger.getLogger("feedback");

    /**
     * Starts as Main does, opens the preferences and the sessions window from the tool bar and the
     * about box from the sessions window, and checks that no text, bundle or image they read is
     * missing.
     */
    @Test
    void startOpensTheMainFrameAndItsWindowsWithEveryResourceTheyRead() throws Exception {
        // Set before Main starts, so whatever the application keeps under the user's home begins
        // from an empty directory.
        System.setProperty("user.home", Files.createTempDirectory("start-home").toString());
        List<String> missingTexts = new CopyOnWriteArrayList<String>();
        feedback.addHandler(new Handler() {
            public void publish(LogRecord record) {
                // Only records whose message starts with "bundle-" count, and their first
                // parameter is what is recorded as missing.
                if (String.valueOf(record.getMessage()).startsWith("bundle-"))
                    missingTexts.add(String.valueOf(record.getParameters()[0]));
            }
            public void flush() {}
            public void close() {}
        });
        // Level ALL keeps the logger from filtering out records before they reach the handler.
        feedback.setLevel(Level.ALL);
        List<String> icons = new CopyOnWriteArrayList<String>();
        // Consulted before the designer's own pool, it records every image asked for.
        ResourceManager.addResourcePool(new SimpleImageResourcePool(new ClassLoader(null) {
            public URL getResource(String name) {
                icons.add(name);
                return null;
            }
        }, ""));

        // Main.main returns once it has started the application, and the frame is then awaited by
        // polling.
        Main.main(new String[0]);
        MainFrame frame = (MainFrame) waitForWindow(MainFrame.class);
        SwingUtilities.invokeAndWait(() -> {
            // Both buttons are clicked in one Swing task; each is matched by its tooltip or text
            // from the language bundle.
            click(frame, Language.getText("prefs.module-description"));
            click(frame, Language.getText("sessions.description"));
        });
        waitForWindow(PreferencesEditor.class);
        // The sessions window is a CommonFrame and is told apart by its title.
        Window sessions = waitForWindow(CommonFrame.class, Language.getText("sessions.title"));
        SwingUtilities.invokeAndWait(() -> click(sessions, Language.getText("app.about.title")));
        waitForWindow(AboutBox.class);

        assertEquals(List.of(), missingTexts);
        List<String> missingIcons = new ArrayList<String>();
        // A recorded name counts as missing only when neither image directory on the class path
        // has it.
        for (String icon : icons)
            if (StartTest.class.getResource("/solvitix/images/" + icon) == null
                    && StartTest.class.getResource("/torn/editor/images/" + icon) == null)
                missingIcons.add(icon);
        assertEquals(List.of(), missingIcons);
        // Shows that the recording pool was consulted at all, since the logo must be among the
        // names.
        assertTrue(icons.contains("background/logo.jpg"));
        // Disposes every window so that none stays open after the test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows())
                window.dispose();
        });
    }

    private static Window waitForWindow(Class<?> type) throws InterruptedException {
        return waitForWindow(type, null);
    }

    /**
     * Polls all frames every 100 ms, up to 200 times, which is about 20 seconds. A null title
     * accepts any title.
     */
    private static Window waitForWindow(Class<?> type, String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Frame frame : Frame.getFrames())
                if (type.isInstance(frame) && frame.isShowing() && (title == null || title.equals(frame.getTitle())))
                    return frame;
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + type.getName() + " showed");
    }

    private static void click(Container container, String textOrTooltip) {
        AbstractButton button = findButton(container, textOrTooltip);
        assertNotNull(button, "button " + textOrTooltip);
        button.doClick();
    }

    /**
     * Depth-first search that checks each component before descending into it. It returns the
     * first button whose tooltip or text equals the string, or null when none does.
     */
    private static AbstractButton findButton(Container container, String textOrTooltip) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && (textOrTooltip.equals(((AbstractButton) component).getToolTipText())
                    || textOrTooltip.equals(((AbstractButton) component).getText())))
                return (AbstractButton) component;
            if (component instanceof Container) {
                AbstractButton found = findButton((Container) component, textOrTooltip);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
