/*
 * Gives each Session one manager that lazily loads the session's module names and each module's
 * functions from the module registry. It keeps them in per-instance lists and exposes them as a
 * three-level Swing tree: a root sentinel, then modules, then functions. The loaded lists are
 * built once and then reused, so later registry changes are not picked up by the same manager. The
 * static getFunctionManager holds managers weakly per session. A manager that nobody else
 * references can be dropped and rebuilt with empty caches.
 */
package solvitix.modules.functions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.tree.TreeModel;

import solvitix.project.Session;

import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.PalioModuleInfo;

import torn.gui.AbstractTreeModel;
import torn.omea.framework.errors.OmeaException;

public class FunctionManager {

    public static final String[] DEFAULT_MODULES = {
        "palio",
        "logic",
        "mth",
        "text",
        "page",
        "util"
    };

    final Session context;

    public FunctionManager(Session context) {
        this.context = context;
    }

    /**
     * Keyed by ModuleInfo, which has no equals or hashCode of its own here, so the keys match by
     * identity. Hits depend on callers passing the instances stored in the modules list.
     */
    private final Map<ModuleInfo, List<FunctionInfo>> functionsCache = new HashMap<>();

    Session getContext() {
        return context;
    }

    /**
     * On a cache miss, the module is looked up by name and each registry function is wrapped. A
     * failure returns an immutable empty list without caching it, so the next call tries again.
     * Only exceptions that are not OmeaException print a stack trace.
     */
    @SuppressWarnings("unchecked")
    List<FunctionInfo> getFunctions(ModuleInfo module) {
        try {
            List<FunctionInfo> functions = functionsCache.get(module);
            if (functions == null) {
                Collection<ModuleFunctionInfo> moduleFunctions = context.getModuleRegistry().getModule(module.getName()).getAllFunctions();
                functions = new ArrayList<>(moduleFunctions.size());
                for (ModuleFunctionInfo function : moduleFunctions) {
                    functions.add(new FunctionInfo(module, function));
                }
                functionsCache.put(module, functions);
            }
            return functions;
        } catch (Exception ex) {
            if (ex instanceof OmeaException) {
                return Collections.emptyList();
            } else {
                ex.printStackTrace();
                return Collections.emptyList();
            }
        }
    }
    /**
     * Null means not loaded yet. If getAllModules throws, the field stays null and the next call
     * retries.
     */
    private ArrayList<ModuleInfo> modules = null;
    private TreeModel functionTreeModel;

    @SuppressWarnings("unchecked")
    public List<ModuleInfo> getModules() {
        try {
            if (modules == null) {
                List<String> moduleNames = context.getAllModules();
                modules = new ArrayList<>(moduleNames.size());
                for (String module : moduleNames) {
                    modules.add(new ModuleInfo(this, module));
                }
            }
            return modules;
        } catch (OmeaException ex) {
            return Collections.emptyList();
        }
    }

    /**
     * Scans linearly without regard to case, so "TEXT" finds the module "text". Returns null when
     * nothing matches.
     */
    public ModuleInfo getModuleInfo(String name) {
        for (ModuleInfo module : getModules()) {
            if (module.getName().equalsIgnoreCase(name)) {
                return module;
            }
        }
        return null;
    }

    public ModuleInfo getModuleInfo(PalioModuleInfo module) {
        return getModuleInfo(module.getName());
    }

    /**
     * Matches descriptors by equals within the function's own module. An unknown module makes
     * getFunctions fall into its catch and return an empty list, so the result is null.
     */
    public FunctionInfo getFunctionInfo(ModuleFunctionInfo function) {
        if (function == null) return null;
        for (FunctionInfo uiFunction : getFunctions(getModuleInfo(function.getModule()))) {
            if (uiFunction.getInfo().equals(function)) {
                return uiFunction;
            }
        }
        return null;
    }

    public TreeModel getFunctionTreeModel() {
        if (functionTreeModel == null) {
            functionTreeModel = new FunctionTreeModel();
        }
        return functionTreeModel;
    }

    /**
     * The root is a private string compared by identity, so only this exact object counts as the
     * root. Any parent that is not the root, a ModuleInfo or a FunctionInfo throws
     * RuntimeException.
     */
    final class FunctionTreeModel extends AbstractTreeModel {
        private final Object root;

        FunctionTreeModel() {
            this.root = "ROOT";
        }

        public Object getChild(Object parent, int index) {
            if (parent == root) {
                // An index outside the list throws IndexOutOfBoundsException from the list itself.
                return getModules().get(index);
            } else if (parent instanceof FunctionInfo) {
                throw new IndexOutOfBoundsException();
            } else if (parent instanceof ModuleInfo) {
                return getFunctions((ModuleInfo) parent).get(index);
            } else {
                throw new RuntimeException();
            }
        }

        public int getChildCount(Object parent) {
            if (parent == root) {
                return getModules().size();
            } else if (parent instanceof FunctionInfo) {
                return 0;
            } else if (parent instanceof ModuleInfo) {
                return getFunctions((ModuleInfo) parent).size();
            } else {
                throw new RuntimeException();
            }
        }

        public int getIndexOfChild(Object parent, Object child) {
            if (parent == root) {
                // indexOf returns -1 for a child that is not present. ModuleInfo children match by
                // identity.
                return getModules().indexOf(child);
            } else if (parent instanceof FunctionInfo) {
                return -1;
            } else if (parent instanceof ModuleInfo) {
                return getFunctions((ModuleInfo) parent).indexOf(child);
            } else {
                throw new RuntimeException();
            }
        }

        public Object getRoot() {
            return root;
        }

        public boolean isLeaf(Object node) {
            return node instanceof FunctionInfo;
        }
    }

    /**
     * Keys are held weakly by the map. Values are wrapped in WeakReference because each manager
     * strongly holds its Session, and a strong value would keep its own key reachable forever.
     */
    private static final WeakHashMap<Session,WeakReference<FunctionManager>> functionManagerCache = new WeakHashMap<>();

    public static FunctionManager getFunctionManager(Session context) {
        WeakReference<FunctionManager> ref = functionManagerCache.get(context);
        // The reference may already be cleared, and then a fresh manager replaces it.
        FunctionManager functionManager = ref == null ? null : ref.get();
        if (functionManager == null) {
            functionManager = new FunctionManager(context);
            functionManagerCache.put(context, new WeakReference<>(functionManager));
        }
        return functionManager;
    }
}
