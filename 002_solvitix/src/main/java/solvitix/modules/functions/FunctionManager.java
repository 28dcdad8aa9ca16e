/*
 * Builds and caches, per session, the UI view of the available modules and their functions.
 * getFunctionManager hands out one manager per Session, and getModules turns the session's module
 * names into ModuleInfo objects once. getFunctions then wraps each module's functions as
 * FunctionInfo on first request, and FunctionTreeModel exposes these lists as a root, module,
 * function Swing tree. Lookups by name or by library metadata walk the same cached lists, so the
 * tree and callers all receive the same ModuleInfo and FunctionInfo instances.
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

import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleInfo;

import torn.gui.AbstractTreeModel;
import torn.omea.framework.errors.OmeaException;

public class FunctionManager {
    public static final String[] DEFAULT_MODULES = {
        "palio", "logic", "mth", "text", "page", "util"
    };



    final Session context;

    public FunctionManager( Session context ) {
        this.context = context;
    }


    /**
     * Keyed by ModuleInfo, which defines no equals or hashCode, so keys match by identity. This
     * works because getModules hands out the same cached instances on every call.
     */
    private final Map<ModuleInfo, List<FunctionInfo>> functionsCache = new HashMap<ModuleInfo, List<FunctionInfo>>();


    Session getContext () {
        return context;
    }


    /**
     * Builds a module's FunctionInfo list from the session's module registry the first time it is
     * asked for, then caches it. On OmeaException an empty list is returned and nothing is cached,
     * so the next call tries again.
     */
    List<FunctionInfo> getFunctions( ModuleInfo module ) {
        try {
            List<FunctionInfo> functions = functionsCache.get( module );
            if ( functions == null ) {
                Collection<PalioModuleFunctionInfo> moduleFunctions = context.getModuleRegistry().getModule(module.getName()).getAllFunctions();
                functions = new ArrayList<FunctionInfo>( moduleFunctions.size() );
                for ( PalioModuleFunctionInfo function : moduleFunctions ) {
                    functions.add( new FunctionInfo( module, function ) );
                }
                functionsCache.put( module, functions );
            }
            return functions;
        } catch ( OmeaException ex ) {
            return Collections.emptyList();
        }
    }


    /**
     * Stays null until the first successful getModules call. Once built, the list is not rebuilt,
     * so later calls return the same list.
     */
    private ArrayList<ModuleInfo> modules = null;


    public List<ModuleInfo> getModules () {
        try {
            if ( modules == null ) {
                // If listing the modules fails, modules stays null and an immutable empty list is
                // returned, so a later call retries.
                List<String> moduleNames = context.getAllModules();
                modules = new ArrayList<ModuleInfo>( moduleNames.size() );
                for ( String module : moduleNames ) {
                    modules.add( new ModuleInfo( this, module ) );
                }
            }
            return modules;
        } catch ( OmeaException ex ) {
            return Collections.emptyList();
        }
    }

    /**
     * Case-insensitive linear search over the cached modules. If names differing only in case are
     * both present, the first in list order wins; null means no match.
     */
    public ModuleInfo getModuleInfo ( String name ) {
        for ( ModuleInfo module : getModules() ) {
            if ( module.getName().equalsIgnoreCase( name ) ) {
                return module;
            }
        }
        return null;
    }

    public ModuleInfo getModuleInfo ( PalioModuleInfo module ) {
        return getModuleInfo( module.getName() );
    }

    /**
     * Maps library function metadata back to the cached FunctionInfo: it resolves the module by
     * name, then compares with equals. A null input, an unknown module or no equal function all
     * give null.
     */
    public FunctionInfo getFunctionInfo (PalioModuleFunctionInfo function) {
        if ( function == null )
            return null;

        ModuleInfo moduleInfo = getModuleInfo( function.getModule() );
        if ( moduleInfo == null )
            return null;

        for ( FunctionInfo uiFunction : getFunctions( moduleInfo ) ) {
            if ( uiFunction.getInfo().equals( function ) ) {
                return uiFunction;
            }
        }
        return null;
    }

    private TreeModel functionTreeModel;

    public TreeModel getFunctionTreeModel () {
        if ( functionTreeModel == null ) {
            functionTreeModel = new FunctionTreeModel();
        }
        return functionTreeModel;
    }


    /**
     * Three-level tree: a private root string, ModuleInfo children taken from getModules, and
     * FunctionInfo leaves taken from getFunctions. The root is matched by identity, and any other
     * node type makes the query methods throw RuntimeException.
     */
    final class FunctionTreeModel extends AbstractTreeModel {
        private final Object root;

        FunctionTreeModel () {
            root = "ROOT";
        }

        public Object getChild ( Object parent, int index ) {
            if ( parent == root )
                return FunctionManager.this.getModules().get( index );
            else if ( parent instanceof FunctionInfo )
                throw new IndexOutOfBoundsException();
            else if ( parent instanceof ModuleInfo )
                return FunctionManager.this.getFunctions( (ModuleInfo)parent ).get( index );
            else
                throw new RuntimeException();
        }

        public int getChildCount ( Object parent ) {
            if ( parent == root )
                return FunctionManager.this.getModules().size();
            else if ( parent instanceof FunctionInfo )
                return 0;
            else if ( parent instanceof ModuleInfo )
                return FunctionManager.this.getFunctions( (ModuleInfo)parent ).size();
            else
                throw new RuntimeException();
        }

        public int getIndexOfChild ( Object parent, Object child ) {
            if ( parent == root )
                return FunctionManager.this.getModules().indexOf( child );
            else if ( parent instanceof FunctionInfo )
                return -1;
            else if ( parent instanceof ModuleInfo )
                return FunctionManager.this.getFunctions( (ModuleInfo)parent ).indexOf( child );
            else
                throw new RuntimeException();
        }

        public Object getRoot () {
            return root;
        }

        public boolean isLeaf ( Object node ) {
            return ( node instanceof FunctionInfo );
        }
    }


    /**
     * Weak keys, and managers held only weakly since each holds its session, let a closed session
     * and its manager be collected; access is not synchronized.
     */
    private final static WeakHashMap<Session,WeakReference<FunctionManager>> functionManagerCache = new WeakHashMap<Session, WeakReference<FunctionManager>>();

    /**
     * Returns the live manager for this session or creates one. If the previous manager was
     * already collected, a new one replaces it, and its caches are rebuilt from scratch.
     */
    public static FunctionManager getFunctionManager ( Session context ) {
        WeakReference<FunctionManager> reference = functionManagerCache.get( context );
        FunctionManager functionManager = reference == null ? null : reference.get();
        if ( functionManager == null ) {
            functionManager = new FunctionManager( context );
            functionManagerCache.put( context, new WeakReference<FunctionManager>( functionManager ) );
        }
        return functionManager;
    }
}
