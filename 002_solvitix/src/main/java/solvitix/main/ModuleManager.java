/*
 * Keeps a registry of the application's modules and opens them for a session. Each module is
 * described by a proxy holding its id, names, implementation class name, icon path and optional
 * shortcut. The static block creates every InstanceModule, and each proxy's constructor adds
 * itself to the shared insertion-ordered map, so getAllModules lists them in registration order.
 * openModule and openModuleAction find a proxy by id. The proxy then builds or reuses one Module
 * per session, shows it in that session's main frame and focuses it. Cached modules are disposed
 * when the workspace reports their session removed.
 */
package solvitix.main;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.session.CommonSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.dynamic.Dynamic;
import torn.util.ResourceManager;

public class ModuleManager {

    /**
     * Holds only display data. Subclasses decide how a Module is made and whether a session may
     * see it. Building a proxy registers it, so it is in the registry from the moment it exists.
     */
    public static abstract class ModuleProxy {

        protected final String id;
        protected final String shortName;
        protected final String longName;
        protected final String className;
        protected final String iconName;
        protected final KeyStroke keyStroke;

        ModuleProxy(
            String id, String shortName, String longName,
            String className, String iconName, KeyStroke keyStroke) {

            this.id = id;
            this.shortName = shortName;
            this.longName = longName;
            this.className = className;
            this.iconName = iconName;
            this.keyStroke = keyStroke;

            // Registration happens inside the constructor, keyed by id. A second proxy with the
            // same id replaces the first in the map but keeps the first one's position, since a
            // LinkedHashMap keeps the original insertion order when a key is put again.
            proxies.put(id, this);
        }

        public String getId() {
            return id;
        }
        public Icon getIcon() {
            // The icon is fetched from ResourceManager on each call rather than stored. A null
            // icon name gives a null icon, which openModuleAction treats as no icon.
            return iconName == null ? null : ResourceManager.getIcon(iconName);
        }
        public KeyStroke getKeyStroke() {
            return keyStroke;
        }
        public String getShortName() {
            return shortName;
        }
        public String getLongName() {
            return longName;
        }

        public abstract Module getModule(Session context);
        public abstract Module open(Session context);

        protected abstract boolean canBeShown(Session context);

    }

    /**
     * Iteration order is registration order in the static block. This field is declared above that
     * block, so it is already set when the constructors there call put; moving the block above it
     * would leave the map null during registration.
     */
    private static final LinkedHashMap<String, ModuleProxy> proxies =
        new LinkedHashMap<String, ModuleProxy>(7);

    public static Collection<ModuleProxy> getAllModules() {
        return proxies.values();
    }

    // ----- Module instance management ---------------------------------------

    static final class InstanceModule extends ModuleProxy implements WorkspaceListener {

        /**
         * Holds one Module per session key. getModule adds entries lazily and sessionRemoved takes
         * them out.
         */
        private final HashMap moduleCache = new HashMap(7);
        private final String[] roles;
        private final boolean admin;

        InstanceModule(
            String id, String shortName, String longName,
            String className, String iconName, KeyStroke keyStroke,
            boolean admin, String ... roles) {

            super(id, shortName, longName, className, iconName, keyStroke);
            // Listening to the workspace lets sessionRemoved dispose and evict the module of a
            // closing session. This runs once per proxy, that is once per entry in the static
            // block.
            WorkspaceManager.addWorkspaceListener(this);
            this.roles = roles;
            this.admin = admin;
        }

        /**
         * Asks Dynamic.instantiate for className as a Module, with the session as the only
         * argument. For example, the first call for session S creates and caches the module, and
         * later calls for S return that same instance until S is removed.
         */
        public Module getModule(Session context) {
            Module module = (Module) moduleCache.get(context);
            if (module == null) {
                module = (Module) Dynamic.instantiate(className, Module.class, new Object[] { context });
                moduleCache.put(context, module);
            }
            return module;
        }
        public void sessionAdded(CommonSession context) {
            // nothing
        }
        public void activeSessionChanged(CommonSession oldc, CommonSession newc) {
            // nothing
        }
        /**
         * Only modules that were actually created are disposed. A session that never opened this
         * module leaves the cache unchanged.
         */
        public void sessionRemoved(CommonSession context) {
            Module module = (Module) moduleCache.get(context);
            if (module != null) {
                module.dispose();
                moduleCache.remove(context);
            }
        }

        /**
         * The session's frame receives the module's title, content pane and a newly created menu
         * bar. Focus is requested only after activation, so the module's component is already in
         * the frame when it asks.
         */
        public Module open(final Session context) {
            Module module = getModule(context);

            MainFrame.getFrame(context).activateModule(
                module.getTitle(), module.getContentPane(), module.createMenuBar());

            module.requestFocus();
            return module;
        }

        /**
         * Delegates to the session with the admin flag and role list. For DS_USERS_MANAGER the
         * flag is true and the list is empty.
         */
        protected boolean canBeShown(Session context) {
            return context.hasRoles(admin, roles);
        }

    }

    // ----- Module opening ---------------------------------------------------

