/*
 * Public model of Groovy code: parameter names mapped to their classes, kept in insertion order.
 */
package pl.com.obtalor.jpalio.model.groovy;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.obtalor.jpalio.model.engine.PublicModel;

public class GroovyPublicModel<K> implements PublicModel<K> {

    private final Map<String, Class<?>> parameters;

    public GroovyPublicModel() {
        super();
        // A LinkedHashMap keeps names in the order they were first added. Adding an existing name
        // again replaces its class but keeps its position.
        parameters = new LinkedHashMap<>(7);
    }

    public void addParameter(String parameterName, Class<?> parameterClass) {
        parameters.put(parameterName, parameterClass);
    }

    public Collection<String> getParameters() {
        // The key set is a live view of the map, so removing a name from it also removes that
        // parameter.
        return parameters.keySet();
    }

    public Class<?> getParameterClass(String parameter) {
        return parameters.get(parameter);
    }
}
