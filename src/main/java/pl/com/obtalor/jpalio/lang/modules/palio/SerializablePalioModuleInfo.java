/*
 * Builds a serializable snapshot of a module: its name, class name, version and a list of function
 * descriptions. The converting constructor walks every function of a source module and maps its
 * parameter and result classes through the given registry. It keeps only non-default parameter
 * annotations and adds a SerializableModuleFunctionInfo that points back to this module.
 * getFunctions and getMatch come from PalioModuleInfo and read the list that getAllFunctions
 * returns.
 */
package pl.com.obtalor.jpalio.lang.modules.palio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassRegistry;
import pl.com.obtalor.jpalio.lang.classes.palio.RemotePalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamAnnotation;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamLanguage;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamMeaning;

/**
 * Serializable implementation of PalioModuleInfo class.
 * For serialization use.
 */
public class SerializablePalioModuleInfo extends PalioModuleInfo implements Serializable {
    private static final long serialVersionUID = 2904825164391823292L;

    /**
     * Initialize module from loaded module and class registry.
     * @param remoteRegistry remote class registry
     * @param source module - information source
     * @throws ModelClassRegistryException non ccreatable classes
     */
    public SerializablePalioModuleInfo(final PalioClassRegistry remoteRegistry, final PalioModuleInfo source)
            throws ModelClassRegistryException {
        // Delegating to the three-argument constructor also runs the field initializers, so the
        // functions list exists before the loop adds to it.
        this(source.getName(), source.getClassName(), source.getVersion());
        for (final ModuleFunctionInfo function : source.getAllFunctions()) {

            // Stays null when no parameter has a non-default language or meaning, which
            // SerializableModuleFunctionInfo reads as no annotations.
            List<ParamAnnotation> paramAnnotations = null;

            final List<RemotePalioClassInfo> parameters = remoteRegistry.getClasses(function.getParameters());
            // The loop bound is the converted class list, so annotation indexes follow the
            // registry's result.
            final int s = parameters.size();
            for (int i = 0; i < s; i++) {

                final ParamLanguage paramLanguage = function.getParamLanguage(i);
                final ParamMeaning paramMeaning = function.getParamMeaning(i);
                // A parameter is recorded if either value is non-default. For example, SQL with
                // NO_MEANING gets an annotation, but NO_LANGUAGE with NO_MEANING does not.
                if (!(paramLanguage == ParamLanguage.NO_LANGUAGE && paramMeaning == ParamMeaning.NO_MEANING)) {
                    if (paramAnnotations == null) {
                        paramAnnotations = new LinkedList<ParamAnnotation>();
                    }
                    paramAnnotations.add(new ParamAnnotation(i, paramLanguage, paramMeaning));
                }
            }
            // A ModelClassRegistryException from the registry or the source aborts construction,
            // so no partly filled module reaches the caller.
            this.addFunction(new SerializableModuleFunctionInfo(this,
                    function.getPublicName(),
                    function.getInternalName(),
                    remoteRegistry.getClass(function.getResultClass()),
                    parameters,
                    function.isPredictable(),
                    function.isDeprecated(),
                    paramAnnotations,
                    function.getResultMeaning(),
                    function.getResultLanguage(),
                    function.getParametersNames()));
        }
    }

    private final String name;
    private final String className;

    /**
     * Not final, unlike name and className, because setVersion can replace it after construction.
     */
    private String version;

    public SerializablePalioModuleInfo(final String name,
            final String className,
            final String version) {
        this.name = name;
        this.className = className;
        this.version = version;
    }

    /**
     * Keeps functions in insertion order, which for the converting constructor is the source's
     * iteration order. getMatch returns the first function left after its filtering.
     */
    private final Collection<ModuleFunctionInfo> functions = new ArrayList<ModuleFunctionInfo>();

    /**
     * Add new function to module information.
     * @param function function
     */
    public void addFunction(final SerializableModuleFunctionInfo function) {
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

    /**
     * Set version string.
     * @param version version string
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    @Override
    public Collection<ModuleFunctionInfo> getAllFunctions() {
        // Returns the live collection, so callers see functions added later through addFunction.
        return functions;
    }
}
