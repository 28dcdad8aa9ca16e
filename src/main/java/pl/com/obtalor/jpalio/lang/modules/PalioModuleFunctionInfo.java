/*
 * Describes one callable module function: its public and internal names, parameter and result
 * classes, a language and meaning for each parameter and for the result, parameter names, and
 * flags. matches and overloads are the two checks PalioModuleInfo.getMatch uses to pick one
 * function among candidates with the same public name. Methods that resolve classes may throw
 * PalioClassRegistryException.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamLanguage;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamMeaning;

public interface PalioModuleFunctionInfo
{
	public PalioModuleInfo getModule();

	public String getInternalName();

	public String getPublicName();

	public boolean isPredictable();

	public boolean isDeprecated();

	public PalioParamLanguage getParamLanguage(int index);

	public PalioParamMeaning getParamMeaning(int index);

	public List<? extends PalioClassInfo> getParameters() throws PalioClassRegistryException;

	public PalioClassInfo getResultClass() throws PalioClassRegistryException;

	public List<String> getParametersNames() throws PalioClassRegistryException;

	public PalioParamMeaning getResultMeaning();

	public PalioParamLanguage getResultLanguage();

	public int getParameterCount();

	/**
	 * True when the given argument classes fit the declared parameters position by position.
	 */
	public boolean matches(PalioClassInfo... params) throws PalioClassRegistryException;

	/**
	 * True when this function is at least as specific as the one passed in.
	 */
	public boolean overloads(PalioModuleFunctionInfo module) throws PalioClassRegistryException;
}
