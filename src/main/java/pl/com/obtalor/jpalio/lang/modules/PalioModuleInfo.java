/*
 * Base for module descriptions: subclasses supply the name, class name, version and function list,
 * and this class adds lookups over that list. getFunctions filters by internal name. getMatch
 * resolves a call by public name and argument classes, then narrows several candidates with
 * overloads.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;

public abstract class PalioModuleInfo
{
	public abstract String getName();

	public abstract String getClassName();

	public abstract String getVersion();

	public abstract Collection<PalioModuleFunctionInfo> getAllFunctions();

	public Collection<PalioModuleFunctionInfo> getFunctions(String name)
	{
		LinkedList<PalioModuleFunctionInfo> selection = new LinkedList<PalioModuleFunctionInfo>();
		for (PalioModuleFunctionInfo function : getAllFunctions())
			if (function.getInternalName().equals(name))
				selection.add(function);

		return selection;
	}

	/**
	 * Returns null when nothing fits. With several candidates, each one is removed if another
	 * remaining candidate overloads it, and the first survivor is returned. For f(Object) and
	 * f(String) called with a String, f(String) overloads f(Object), so f(Object) is dropped.
	 */
	public PalioModuleFunctionInfo getMatch(String name, PalioClassInfo... params) throws PalioClassRegistryException
	{
		List<? extends PalioClassInfo> checkClasses;

		ArrayList<PalioModuleFunctionInfo> matchedMethods = new ArrayList<PalioModuleFunctionInfo>();
		functions: for (PalioModuleFunctionInfo match : getAllFunctions())
		{
			if (!match.getPublicName().equals(name))
				continue;

			checkClasses = match.getParameters();
			if (checkClasses.size() != params.length)
				continue;

			for (int j = 0; j < checkClasses.size(); j++)
			{
				// The labelled continue moves to the next function at the first parameter that
				// cannot accept its argument.
				if (!checkClasses.get(j).isAssignableFrom(params[j]))
					continue functions;
			}

			matchedMethods.add(match);
		}

		if (matchedMethods.isEmpty())
			return null;
		if (matchedMethods.size() == 1)
			return matchedMethods.get(0);

		for (Iterator<PalioModuleFunctionInfo> methodIterator = matchedMethods.iterator(); methodIterator.hasNext();)
		{
			PalioModuleFunctionInfo methodCompared = methodIterator.next();
			for (PalioModuleFunctionInfo compareMethodTo : matchedMethods)
			{
				if (methodCompared == compareMethodTo)
					continue;

				if (compareMethodTo.overloads(methodCompared))
				{
					methodIterator.remove();
					break;
				}
			}
		}

		return matchedMethods.get(0);
	}
}
