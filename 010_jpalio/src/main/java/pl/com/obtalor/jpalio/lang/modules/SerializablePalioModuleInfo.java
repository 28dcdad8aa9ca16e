/*
 * Keeps module metadata and a mutable list of function descriptions in memory. The copy
 * constructor rebuilds a source module's functions as objects owned by the copy, and addFunction
 * extends the list afterwards.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.ArrayList;
import java.util.Collection;

public class SerializablePalioModuleInfo extends PalioModuleInfo {

    private final String name;
    private final String className;
    private final String version;

    public SerializablePalioModuleInfo(PalioModuleInfo source) {
        // The functions field is initialized inside this delegated constructor, so it already
        // exists when the loop below adds to it.
        this(source.getName(), source.getClassName(), source.getVersion());

        for (PalioModuleFunctionInfo function : source.getAllFunctions()) {
            addFunction(new SerializablePalioModuleFunctionInfo(this, function.getPublicName(), function.getInternalName(),
                    function.getResultClass(), function.getParameters()));
        }
    }

    public SerializablePalioModuleInfo(String name, String className, String version) {
        this.name = name;
        this.className = className;
        this.version = version;
    }

    private final Collection<PalioModuleFunctionInfo> functions = new ArrayList<PalioModuleFunctionInfo>();

    /**
     * Appends without checking for duplicates or for which module the function refers to.
     */
    public void addFunction(SerializablePalioModuleFunctionInfo function) {
        functions.add(function);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public Collection<PalioModuleFunctionInfo> getAllFunctions() {
        // Returns the live list, so later addFunction calls are visible to anyone holding it.
        return functions;
    }
}
