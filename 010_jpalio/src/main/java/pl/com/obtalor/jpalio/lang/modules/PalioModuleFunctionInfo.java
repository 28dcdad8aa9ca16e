/*
 * Describes one callable module function: its owning module, its names, its result and parameter
 * types, and its argument-matching rules.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.List;

public interface PalioModuleFunctionInfo {

    PalioModuleInfo getModule();

    String getInternalName();

    String getPublicName();

    Class getResultClass();

    List<Class> getParameters();
    
    boolean matches(Class... parameters);

    boolean overloads(PalioModuleFunctionInfo function);
}
