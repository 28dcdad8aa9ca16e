package pl.com.obtalor.jpalio.model.palio;

import java.util.Collection;
import java.util.LinkedHashMap;

import pl.com.obtalor.jpalio.model.engine.PublicModel;

/**
 * Palio model public model type
 * 
 * @param <K>
 */
public class PalioPublicModel<K> implements PublicModel<K> {

	/**
	 * LinkedHashMap keeps the parameters in declaration order; adding a name again replaces its
	 * class but keeps its position.
	 */
	private final LinkedHashMap<String, Class<?>> parameters = new LinkedHashMap<String, Class<?>>(7);
	
	/**
	 * Add new parameter
	 * 
	 * @param parameterName required parameter name
	 * @param parameterClass required parameter class
	 */
	public void addParameter(String parameterName, Class<?> parameterClass) {
		parameters.put(parameterName, parameterClass);
	}
	
	/**
	 * @return parameter names in insertion order
	 */
	public Collection<String> getParameters() {
		return parameters.keySet();
	}
	
	/**
	 * Return parameter required class
	 * 
	 * @param parameter parameter name
	 * 
	 * @return parameter class or <code>null</code> if not exists parameter with given name
	 */
	public Class<?> getParameterClass(String parameter) {
		return parameters.get(parameter);
	}
	
}
