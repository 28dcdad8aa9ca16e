package pl.com.obtalor.jpalio.lang.modules.palio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;

/**
 * Palio(Script) module information.
 */
public abstract class PalioModuleInfo {

    /**
     * Get module name.
     * @return name
     */
    public abstract String getName();

    /**
     * Get module class name.
     * @return class name
     */
    public abstract String getClassName();

    /**
     * Get module version.
     * @return version info
     */
    public abstract String getVersion();

    /**
     * Return all functions in module.
     * @return functions list
     */
    public abstract Collection<ModuleFunctionInfo> getAllFunctions();

    /**
     * Return functions with given name.
     * There may be multiple functions of same name, differnt params.
     * @param name function internal name
     * @return functions
     */
    public Collection<ModuleFunctionInfo> getFunctions(final String name) {
        // Builds a new list on each call, matching on the internal name, not the public one. A
        // null name matches nothing.
        final LinkedList<ModuleFunctionInfo> selection = new LinkedList<ModuleFunctionInfo>();
        for (final ModuleFunctionInfo function : getAllFunctions()) {
            if (function.getInternalName().equals(name)) {
                selection.add(function);
            }
        }
        return selection;
    }

    /**
     * Get the most specific function with given public name that accepts
     * given parameter classes.
     * @param name function public name
     * @param params parameter classes
     * @return matching function, or null if none matches
     * @throws ModelClassRegistryException parameter classes could not be retrieved
     */
    public ModuleFunctionInfo getMatch(final String name,
            final PalioClassInfo... params) throws ModelClassRegistryException {
        final ArrayList<ModuleFunctionInfo> matchedMethods = new ArrayList<ModuleFunctionInfo>();
        // A candidate needs the same public name, the same parameter count, and each declared
        // parameter assignable from the given class at that position.
        functions: for (final ModuleFunctionInfo match : getAllFunctions()) {
            if (!match.getPublicName().equals(name)) {
                continue;
            } else {
                final List<? extends PalioClassInfo> checkClasses = match.getParameters();
                if (checkClasses.size() != params.length) {
                    continue;
                } else {
                    for (int j = 0; j < checkClasses.size(); j++) {
                        if (!checkClasses.get(j).isAssignableFrom(params[j])) {
                            // Skips to the next candidate instead of the next parameter.
                            continue functions;
                        }
                    }
                    matchedMethods.add(match);
                }
            }
        }
        if (matchedMethods.isEmpty()) {
            return null;
        } else if (matchedMethods.size() == 1) {
            return matchedMethods.get(0);
        } else {
            // drop every function that another matched function overloads
            final Iterator<ModuleFunctionInfo> mi = matchedMethods.iterator();
            while (mi.hasNext()) {
                final ModuleFunctionInfo methodCompared = mi.next();
                for (final ModuleFunctionInfo compareMethodTo : matchedMethods) {
                    if (methodCompared == compareMethodTo) {
                        continue;
                    } else {
                        if (compareMethodTo.overloads(methodCompared)) {
                            mi.remove();
                            break;
                        }
                    }
                }
            }
            // When several survive, the first in getAllFunctions order is returned.
            return matchedMethods.get(0);
        }
    }
}
