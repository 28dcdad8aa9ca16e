/*
 * The sessions window's state is static, and one window serves every main frame. A listener
 * registered at class load mirrors the workspace's added and removed sessions in a shared list
 * model. The window is built on first show and reused afterwards. Its list actions work on the
 * selected session and stay disabled until one is selected. The connect row parses the port and
 * opens a new session through the application.
 */
package solvitix.modules.start;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import solvitix.Application;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.main.CommonActions;
import solvitix.main.MainFrame;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;
import palio.application.session.CommonSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * The sessions window: the sessions of the workspace (switch to one, log on again, close it, add
 * it to the favourites), a new session by host, port and instance, the favourite sessions and the
 * about box.
 * Each main frame's tool bar opens it through its own SessionAction.
 */
public class SessionsPane {

    /**
     * Shared model behind the window's list, kept in step with the workspace by the listener
     * below.
     */
    private static final DefaultListModel<CommonSession> sessions = new DefaultListModel<CommonSession>();
    /**
     * Null until the first showWindow, then reused.
     */
    private static CommonFrame window;

    static {
        // Registered once, when the class loads; changes of the active session are ignored.
        WorkspaceManager.addWorkspaceListener(new WorkspaceListener<CommonSession>() {
            public void sessionAdded(CommonSession session) {
                sessions.addElement(session);
            }
            public void sessionRemoved(CommonSession session) {
                sessions.removeElement(session);
            }
            public void activeSessionChanged(CommonSession oldSession, CommonSession newSession) {
            }
        });
    }

    private SessionsPane() {
    }

    /**
     * Tool bar action that shows the sessions window; its title names the session of its frame.
     */
    public static class SessionAction extends PreferencedGenericAction {
        SessionAction() {
            super(Language.getText("sessions.title"), "sessions.description",
                  new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/plug.png")),
                  new Property(Action.SHORT_DESCRIPTION, Language.getText("sessions.description")));
        }

        public void setSession(Session session) {
            // A null session restores the generic title.
            putValue(Action.NAME, session == null ? Language.getText("sessions.title") : session.getName());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Every SessionAction shows the same shared window.
            showWindow();
        }
    }

    /**
     * A new action per call, so each frame can give its own action its own session name.
     */
    public static SessionAction getSessionsAction() {
        return new SessionAction();
    }

    /**
     * The sessions window while it shows, else the frame of the active session (the empty frame
     * when there is none).
     */
    public static Window getAuthorizationDialogOwner() {
        // A window that was built but is now hidden is not used as the owner.
        if (window != null && window.isVisible())
            return window;
        return MainFrame.getFrame(WorkspaceManager.getActiveSession());
    }

    /**
     * Runs the action (bringing a frame forward) and keeps the sessions window, if shown, above it.
     */
    public static void executeActionWithConnectionOnTop(Runnable action) {
        // Runs before toFront, so the sessions window ends up above whatever the action brought
        // forward.
        action.run();
        if (window != null && window.isVisible())
            window.toFront();
    }

    private static void showWindow() {
        // The content is built once; the window is packed, then centred on the screen.
        if (window == null) {
            window = new CommonFrame(Language.getText("sessions.title"));
            window.setIconImage(ResourceManager.getIcon("icon/designer.png").getImage());
            window.setContentPane(createContent());
            window.pack();
            GUIUtils.centerOnScreen(window);
        }
        // toFront also applies when the window is already visible behind other frames.
        window.setVisible(true);
        window.toFront();
    }

    private static JComponent createContent() {
        final JList<CommonSession> list = new JList<CommonSession>(sessions);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                CommonSession session = (CommonSession) value;
                // Renders the session's name rather than its toString.
                JLabel label = (JLabel) super.getListCellRendererComponent(l, session.getName(), index, selected, focus);
                // The icon is set in both branches, so a reused renderer label never keeps another
                // row's icon.
                label.setIcon(ResourceManager.getIcon(session.isConnected() ? "small/plug.png" : "small/blank.gif"));
                return label;
            }
        });
        Action open = new GenericAction(Language.getText("sessions.open"), null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                Session session = (Session) list.getSelectedValue();
                if (session == null)
                    return;
                // A connected session becomes the active one; otherwise a logon starts, owned by
                // the sessions window.
                if (session.isConnected())
                    WorkspaceManager.setActiveContext(session);
                else
                    session.startLogon(window);
            }
        };
        Action close = new GenericAction(Language.getText("sessions.close"), null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                Session session = (Session) list.getSelectedValue();
                // Nothing is closed unless the user confirms.
                if (session != null && Messages.confirm(window, Language.getText("sessions.close-confirm", session.getName())))
                    WorkspaceManager.closeSession(session);
            }
        };
        Action favorite = new GenericAction(Language.getText("sessions.favorites.add"), null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                CommonSession session = list.getSelectedValue();
                if (session != null)
                    FavoriteSessionsPane.addToFavorites(session);
            }
        };
        // All three start disabled because nothing is selected when the list is created.
        for (Action action : new Action[] { open, close, favorite })
            action.setEnabled(false);
        // Enables or disables the three actions together according to whether a session is
        // selected.
        list.addListSelectionListener(e -> {
            boolean selected = list.getSelectedValue() != null;
            open.setEnabled(selected);
            close.setEnabled(selected);
            favorite.setEnabled(selected);
        });
        Utils.onDoubleClick(list, open);

        final JTextField host = new JTextField(16);
        // The port field starts at 5465 and can be edited.
        final JTextField port = new JTextField("5465", 5);
        final JTextField instance = new JTextField(12);
        Action connect = new GenericAction(Language.getText("sessions.connect"), null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                int portNumber;
                try {
                    // Surrounding spaces are trimmed, so " 5465 " parses as 5465. Only the number
                    // format is checked here.
                    portNumber = Integer.parseInt(port.getText().trim());
                } catch (NumberFormatException ex) {
                    // Text such as "54a" shows an error with the raw field text, and no session is
                    // opened.
                    Messages.showErrorMessage(Language.getText("sessions.invalid-port", port.getText()));
                    return;
                }
                // Host and instance are trimmed; empty text is passed on unchanged.
                Application.openSession(host.getText().trim(), portNumber, instance.getText().trim());
            }
        };
        Component newSession = Swing.boxHorizontal(
                new JLabel(Language.getText("sessions.host") + ' '), host,
                new JLabel(' ' + Language.getText("sessions.port") + ' '), port,
                new JLabel(' ' + Language.getText("sessions.instance") + ' '), instance,
                GUICreator.createButton(connect));

        Component open_sessions = Swing.borderVertical(4,
                new JLabel(Language.getText("sessions.open-sessions")),
                Swing.scrollable(list, 300, 120),
                GUICreator.createButtonPanel(new Action[] { open, close, favorite }));
        // Stacks three parts inside an 8-pixel empty border: the open sessions, the favourites,
        // and the new-session row with the about button below it.
        return Swing.border(
                Swing.borderVertical(8, open_sessions, FavoriteSessionsPane.getPane(), Swing.borderVertical(8, newSession, null,
                        GUICreator.createButtonPanel(new Action[] { CommonActions.getAboutAction() }))),
                SharedBorders.empty8Pixels);
    }
}
