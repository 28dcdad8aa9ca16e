/*
 * Holds a serializable description of one module function: its names, result and parameter
 * classes, flags, per-parameter language and meaning annotations, and parameter names.
 * SerializablePalioModuleInfo builds it from another PalioModuleFunctionInfo after mapping its
 * classes through a registry. getMatch in PalioModuleInfo uses matches and overloads on it to pick
 * a function for given argument classes. Parameter annotations are stored sparsely, keyed by
 * index, so any index without an entry falls back to NO_LANGUAGE or NO_MEANING.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.io.Serializable;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.RemotePalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamLanguage;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamMeaning;

public class SerializablePalioModuleFunctionInfo implements PalioModuleFunctionInfo, Serializable
{
	private static final long serialVersionUID = -4651383202704951668L;

	/**
	 * Set to the module that created this function; getModule returns it typed as the base
	 * PalioModuleInfo.
	 */
	private final SerializablePalioModuleInfo module;
	private final String publicName;
	private final String internalName;
	private final PalioClassInfo resultClass;
	/**
	 * The constructor keeps the caller's list as given rather than a copy, so later changes to
	 * that list show through here.
	 */
	private final List<? extends PalioClassInfo> parameters;
	private final boolean predictable;
	private final boolean deprecated;
	/**
	 * Null when no parameter has a language or meaning; otherwise it holds entries only for the
	 * annotated indexes.
	 */
	private final List<PalioParamAnnotation> paramsAnnotations;
	private final PalioParamMeaning resultMeaning;
	private final PalioParamLanguage resultLanguage;
	private final List<String> paramsNames;

	public SerializablePalioModuleFunctionInfo(SerializablePalioModuleInfo module, String publicName, String internalName, PalioClassInfo resultClass,
			List<RemotePalioClassInfo> parameters, boolean predictable, boolean deprecated, List<PalioParamAnnotation> paramsAnnotations,
			PalioParamMeaning resultMeaning, PalioParamLanguage resultLanguage, List<String> paramsNames)
	{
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

	public PalioModuleInfo getModule()
	{
		return module;
	}

	public String getPublicName()
	{
		return publicName;
	}

	public String getInternalName()
	{
		return internalName;
	}

	public boolean isPredictable()
	{
		return predictable;
	}

	public PalioClassInfo getResultClass()
	{
		return resultClass;
	}

	public List<? extends PalioClassInfo> getParameters()
	{
		return parameters;
	}

	/**
	 * True only when the argument count equals the parameter count and each declared class accepts
	 * the argument at the same position; a count mismatch returns false before any class is
	 * checked.
	 */
	public boolean matches(PalioClassInfo... parameters) throws PalioClassRegistryException
	{
		if (this.parameters.size() != parameters.length)
			return false;

		for (int j = 0; j < parameters.length; j++)
			if (!this.parameters.get(j).isAssignableFrom(parameters[j]))
				return false;

		return true;
	}

	/**
	 * True when each of this function's parameter classes is assignable to the other function's
	 * class at the same index, so this one is at least as specific. Equal parameter counts are
	 * assumed and checked only by the assert; getMatch calls it only on functions that matched the
	 * same arguments.
	 */
	public boolean overloads(PalioModuleFunctionInfo function) throws PalioClassRegistryException
	{
		List<? extends PalioClassInfo> secondParameters = function.getParameters();

		assert this.parameters.size() == secondParameters.size();

		for (int i = 0; i < this.parameters.size(); i++)
			if (!secondParameters.get(i).isAssignableFrom(this.parameters.get(i)))
				return false;

		return true;
	}

	/**
	 * Scans the list for the first annotation with index i; a null list or no matching entry
	 * yields NO_LANGUAGE.
	 */
	public PalioParamLanguage getParamLanguage(int i)
	{
		if (this.paramsAnnotations == null)
			return PalioParamLanguage.NO_LANGUAGE;

		for (PalioParamAnnotation annotation : this.paramsAnnotations)
			if (annotation.getIndex() == i)
				return annotation.getLanguage();

		return PalioParamLanguage.NO_LANGUAGE;
	}

	/**
	 * Same scan as getParamLanguage, but it returns the meaning and falls back to NO_MEANING.
	 */
	public PalioParamMeaning getParamMeaning(int i)
	{
		if (this.paramsAnnotations == null)
			return PalioParamMeaning.NO_MEANING;

		for (PalioParamAnnotation annotation : this.paramsAnnotations)
			if (annotation.getIndex() == i)
				return annotation.getMeaning();

		return PalioParamMeaning.NO_MEANING;
	}

	public PalioParamLanguage getResultLanguage()
	{
		return this.resultLanguage;
	}

	public int getParameterCount()
	{
		return this.parameters.size();
	}

	public PalioParamMeaning getResultMeaning()
	{
		return this.resultMeaning;
	}

	public boolean isDeprecated()
	{
		return this.deprecated;
	}

	/**
	 * Returns the stored list as is; the checked exception comes from the interface and is not
	 * thrown here.
	 */
	public List<String> getParametersNames() throws PalioClassRegistryException
	{
		return this.paramsNames;
	}
}
