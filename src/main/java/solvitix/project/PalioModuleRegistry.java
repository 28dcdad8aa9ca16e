/*
 * Keeps a lazily loaded, cached map from module name to module info, shared by all threads through
 * a read/write lock. The first call to getModules or getModule loads the full name list from the
 * session with every value empty. getModule then fetches a module's functions on first request and
 * stores them, so each module is fetched at most once while it stays cached. Reads of an already
 * loaded entry take only the read lock, and any loading takes the write lock.
 */
package solvitix.project;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.com.obtalor.jpalio.lang.classes.palio.RemotePalioClassRegistry;
import pl.com.obtalor.jpalio.lang.modules.palio.PalioModuleInfo;
import pl.com.obtalor.jpalio.model.AbstractPalioModuleRegistry;

import torn.omea.framework.errors.OmeaException;

public class PalioModuleRegistry extends AbstractPalioModuleRegistry {

        /**
         * Guards both the creation of modules and the filling of its values.
         */
        private final ReentrantReadWriteLock registryLock = new ReentrantReadWriteLock();
	/**
	 * Null until loadModules succeeds. A key with a null value means the module exists but its
	 * functions have not been fetched yet.
	 */
	private Map<String, PalioModuleInfo> modules;
	private final Session session;
	private final RemotePalioClassRegistry remoteClassRegistry;
	
	
	public PalioModuleRegistry (Session session, RemotePalioClassRegistry remoteClassRegistry) {
		this.session = session;
		this.remoteClassRegistry = remoteClassRegistry;
	}
	
	@Override
	public Collection<String> getModules () {
	    // Fast path under the read lock. A read lock cannot be upgraded to the write lock, so it
	    // is released first and the null check is repeated under the write lock, because another
	    // thread may have loaded the map in between.
	    registryLock.readLock().lock();
        try {
            if(modules != null) {
                return modules.keySet();
            }
        } finally {
            registryLock.readLock().unlock();
        }

        registryLock.writeLock().lock();
        try {
            if(modules == null) {
                loadModules();
            }
            // If loadModules fails, it throws with the cause, so modules is not null here.
            return modules.keySet();

        } finally {
            registryLock.writeLock().unlock();
        }
	}

	@Override
	public PalioModuleInfo getModule (String name) throws Exception {
        // Three outcomes under the read lock: a cached module is returned, a name the map lacks
        // returns null at once, and a known but unloaded name (key present, value null) falls
        // through to the write lock to be fetched.
        registryLock.readLock().lock();
        try {
            if(modules != null) {
                PalioModuleInfo module = modules.get(name);
                if(module != null) {
                    return module;
                } else if (!modules.containsKey(name)) {
                    return null;
                }
            }

        } finally {
            registryLock.readLock().unlock();
        }

        registryLock.writeLock().lock();
        try {
            if(modules == null) {
                loadModules();
            }
            PalioModuleInfo loaded = modules.get(name);
            // Checked again under the write lock, since another thread may have fetched the module
            // after the read lock was released.
            if(loaded == null && modules.containsKey(name)) {
                // The remote class registry is bound to this thread only for the duration of
                // getFunctions and is unbound in finally, even if the fetch throws.
                remoteClassRegistry.setRegistryForThread();
                try {
                    loaded = session.getFunctions(name);
                } finally {
                    RemotePalioClassRegistry.unsetRegistryForThread();
                }
                modules.put(name, loaded);
            }
            return loaded;

        } finally {
            registryLock.writeLock().unlock();
        }
	}

	/**
	 * On failure an unchecked exception carrying the cause is thrown and modules stays null, so the
	 * next caller tries again.
	 */
	private void loadModules(){
        try {
            List<String> moduleNames = session.getAllModules();

            // A TreeMap keeps the module names sorted for getModules. The map is assigned before
            // it is filled, but only under the write lock.
            modules = new TreeMap<String, PalioModuleInfo>();
            for (String module : moduleNames){
                modules.put(module, null);
            }

        } catch (OmeaException e) {
            throw new RuntimeException(e);
        }
    }
}
