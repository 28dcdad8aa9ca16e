/*
 * Builds a panel that lists favorite session sources as a flat, title-sorted tree, with a context
 * menu on each entry and logon on double-click. The tree model, selector, pane and popup menu are
 * static and shared, and they are created the first time any public method runs. Favorites come
 * from the global configuration list and, once only, from an older preference string. Adding or
 * dropping a favorite through the public methods writes the change back to that configuration
 * list.
 */
package solvitix.modules.start;

import java.awt.Component;
import java.awt.Point;
import java.util.prefs.Preferences;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import solvitix.Application;
import solvitix.gui.MenuFactory;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.CommonTree;
import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.SessionSource;
import palio.application.util.ActionBuilder;
import palio.application.util.GUICreator;

import torn.dynamic.StaticInvocation;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.BeanFunction;
import torn.omea.gui.functions.FixedFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.StaticTreeModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

public class FavoriteSessionsPane {

    private static StaticTreeModel sessions;
    private static TreeSelector selector;
    private static Component pane;

    /**
     * The pane is built on the first call, and every later call returns that same component.
     */
    public static Component getPane() {
        if (pane == null) {
            initialize();
        }
        return pane;
    }

    private static void initialize() {
        // The title function sorts the model and is registered as a listener, so the model hears
        // about title changes.
        ObjectFunctionModel<SessionSource,String> title = sessionContent.extractTitle();
        sessions = new StaticTreeModel(Comparators.function(title));
        title.addObjectChangesListener(sessions);
        // Loading must come after the model exists because addSession reads it, and it must come
        // before the tree is built.
        loadSessionsFromPreferences();
        CommonTree jTree = new CommonTree(sessions);
        jTree.setRootVisible(false);
        jTree.setShowsRootHandles(false);
        jTree.setCellRenderer(SwingModels.createTreeRenderer(sessionContent));
        // Menu actions read their target from this selector's current selection.
        selector = new TreeSelector(jTree, new JScrollPane(jTree), sessions, null);
        selector.setPopupHandler(new SelectorPopupHandler<Object>() {
            public JPopupMenu createMenuForObject(Object object, Selector selector, Point location) {
                // Only session entries get a menu; for any other node null is returned and no
                // popup appears.
                if (object instanceof SessionSource) {
                    return menu();
                }
                return null;
            }
            public void performDoubleClick(Object object) {
                if (object instanceof SessionSource) {
                    Application.startLogon((SessionSource) object);
                }
            }
        });

        pane = MenuFactory
            .appendSmallTopMenu(selector, Language.getText("sessions.favorites.title"), null, null)
            .getPane();
    }

    /**
     * This field is set when the class loads, so it is ready before initialize() reads it.
     */
    private static final MatrixPresentation<SessionSource> sessionContent = createSessionPresentation();

    private static MatrixPresentation<SessionSource> createSessionPresentation() {
        MatrixPresentation<SessionSource> presentation = new MatrixPresentation<SessionSource>();
        // The title is each source's getName, and addSession also uses that name to find
        // duplicates.
        presentation.setTitle(new BeanFunction(SessionSource.class, "getName"));
        presentation.setIcon(new FixedFunction(ResourceManager.getIcon("small/favorite.png")));
        return presentation;
    }

    private static JPopupMenu menu = null;

    /**
     * Built once and then reused; its two actions call Application.startLogon and dropFavorite
     * with the selected source.
     */
    private static JPopupMenu menu() {
        if (menu == null) {
            menu = new JPopupMenu();
            menu.add(GUICreator.createMenuItem(ActionBuilder.actionGeneric(Language.getText("sessions.favorites.open"), "small/plug.png", selector, new StaticInvocation(
                Application.class, "startLogon"))));
            menu.add(GUICreator.createMenuItem(ActionBuilder.actionGeneric(Language.getText("sessions.favorites.delete"), "small/favorite-remove.png",
                selector, new StaticInvocation(FavoriteSessionsPane.class, "dropFavorite"))));
        }
        return menu;
    }

    public static void addToFavorites(CommonSession session) {
        if (pane == null) {
            initialize();
        }
        // The source is saved to configuration unless a source with the same name is already
        // listed.
        addSession(session.getSource(), true);
    }

    public static void dropFavorite(SessionSource source) {
        if (pane == null) {
            initialize();
        }
        removeSession(source, true);
    }

    /**
     * This node holds only the old favorites string and the flag that marks its migration as done.
     */
    private static final Preferences prefs = Preferences.userRoot().node("solviTix/start");

    private static void loadSessionsFromPreferences() {
        for (String session : Home.getGlobalConfiguration().getStrings("sessions.favorites.session")) {
            // Splits on '@', ':' or '/'. "name@host:6000/path" gives name, host, 6000 and path,
            // while "name@host:/path" leaves the port empty, so 5465 is used. Fewer than four
            // parts, or a port that is not a number, throws.
            String[] params = session.split("@|:|/");
            int port = params[2] == null || params[2].length() == 0 ? 5465 : Integer.parseInt(params[2]);
            // The entry is not saved here because it was just read from the configuration.
            addSession(new DefaultSessionSource(params[0], null, params[1], port, params[3]), false);
        }
        // Old entries are separated by '|' and are saved into configuration as they are added. The
        // flag is set even when nothing was found, so this runs only once.
        if (!prefs.getBoolean("favorite-sessions-migrated", false)) {
            String _sessions = prefs.get("favorite-sessions", null);
            if (_sessions != null && _sessions.length() > 0) {
                for (String session : _sessions.split("\\|")) {
                    String[] params = session.split("@|:|/");
                    int port = params[2] == null || params[2].length() == 0 ? 5465 : Integer.parseInt(params[2]);
                    addSession(new DefaultSessionSource(params[0], null, params[1], port, params[3]), true);
                }
            }
            prefs.putBoolean("favorite-sessions-migrated", true);
        }
    }

    private static void addSession(SessionSource source, boolean savePreferences) {
        // A linear scan by name; on the first match the method returns without adding or saving.
        int count = sessions.getChildCount(ObjectTreeModel.ROOT);
        for (int i = 0; i < count; ++i) {
            SessionSource _source = (SessionSource) sessions.getChild(ObjectTreeModel.ROOT, i);
            if (_source.getName().equals(source.getName())) {
                return;
            }
        }
        sessions.addChild(ObjectTreeModel.ROOT, source);
        if (savePreferences) {
            // The source is stored in its toString form, and removeSession removes it using the
            // same form.
            Home.getGlobalConfiguration().addString("sessions.favorites.session", source.toString());
        }
    }

    private static void removeSession(SessionSource source, boolean savePreferences) {
        sessions.remove(source);
        if (savePreferences) {
            Home.getGlobalConfiguration().removeString("sessions.favorites.session", source.toString());
        }
    }
}
