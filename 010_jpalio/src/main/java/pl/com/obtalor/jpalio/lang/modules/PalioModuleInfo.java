/*
 * Describes a module by name, class name and version, and resolves calls against the functions a
 * subclass supplies, filtering them by internal name. getMatch picks among overloads by arity,
 * then by argument assignability, then by each function's overloads relation.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class PalioModuleInfo {

    public abstract String getName();

    public abstract String getClassName();

    public abstract String getVersion();

    public abstract Collection<PalioModuleFunctionInfo> getAllFunctions();

    /**
     * Returns a new list that is empty when nothing matches, so callers can change it without
     * affecting the module.
     */
    public Collection<PalioModuleFunctionInfo> getFunctions(String name) {
        LinkedList<PalioModuleFunctionInfo> selection = new LinkedList<PalioModuleFunctionInfo>();
        for (PalioModuleFunctionInfo function : getAllFunctions()) {
            if (function.getInternalName().equals(name)) {
                selection.add(function);
            }
        }
        return selection;
    }

    /**
     * Returns null when nothing fits; a candidate needs the same arity and, at each position, a
     * declared type assignable from the given class.
     */
    public PalioModuleFunctionInfo getMatch(String name, Class... params) {
        ArrayList<PalioModuleFunctionInfo> matchedMethods = new ArrayList<PalioModuleFunctionInfo>();
        for (PalioModuleFunctionInfo match : getAllFunctions()) {
            if (match.getInternalName().equals(name)) {
                List<Class> checkClasses = match.getParameters();
                if ((checkClasses.size() == params.length)) {
                    boolean matchedMethod = true;
                    for (int j = 0; j < checkClasses.size(); j++) {
                        if (!checkClasses.get(j).isAssignableFrom(params[j])) {
                            matchedMethod = false;
                            break;
                        }
                    }
                    if (matchedMethod) {
                        matchedMethods.add(match);
                    }
                }
            }
        }

        if (matchedMethods.isEmpty()) {
            return null;
        } else {
            if (matchedMethods.size() == 1) {
                return matchedMethods.get(0);
            } else {
                // Drops each candidate that another remaining candidate overloads; e.g. for a
                // String argument, f(String).overloads(f(Object)) is true, so f(Object) goes.
                Iterator<PalioModuleFunctionInfo> methodIterator = matchedMethods.iterator();
                while (methodIterator.hasNext()) {
                    PalioModuleFunctionInfo methodCompared = methodIterator.next();
                    for (PalioModuleFunctionInfo compareMethodTo : matchedMethods) {
                        if (methodCompared != compareMethodTo) {
                            if (compareMethodTo.overloads(methodCompared)) {
                                methodIterator.remove();
                                break;
                            }
                        }
                    }
                }
                // If no candidate overloads another, as with f(Object,String) and f(String,Object)
                // called with two Strings, both stay and the first one found wins.
                return matchedMethods.get(0);
            }
        }
    }

}
