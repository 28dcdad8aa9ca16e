/*
 * Serializable copy of a module description. The registry constructor walks every function of the
 * source and maps its parameter and result classes through the given registry. It collects
 * non-default parameter languages and meanings into PalioParamAnnotation lists, then adds a
 * SerializablePalioModuleFunctionInfo that points back to this module. The plain constructor
 * creates an empty module to be filled with addFunction.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistry;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.RemotePalioClassInfo;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamLanguage;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamMeaning;

public class SerializablePalioModuleInfo extends PalioModuleInfo implements Serializable
{
	private static final long serialVersionUID = 2904825164391823292L;

	private final String name;
	private final String className;
	private String version;

	public SerializablePalioModuleInfo(PalioClassRegistry remoteRegistry, PalioModuleInfo source) throws PalioClassRegistryException
	{
		this(source.getName(), source.getClassName(), source.getVersion());

		List<PalioParamAnnotation> paramAnnotations;
		PalioParamMeaning paramMeaning;
		PalioParamLanguage paramLanguage;
		List<RemotePalioClassInfo> parameters;
		int parameterCount;
		for (PalioModuleFunctionInfo function : source.getAllFunctions())
		{
			// Reset for each function, so a function without annotations keeps a null list instead
			// of reusing the previous one.
			paramAnnotations = null;
			parameters = remoteRegistry.getClasses(function.getParameters());
			parameterCount = parameters.size();

			for (int i = 0; i < parameterCount; i++)
			{
				paramLanguage = function.getParamLanguage(i);
				paramMeaning = function.getParamMeaning(i);

				// Only parameters with a non-default language or meaning are recorded. For three
				// parameters where only index 1 has a meaning, the list holds one entry with index
				// 1, and lookups for the others fall back to the defaults.
				if (paramLanguage != PalioParamLanguage.NO_LANGUAGE || paramMeaning != PalioParamMeaning.NO_MEANING)
				{
					if (paramAnnotations == null)
						paramAnnotations = new LinkedList<PalioParamAnnotation>();
					paramAnnotations.add(new PalioParamAnnotation(i, paramLanguage, paramMeaning));
				}
			}

			addFunction(new SerializablePalioModuleFunctionInfo(this, function.getPublicName(), function.getInternalName(),
					remoteRegistry.getClass(function.getResultClass()), parameters, function.isPredictable(), function.isDeprecated(), paramAnnotations,
					function.getResultMeaning(), function.getResultLanguage(), function.getParametersNames()));
		}
	}

	public SerializablePalioModuleInfo(String name, String className, String version)
	{
		this.name = name;
		this.className = className;
		this.version = version;
	}

	/**
	 * This initializer runs inside the three-argument constructor, which the registry constructor
	 * calls first, so the list exists before addFunction is used.
	 */
	private final Collection<PalioModuleFunctionInfo> functions = new ArrayList<PalioModuleFunctionInfo>();

	public void addFunction(SerializablePalioModuleFunctionInfo function)
	{
		this.functions.add(function);
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getClassName()
	{
		return className;
	}

	@Override
	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	@Override
	public Collection<PalioModuleFunctionInfo> getAllFunctions()
	{
		// Returns the live list, not a copy, so callers see functions added later.
		return functions;
	}
}
