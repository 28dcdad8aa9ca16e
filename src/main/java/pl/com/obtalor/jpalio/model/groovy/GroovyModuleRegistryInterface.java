/*
 * Lookup contract for the modules an application uses and the functions they contain, with a
 * default set of module names every application should load.
 */
package pl.com.obtalor.jpalio.model.groovy;

import java.util.Collection;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.PalioModuleInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public interface GroovyModuleRegistryInterface {

    /**
     * Moduly, ktore bedzie chcialy miec zaladowane kazda aplikacja.
     */
    public static final String [] DEFAULT_MODULES = new String [] { "java" };


    /**
     * Picks a function by its name together with the parameter expressions. It may throw the
     * registry exception or any other Exception.
     */
    public ModuleFunctionInfo getFunctionInfo(String functionName,
            List<PalioModelExpression> expressionParameters)
            throws ModelClassRegistryException, Exception;

    public Collection<String> getModules();

    public PalioModuleInfo getModule(String moduleName) throws Exception;
}
