package pl.com.obtalor.jpalio.model.palio;

import java.util.Collection;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.PalioModuleInfo;

/**
 * Registry with Palio modules
 */
public interface PalioModuleRegistryInterface {

	/**
	 * Default module names
	 */
	public static final String[] DEFAULT_MODULES = new String[] { "palio", "logic", "mth", "text", "page", "util" };
	
	/**
	 * @param moduleName module name
	 * 
	 * @return information about module <code>moduleName</code> or <code>null</code> if not exists
	 */
	PalioModuleInfo getModule(String moduleName) throws Exception;
	
	/**
	 * @return list of module names or empty list if no module loaded in registry
	 */
	Collection<String> getModules();
	
	/**
	 * Return information about <code>methodName</code> matching <code>parameters</code>
	 * 
	 * @param methodName method name to search
	 * @param parameters additional parameters name to narrow search
	 * 
	 * @return information about <code>methodName</code> matching <code>parameters</code> or <code>null</code> if no match
	 */
	public ModuleFunctionInfo getFunctionInfo(String methodName, List<PalioModelExpression> parameters) throws ModelClassRegistryException, Exception;
}
