package pl.com.obtalor.jpalio.lang.modules.groovy;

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
public interface GroovyModuleFunctionInfo {

    /**
     * Return module to which this function belongs to, or null if it is not of
     * any such.
     * @return module
     */
    GroovyModuleInfo getModule();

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
}
