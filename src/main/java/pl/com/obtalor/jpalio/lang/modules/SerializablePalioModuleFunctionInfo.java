/*
 * Holds a serializable description of one module function: its public and internal names, result
 * type with its meaning and language, parameter types and names, and per-parameter annotations.
 * Every field is final and set only by the constructor; the getters return the stored values.
 * matches tests an argument type list against the parameter types position by position, and
 * overloads compares this function's parameter types with another function's of equal arity. The
 * annotation lookups scan the annotation list by index and fall back to the NO_LANGUAGE or
 * NO_MEANING constants.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.io.Serializable;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.RemotePalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamLanguage;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamMeaning;

public class SerializablePalioModuleFunctionInfo implements PalioModuleFunctionInfo, Serializable {
	/**
	 * Fixed version id, so a serialized instance deserializes only into a class carrying the same
	 * value.
	 */
	private static final long serialVersionUID = -4651383202704951668L;

	private final SerializablePalioModuleInfo module;
	private final String publicName;
	private final String internalName;
	private final PalioClassInfo resultClass;
	private final List<? extends PalioClassInfo> parameters;
	private final boolean predictable;
	private final boolean deprecated;
	/**
	 * May be null; entries are matched by their getIndex value, not by list position.
	 */
	private final List<PalioParamAnnotation> paramsAnnotations;
	private final PalioParamMeaning resultMeaning;
	private final PalioParamLanguage resultLanguage;
	private final List<String> paramsNames;

	public SerializablePalioModuleFunctionInfo(SerializablePalioModuleInfo module, String publicName, String internalName,
			PalioClassInfo resultClass, List<RemotePalioClassInfo> parameters, boolean predictable,
			boolean deprecated, List<PalioParamAnnotation> paramsAnnotations, PalioParamMeaning resultMeaning,
			PalioParamLanguage resultLanguage, List<String> paramsNames) {
		this.module = module;
		this.publicName = publicName;
		this.internalName = internalName;
		this.resultClass = resultClass;
		// The lists are stored as passed, not copied, so later changes by the caller show through
		// the getters.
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
	public boolean matches(PalioClassInfo... parameters) throws PalioClassRegistryException {
		// Arity is checked first so the loop below never indexes past either list; two declared
		// parameters against three arguments returns false at once.
		if (this.parameters.size() != parameters.length) return false;
		for (int i = 0; i < parameters.length; i++) {
			// The declared type must accept the argument's type, so a declared Object parameter
			// matches a String argument.
			if (! this.parameters.get(i).isAssignableFrom(parameters[i])) return false;
		}
		return true;
	}

	@Override
	public boolean overloads(PalioModuleFunctionInfo function) throws PalioClassRegistryException {
		List<? extends PalioClassInfo> secondParameters = function.getParameters();
		// Callers must pass a function with the same parameter count; the assert checks this only
		// when assertions are enabled.
		assert parameters.size() == secondParameters.size();
		for (int i = 0; i < parameters.size(); i++) {
			// Direction is the reverse of matches: each of this function's parameter types must be
			// assignable to the other's, making this one at least as specific.
			if (! secondParameters.get(i).isAssignableFrom(parameters.get(i)))	return false;
		}
		return true;
	}

	@Override
	public PalioParamLanguage getParamLanguage(int index) {
		// A null list means no parameter is annotated; otherwise the first annotation with the
		// given index wins.
		if (paramsAnnotations == null) return PalioParamLanguage.NO_LANGUAGE;
		for (PalioParamAnnotation annotation : paramsAnnotations) {
			if (annotation.getIndex() == index) return annotation.getLanguage();
		}
		return PalioParamLanguage.NO_LANGUAGE;
	}

	@Override
	public PalioParamMeaning getParamMeaning(int index) {
		// Same lookup as getParamLanguage, returning NO_MEANING when nothing matches.
		if (paramsAnnotations == null) return PalioParamMeaning.NO_MEANING;
		for (PalioParamAnnotation annotation : paramsAnnotations) {
			if (annotation.getIndex() == index) return annotation.getMeaning();
		}
		return PalioParamMeaning.NO_MEANING;
	}

	@Override
	public PalioParamLanguage getResultLanguage() {
		return resultLanguage;
	}

	@Override
	public int getParameterCount() {
		// Counted from the parameter types, not from paramsNames.
		return parameters.size();
	}

	@Override
	public PalioParamMeaning getResultMeaning() {
		return resultMeaning;
	}

	@Override
	public boolean isDeprecated() {
		return deprecated;
	}

	@Override
	public List<String> getParametersNames() throws PalioClassRegistryException {
		return paramsNames;
	}
}
