/*
 * Holds one function's description as values fixed in the constructor, so it can be serialized and
 * answer every ModuleFunctionInfo query from them. The parameter count comes from the parameter
 * class list. Language and meaning per index are looked up in a sparse annotation list, which may
 * be null. Signature matching and overload checks compare the stored parameter classes through
 * isAssignableFrom.
 */
package pl.com.obtalor.jpalio.lang.modules.palio;

import java.io.Serializable;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.RemotePalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamAnnotation;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamLanguage;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamMeaning;

/**
 * Information about external (module) or builtin(global) function.
 */
public class SerializableModuleFunctionInfo implements ModuleFunctionInfo, Serializable {
    private static final long serialVersionUID = -4651383202704951668L;

    private final SerializablePalioModuleInfo module;
    private final String publicName;
    private final String internalName;

    private final PalioClassInfo resultClass;

    /**
     * getParameterCount, matches and overloads call size() on this list with no null check.
     */
    private final List<? extends PalioClassInfo> parameters;

    private final boolean predictable;

    private final boolean deprecated;

    /**
     * The only list that is allowed to be null.
     */
    private final List<ParamAnnotation> paramsAnnotations;

    private final ParamMeaning resultMeaning;

    private final ParamLanguage resultLanguage;

    private final List<String> paramsNames;

    /**
     * Stores each argument reference as given, with no checks and no copying of the lists.
     */
    public SerializableModuleFunctionInfo(final SerializablePalioModuleInfo module,
            final String publicName,
            final String internalName,
            final PalioClassInfo resultClass,
            final List<RemotePalioClassInfo> parameters,
            final boolean predictable,
            final boolean deprecated,
            final List<ParamAnnotation> paramsAnnotations,
            final ParamMeaning resultMeaning,
            final ParamLanguage resultLanguage,
            final List<String> paramsNames) {
        this.module = module;
        this.publicName = publicName;
        this.internalName = internalName;
        this.resultClass = resultClass;
        this.parameters = parameters;
        this.predictable = predictable;
        this.paramsAnnotations = paramsAnnotations;
        this.resultLanguage = resultLanguage;
        this.resultMeaning = resultMeaning;
        this.deprecated = deprecated;
        this.paramsNames = paramsNames;
    }

    @Override
    public PalioModuleInfo getModule() {
        return module;
    }

    @Override
    public String getPublicName() {
        return publicName;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public boolean isPredictable() {
        return predictable;
    }

    @Override
    public PalioClassInfo getResultClass() {
        return resultClass;
    }

    @Override
    public List<? extends PalioClassInfo> getParameters() {
        return parameters;
    }

    @Override
    public boolean matches(final PalioClassInfo... parameters) throws ModelClassRegistryException {
        // A different argument count rejects at once. Otherwise declared (A, B) and given (C, D)
        // match only when A.isAssignableFrom(C) and B.isAssignableFrom(D).
        if (this.parameters.size() != parameters.length) {
            return false;
        }

        for (int j = 0; j < parameters.length; j++) {
            if (!this.parameters.get(j).isAssignableFrom(parameters[j])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean overloads(final ModuleFunctionInfo function)
            throws ModelClassRegistryException {
        final List<? extends PalioClassInfo> secondParameters = function.getParameters();
        // The assert fires only when assertions are enabled. Without it, extra entries in a longer
        // other list are ignored, and a shorter one makes get throw IndexOutOfBoundsException.
        assert parameters.size() == secondParameters.size();
        for (int i = 0; i < parameters.size(); i++) {
            // The direction is reversed from matches: the other function's class must accept this
            // one's. getMatch uses this test to drop the less specific of two matches.
            if (!secondParameters.get(i).isAssignableFrom(parameters.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ParamLanguage getParamLanguage(final int i) {
        // A null list means no parameter is annotated. Otherwise the first annotation with index i
        // wins, and an index with none, including one out of range, falls back to NO_LANGUAGE.
        if (paramsAnnotations == null) {
            return ParamLanguage.NO_LANGUAGE;
        } else {
            for (final ParamAnnotation annotation : paramsAnnotations) {
                if (annotation.getIndex() == i) {
                    return annotation.getLanguage();
                }
            }
            return ParamLanguage.NO_LANGUAGE;
        }
    }

    @Override
    public ParamMeaning getParamMeaning(final int i) {
        // Same lookup as getParamLanguage, returning the meaning of the first annotation with
        // index i, or NO_MEANING.
        if (paramsAnnotations == null) {
            return ParamMeaning.NO_MEANING;
        } else {
            for (final ParamAnnotation annotation : paramsAnnotations) {
                if (annotation.getIndex() == i) {
                    return annotation.getMeaning();
                }
            }
            return ParamMeaning.NO_MEANING;
        }
    }

    @Override
    public ParamLanguage getResultLanguage() {
        return resultLanguage;
    }

    @Override
    public int getParameterCount() {
        // Counts the parameter class list, not paramsNames or the annotations.
        return parameters.size();
    }

    @Override
    public ParamMeaning getResultMeaning() {
        return resultMeaning;
    }

    @Override
    public boolean isDeprecated() {
        return deprecated;
    }

    @Override
    public List<String> getParametersNames() throws ModelClassRegistryException {
        // Returns the stored list directly; the declared exception is not thrown here.
        return paramsNames;
    }
}
