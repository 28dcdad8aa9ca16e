/*
 * Keeps the list of module names and each module's function info, both read through the session,
 * and resolves public function names against them. The name list is loaded on first use, with a
 * null placeholder for each module, and a module's info replaces its placeholder on first lookup.
 * Map access goes through a read-write lock: readers try the cache first and fall back to the
 * write lock, checking again there before loading.
 */
package solvitix.project;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.com.obtalor.jpalio.lang.classes.RemotePalioClassRegistry;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.PalioModuleInfo;

import torn.omea.framework.errors.OmeaException;
import torn.util.TextUtils;

public class PalioModuleRegistry
{
	public static final String[] DEFAULT_MODULES = {"palio", "logic", "mth", "text", "page", "util"};


	public PalioModuleFunctionInfo getFunctionInfo(String publicName) throws OmeaException
	{
		// A name without a dot is looked up in the default modules in array order, ignoring case,
		// and the first match wins. If one of those modules is unknown to the registry, the lookup
		// ends with null.
		if (TextUtils.countChars(publicName, '.') < 1)
		{
			for (String module_name : DEFAULT_MODULES)
			{
				PalioModuleInfo module = getModule(module_name);
				if (module == null)
					return null;

				for (PalioModuleFunctionInfo function : module.getAllFunctions())
					if (function.getPublicName().equalsIgnoreCase(publicName))
						return function;
			}
		}

		String[] parts = TextUtils.split(publicName, '.');
		if (parts.length < 2)
			return null;

		// A dotted name resolves as module, then function: "Text.upper" looks up "upper" in module
		// "text". Any parts after the second are ignored.
		String moduleName = parts[0].toLowerCase();
		String functionName = parts[1];

		PalioModuleInfo module = getModule(moduleName);
		if (module == null)
			return null;

		for (PalioModuleFunctionInfo function : module.getAllFunctions())
			if (function.getPublicName().equalsIgnoreCase(functionName))
				return function;

		return null;
	}

	private final ReentrantReadWriteLock registryLock = new ReentrantReadWriteLock();
	/**
	 * Null until loadModules runs. After that, it holds every module name, with a null value until
	 * that module is fetched.
	 */
	private Map<String, PalioModuleInfo> modules;
	private final Session session;
	private final RemotePalioClassRegistry remoteClassRegistry;

	public PalioModuleRegistry(Session session, RemotePalioClassRegistry remoteClassRegistry)
	{
		this.session = session;
		this.remoteClassRegistry = remoteClassRegistry;
	}

	public Collection<String> getModules() throws OmeaException
	{
		registryLock.readLock().lock();
		try
		{
			if (modules != null)
				return modules.keySet();
		}
		finally
		{
			registryLock.readLock().unlock();
		}

		registryLock.writeLock().lock();
		try
		{
			// Checked again because another thread may have loaded the map between this thread
			// releasing the read lock and taking the write lock.
			if (modules == null)
				loadModules();
			return modules.keySet();
		}
		finally
		{
			registryLock.writeLock().unlock();
		}
	}

	public PalioModuleInfo getModule(String name) throws OmeaException
	{
		registryLock.readLock().lock();
		try
		{
			if (modules != null)
			{
				PalioModuleInfo module = modules.get(name);
				if (module != null)
					return module;

				// containsKey tells a known but unfetched module (null value, which falls through
				// to the fetch) apart from an unknown name, which returns null.
				if (!modules.containsKey(name))
					return null;
			}
		}
		finally
		{
			registryLock.readLock().unlock();
		}

		registryLock.writeLock().lock();
		try
		{
			if (modules == null)
				loadModules();

			PalioModuleInfo module = modules.get(name);
			if (module == null && modules.containsKey(name))
			{
				// The remote class registry is bound to this thread only while the fetch runs, and
				// is unbound even if getFunctions throws.
				remoteClassRegistry.setRegistryForThread();
				try
				{
					module = session.getFunctions(name);
				}
				finally
				{
					RemotePalioClassRegistry.unsetRegistryForThread();
				}
				modules.put(name, module);
			}
			return module;
		}
		finally
		{
			registryLock.writeLock().unlock();
		}
	}

	private void loadModules() throws OmeaException
	{
		List<String> moduleNames = session.getAllModules();
		modules = new TreeMap<String, PalioModuleInfo>();
		for (String module : moduleNames)
			modules.put(module, null);
	}
}
