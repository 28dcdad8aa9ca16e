/*
 * Keeps a registry of openable modules keyed by string id, and opens them for a session. The
 * static block builds one InstanceModule per module, and the ModuleProxy constructor puts each
 * proxy into the shared proxies map, so building a proxy is what registers it. Callers look a
 * proxy up by id, either to open its module in the session's main frame or to get a Swing action
 * that does so. Each InstanceModule creates its module class by reflection the first time a
 * session asks for it, caches it for that session, and disposes it when the workspace reports that
 * session removed.
 */
package solvitix.main;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

import javax.swing.Action;
import javax.swing.Icon;

import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.session.CommonSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.dynamic.Dynamic;
import torn.util.Property;
import torn.util.ResourceManager;

public class ModuleManager {

    /**
     * Private so the class is never instantiated; all access goes through static members.
     */
    private ModuleManager() {
    }
    
    /**
     * A handle to module that can create module object. 
     *
     */
    static public abstract class ModuleProxy {
        
        final protected String id;
        final protected String shortName;
        final protected String longName;
        /**
         * Fully qualified class name that InstanceModule hands to Dynamic.instantiate when it
         * creates the module.
         */
        final protected String className;
        final protected String iconName;
        /**
         * Handed to PreferencedGenericAction as its second argument in openModuleAction; every
         * static registration passes its description text key here.
         */
        final protected String key;
        
        /**
         * Registration happens as the last step, so a second proxy with the same id replaces the
         * first one's value while keeping the first one's position in the LinkedHashMap.
         */
        ModuleProxy(String id, String shortName, String longName, String className, String iconName, String key) {
            this.id = id;
            this.shortName = shortName;
            this.longName = longName;
            this.className = className;
            this.iconName = iconName;
            this.key = key;
            ModuleManager.proxies.put(id, this);
        }
        
        public String getId() {
            return id;
        }
        
        /**
         * A null iconName gives a null icon, and openModuleAction stores that null as the action's
         * SMALL_ICON.
         */
        public Icon getIcon() {
            return iconName == null ? null : ResourceManager.getIcon(iconName);
        }
        
        public String getKey() {
            return key;
        }
       
        public String getShortName() {
            return shortName;
        }

        public String getLongName() {
            return longName;
        }
        
        /**
         * Returns the module for the session; InstanceModule creates it on the first call and
         * returns the cached instance afterwards.
         */
        public abstract Module getModule(Session session);
        
        /**
         * Makes the module visible to the user and returns it; InstanceModule activates it in the
         * session's MainFrame.
         */
        public abstract Module open(Session session);
        
        /**
         * Decides from the session whether this module may be offered; InstanceModule checks the
         * session's roles.
         */
        protected abstract boolean canBeShown(Session session);
    }
    
    /**
     * Must stay declared above the static block, because static initializers run in text order and
     * the proxy constructors write into this map; the capacity of 7 is only a starting size, since
     * 13 proxies are registered. The LinkedHashMap keeps registration order, and getAllModules
     * returns proxies in that order.
     */
    private static final LinkedHashMap<String, ModuleProxy> proxies = new LinkedHashMap<String, ModuleProxy>(7);
    
    static {
        // register static modules
        new InstanceModule(
            "OBJECT_MANAGER",
            Language.getText("objects.module-title"),
            Language.getText("objects.module-description"),
            "solvitix.modules.ObjectManager",
            "cool/objects.png",
            "objects.module-description",
            false,
            "designer", "designer-readonly");
        new InstanceModule(
            "PAGE_MANAGER",
            Language.getText("pages.module-title"),
            Language.getText("pages.module-description"),
            "solvitix.modules.PageManager",
            "cool/page.png",
            "pages.module-description",
            false,
                "designer", "designer-readonly");
        new InstanceModule(
            "PRIVILEGES_MANAGER",
            Language.getText("privs.module-title"),
            Language.getText("privs.module-description"),
            "solvitix.modules.PrivilegesManager",
            "cool/key.png",
            "privs.module-description",
            false,
            "designer", "designer-readonly");
        new InstanceModule(
            "ROLES_MANAGER",
            Language.getText("roles.module-title"),
            Language.getText("roles.module-description"),
            "solvitix.modules.RolesManager",
            "cool/roles.png",
            "roles.module-description",
            false,
            "designer", "designer-readonly");
        new InstanceModule(
            "FEATURES_MANAGER",
            Language.getText("features.module-title"),
            Language.getText("features.module-description"),
            "solvitix.modules.FeaturesManager",
            "cool/features.png",
            "features.module-description",
            false,
            "designer", "designer-readonly");
        // Besides the two designer roles, also accepts "task-manager", the same role set
        // Navigation uses for its jump-to-task action.
        new InstanceModule(
            "TASK_MANAGER",
            Language.getText("tasks.module-title"),
            Language.getText("tasks.module-description"),
            "solvitix.modules.tasks.TasksManager",
            "cool/tasks.png",
            "tasks.module-description",
            false,
            "designer", "designer-readonly", "task-manager");
        new InstanceModule(
            "GLOBALS_MANAGER",
            Language.getText("globals.module-title"),
            Language.getText("globals.module-description"),
            "solvitix.modules.GlobalsManager",
            "cool/parameters.png",
            "globals.module-description",
            false,
            "designer", "designer-readonly");
        // Lists only "designer" with no read-only role, as the history and version-source entries
        // also do.
        new InstanceModule(
            "CONNECTORS_MANAGER",
            Language.getText("connectors.module-title"),
            Language.getText("connectors.module-description"),
            "solvitix.modules.ConnectorsManager",
            "small/search-in-database.png",
            "connectors.module-description",
            false,
            "designer");
        new InstanceModule(
            "SCHEMA_MANAGER",
            Language.getText("schema.module-title"),
            Language.getText("schema.module-description"),
            "solvitix.modules.schema.SchemaManager",
            "main/schema.png",
            "schema.module-description",
            false,
            "designer", "designer-readonly");
        new InstanceModule(
            "HISTORY_MANAGER",
            Language.getText("history.module-title"),
            Language.getText("history.module-description"),
            "solvitix.modules.history.HistoryManager",
            "cool/history.png",
            "history.module-description",
            false,
            "designer");
        new InstanceModule(
            "VERSION_MANAGER",
            Language.getText("versions.local.module-title"),
            Language.getText("versions.local.module-description"),
            "solvitix.modules.VersionManager",
            "cool/pages.png",
            "versions.local.module-description",
            false,
                "versioner", "versioner-readonly");
        new InstanceModule(
            "VERSION_SOURCE_MANAGER",
            Language.getText("versions.source.module-title"),
            Language.getText("versions.source.module-description"),
            "solvitix.modules.VersionSourceManager",
            "cool/pages.png",
            "versions.source.module-description",
            false,
            "versioner");
        // Passes admin as true and no role names, so roles is an empty array and canBeShown relies
        // only on session.hasRoles(true) with nothing to match.
        new InstanceModule(
            "DS_USERS_MANAGER",
            Language.getText("users.module-title"),
            Language.getText("users.module-description"),
            "solvitix.modules.DesignerUsersManager",
            "cool/roles.png",
            "users.module-description",
            true);
    }

