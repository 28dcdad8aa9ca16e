package pl.com.obtalor.jpalio.lang.modules.palio;

import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamLanguage;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamMeaning;

/**
 * Function is a method or property of some class.
 * When it is in class it is named context.fname.
 * It also can be out of any class (e.g placed in an module).
 */
public interface ModuleFunctionInfo {

    /**
     * Return module to which this function belongs to, or null if it is not of
     * any such.
     * @return module
     */
    PalioModuleInfo getModule();

    /**
     * Return internal function name.
     * @return function name.
     */
    String getInternalName();

    /**
     * Return public (user visibile ) name.
     * @return name
     */
    String getPublicName();

    /**
     * Return is results of return may be used at request 
     * analysing (constant or rand() are not predictable).
     * @return predictability
     */
    boolean isPredictable();

    /**
     * True if function is deprecated.
     * @return true or false
     */
    boolean isDeprecated();

    /**
     * If a parameter stores code in other language, then specify it
     * here.
     * Otherwise return {@link ParamLanguage#NO_LANGUAGE}.
     * @param i parameter index, from zero
     * @return source code language
     */
    ParamLanguage getParamLanguage(int i);

    /**
     * Return language of result, or {@link ParamLanguage#NO_LANGUAGE},
     * if result is not a source code or if it does not
     * matter from code change perspective.
     * @return result language
     */
    ParamLanguage getResultLanguage();

    /**
     * Get number of parameters.
     * @return number of paramters
     */
    int getParameterCount();

    /**
     * Return parameters meaning, or (most often) {@link ParamMeaning#NO_MEANING} if it has no meaning.
     * @param i parameter index, from zero
     * @return parameter meaning
     */
    ParamMeaning getParamMeaning(int i);

    /**
     * Return result meaning, or (most often) {@link ParamMeaning#NO_MEANING} if it has no meaning.
     * Function result may have meaning only in case when function return 
     * String (or other simple type) type value.
     * @return result meaning
     */
    ParamMeaning getResultMeaning();

    /**
     * Return class of object that function resturnd.
     * @return result class
     * @throws ModelClassRegistryException model class retrieving problems
     */
    PalioClassInfo getResultClass() throws ModelClassRegistryException;

    /**
     * Return params names.
     * @return names of parameters (from index 0).
     * @throws ModelClassRegistryException function parameters classes could not
     * be genereted/retrieved
     */
    List<String> getParametersNames() throws ModelClassRegistryException;

    /**
     * Get parameters classes.
     * @return parameters classes.
     * @throws ModelClassRegistryException parameters classes could not
     * be retrieved
     */
    List<? extends PalioClassInfo> getParameters() throws ModelClassRegistryException;

    /**
     * Check if function match given parameters classes.
     * @param parameters parameters classes
     * @return true if function matches given parameters
     * @throws ModelClassRegistryException function parameters classes could not
     * be genereted/retrieved
     */
    boolean matches(PalioClassInfo... parameters) throws ModelClassRegistryException;

    /**
     * Return is function 1 overloads function 2.
     * It is not valid to compare functions with different 
     * parameters count.
     * 1 overloads/overrides 2 if every parameter of 2 is assignable from
     * the corresponding parameter of 1.
     * @param function function to check against
     * @return true or false
     * @throws ModelClassRegistryException function parameters classes could not
     * be genereted/retrieved
     */
    boolean overloads(ModuleFunctionInfo function) throws ModelClassRegistryException;
}
