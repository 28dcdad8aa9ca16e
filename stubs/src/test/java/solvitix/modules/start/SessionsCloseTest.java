package solvitix.modules.start;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import solvitix.Application;
import solvitix.Main;
import solvitix.main.MainFrame;
import solvitix.project.Session;
import solvitix.types.Portal;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.session.DefaultSessionSource;
import palio.application.session.WorkspaceManager;

import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

/** Opens the main frame and the sessions window, so it needs a display. */
class SessionsCloseTest {

    /** Sessions › Close, confirmed: the session leaves the workspace and the list, and its window goes. */
    @Test
    void closeRemovesTheSessionAndDisposesItsWindow() throws Exception {
        Home.setHomeDirectory(Files.createTempDirectory("designer-home").toFile());
        ResourceManager.addResourcePool(new SimpleImageResourcePool(Main.class.getClassLoader(), "/solvitix/images"));
        Application.init();
        Session session = new Session(new DefaultSessionSource("designer", "designer", "127.0.0.1", 5465, "demo"));
        Portal.swing(() -> {
            Application.start();
            WorkspaceManager.addSession(session);
            WorkspaceManager.setActiveContext(session);
            SessionsPane.getSessionsAction().actionPerformed(null);
            return null;
        });
        MainFrame frame = Portal.swing(() -> MainFrame.getFrame(session));
        JList<?> sessions = Portal.swing(() -> Portal.find(button(Language.getText("sessions.close")).getTopLevelAncestor(), JList.class, new ArrayList<JList>()).get(0));

        Portal.swing(() -> { sessions.setSelectedValue(session, false); return null; });
        SwingUtilities.invokeLater(() -> button(Language.getText("sessions.close")).doClick());
        String yes = ResourceBundle.getBundle("torn/text/dialogs").getString("yes");
        assertEquals(true, Portal.await(true, () -> button(yes) != null));
        Portal.swing(() -> { button(yes).doClick(); return null; });

        assertEquals(List.of(0, 0, false), Portal.await(List.of(0, 0, false), () ->
            List.of(WorkspaceManager.getAvailableContextCount(), sessions.getModel().getSize(), frame.isDisplayable())));
    }

    /** The button of the text in a window that shows, or null. */
    private static AbstractButton button(String text) {
        for (Window window : Window.getWindows())
            if (window.isShowing())
                for (AbstractButton button : Portal.find(window, AbstractButton.class, new ArrayList<AbstractButton>()))
                    if (text.equals(button.getText()))
                        return button;
        return null;
    }
}