    private static ModuleProxy getProxy(String id) {
        // Unknown ids fail with NoSuchElementException instead of returning null, so openModule
        // and openModuleAction never receive a missing proxy.
        ModuleProxy module = proxies.get(id);
        if (module == null) {
            throw new NoSuchElementException("No module exists with id : "+id);
        }
        return module;
    }

    static CommonFrame getFrameForModule(Session context, String id) {
        return MainFrame.getFrame(context);
    }

    // ----- Public interface -------------------------------------------------

    public static Module openModule(final Session context, String id) {
        return getProxy(id).open(context);
    }

    /**
     * The proxy is looked up while the action is built, so an unknown id throws here rather than
     * on click; the click handler looks it up again through openModule. With shortName true the
     * menu text is the short name, and the tooltip is always the long name.
     */
    static Action openModuleAction(final Session context, final String id, boolean shortName) {
        final ModuleProxy moduleProxy = getProxy(id);

        final Icon icon = moduleProxy.getIcon();
        final KeyStroke stroke = moduleProxy.getKeyStroke();

        AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                openModule(context, id);
            }
        };
        action.putValue(Action.NAME, shortName ?
            moduleProxy.getShortName() : moduleProxy.getLongName());
        action.putValue(Action.SHORT_DESCRIPTION, moduleProxy.getLongName());
        // Icon and accelerator are set only when present. For example, SCHEMA_MANAGER and
        // HISTORY_MANAGER have no keystroke, so their actions get no ACCELERATOR_KEY.
        if (icon != null) {
            action.putValue(Action.SMALL_ICON, icon);
        }
        if (stroke != null) {
            action.putValue(Action.ACCELERATOR_KEY, stroke);
        }

        return action;
    }

    static {
        // The order of these calls fixes the order of getAllModules. In each call, the boolean
        // after the keystroke is the admin flag and the trailing strings are the roles handed to
        // hasRoles.
        new InstanceModule(
            "OBJECT_MANAGER",
            Language.getText("objects.module-title"),
            Language.getText("objects.module-description"),
            "solvitix.modules.ObjectManager", "cool/objects.png",
            KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK), false, "designer", "designer-readonly");
        new InstanceModule(
            "PAGE_MANAGER",
            Language.getText("pages.module-title"),
            Language.getText("pages.module-description"),
            "solvitix.modules.PageManager", "cool/page.png",
            KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK), false, "designer", "designer-readonly");
        new InstanceModule(
            "PRIVILEDGES_MANAGER",
            Language.getText("privs.module-title"),
            Language.getText("privs.module-description"),
            "solvitix.modules.PriviledgesManager", "cool/key.png",
            KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.ALT_DOWN_MASK), false, "designer", "designer-readonly");
        new InstanceModule(
            "ROLES_MANAGER",
            Language.getText("roles.module-title"),
            Language.getText("roles.module-description"),
            "solvitix.modules.RolesManager", "cool/roles.png",
            KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.ALT_DOWN_MASK), false, "designer", "designer-readonly");
        new InstanceModule(
            "TASK_MANAGER",
            Language.getText("tasks.module-title"),
            Language.getText("tasks.module-description"),
            "solvitix.modules.tasks.TasksManager", "cool/tasks.png",
            KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.ALT_DOWN_MASK), false, "designer", "designer-readonly", "task-manager");
        new InstanceModule(
            "GlOBALS_MANAGER",
            Language.getText("globals.module-title"),
            Language.getText("globals.module-description"),
            "solvitix.modules.GlobalsManager", "cool/parameters.png",
            KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.ALT_DOWN_MASK), false, "designer", "designer-readonly");
        new InstanceModule(
            "CONNECTORS_MANAGER",
            Language.getText("connectors.module-title"),
            Language.getText("connectors.module-description"),
            "solvitix.modules.ConnectorsManager", "small/search-in-database.png",
            KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.ALT_DOWN_MASK), false, "designer");
        new InstanceModule(
            "SCHEMA_MANAGER",
            Language.getText("schema.module-title"),
            Language.getText("schema.module-description"),
            "solvitix.modules.schema.SchemaManager", "main/schema.png",
            null, false, "designer");
        new InstanceModule(
            "HISTORY_MANAGER",
            Language.getText("history.module-title"),
            Language.getText("history.module-description"),
            "solvitix.modules.history.HistoryManager", "cool/history.png",
            null, false, "designer");
        new InstanceModule(
            "VERSION_MANAGER",
            Language.getText("versions.local.module-title"),
            Language.getText("versions.local.module-description"),
            "solvitix.modules.VersionManager",  "cool/pages.png",
            KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.ALT_DOWN_MASK), false,
            "versioner", "versioner-readonly");
        new InstanceModule(
            "VERSION_SOURCE_MANAGER",
            Language.getText("versions.source.module-title"),
            Language.getText("versions.source.module-description"),
            "solvitix.modules.VersionSourceManager",  "cool/pages.png",
            KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.ALT_DOWN_MASK), false, "versioner");
        // No role strings follow the admin flag, so the varargs parameter receives an empty array
        // rather than null.
        new InstanceModule(
            "DS_USERS_MANAGER",
            Language.getText("users.module-title"),
            Language.getText("users.module-description"),
            "solvitix.modules.DesignerUsersManager", "cool/roles.png",
            KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK), true);
    }

}