    /**
     * Returns the map's values view, so it follows later registrations, and removing from it would
     * unregister a proxy.
     */
    public static Collection<ModuleProxy> getAllModules() {
        return proxies.values();
    }
    
    /**
     * Module proxy that creates, caches and disposes one module instance per session, and shows it
     * only to sessions whose roles match.
     */
    final static class InstanceModule extends ModuleProxy implements WorkspaceListener {
        
        /**
         * Raw map keyed by session, so reads need a cast to Module; getModule looks up by Session
         * while sessionRemoved looks up by CommonSession, and both rely on the same key equality.
         */
        private final HashMap moduleCache = new HashMap<Session, Module>(15);
        final private String[] roles;
        final private boolean admin;
        
        /**
         * Each instance listens to the workspace for its whole lifetime, so every registered
         * module gets every session-removal event.
         */
        InstanceModule(String id, String shortName, String longName, String className, String iconName, String key, boolean admin, String... roles) {
            super(id, shortName, longName, className, iconName, key);  
            WorkspaceManager.addWorkspaceListener(this);
            this.roles = roles;
            this.admin = admin;
        }
        
        @Override
        public Module getModule(Session context) {
            // Looks the session up first, so reflective creation happens at most once per session
            // while an entry is cached.
            Module module = (Module)moduleCache.get(context);
            if (module == null) {
                // Passes the session as the only constructor argument.
                module = (Module)Dynamic.instantiate(
                    className,
                    Module.class,
                    new Object[] { context });
                moduleCache.put(context, module);
            }
            return module;
        }

        public void sessionAdded(CommonSession context) {}

        public void activeSessionChanged(CommonSession oldContext, CommonSession newContext) {}

        /**
         * Disposes the cached module and drops it, so a later getModule for an equal session
         * builds a new instance; nothing happens if the session never opened this module.
         */
        public void sessionRemoved(CommonSession context) {
            Module module = (Module)moduleCache.get(context);
            if (module != null) {
                module.dispose();
                moduleCache.remove(context);
            }
        }
        
        /**
         * Calls createMenuBar again on every open, then requests focus after activation so that
         * the module's content receives keyboard input.
         */
        public Module open(Session context) {
            Module module = getModule(context);
            MainFrame.getFrame(context).activateModule(module.getTitle(), module.getContentPane(), module.createMenuBar());
            module.requestFocusInWindow();
            return module;
        }
        
        @Override
        protected boolean canBeShown(Session session) {
            // The admin flag and the role list are both handed to the session, which makes the
            // decision.
            return session.hasRoles(admin, roles);
        }
    }
    
    /**
     * Throws NoSuchElementException for an unknown id, so openModule and openModuleAction fail at
     * once instead of returning null.
     */
    private static ModuleProxy getProxy(String id) {
        ModuleProxy module = proxies.get(id);
        if (module == null) {
            throw new NoSuchElementException("No module exists with id : " + id);
        }
        return module;
    }
    
    /**
     * Ignores id, so every module of a session shares that session's single MainFrame.
     */
    static CommonFrame getFrameForModule(Session session, String id) {
        return MainFrame.getFrame(session);
    }
    
    public static Module openModule(Session session, String id) {
        return getProxy(id).open(session);
    }
    
    /**
     * The shortName flag picks only the action label, while the tooltip always uses the long name;
     * the click handler captures the id rather than the proxy, so each click looks the proxy up
     * again through openModule.
     */
    static Action openModuleAction(final Session session, final String id, final boolean shortName) {
        
        ModuleProxy moduleProxy = getProxy(id);
        Icon icon = moduleProxy.getIcon();
        
        PreferencedGenericAction action = new PreferencedGenericAction(
            shortName ? moduleProxy.getShortName() : moduleProxy.getLongName(),
            moduleProxy.getKey(),
            new Property(Action.SHORT_DESCRIPTION, moduleProxy.getLongName()),
            new Property(Action.SMALL_ICON, icon)) {
            
            public void actionPerformed(ActionEvent event) {
                openModule(session, id);
            }
        };
        return action;
    }
}
