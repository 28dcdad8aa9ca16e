/*
 * Stores parameter names with their classes in insertion order; re-adding a name replaces its
 * class but keeps its original position.
 */
package pl.com.obtalor.jpalio.model.sql;

import java.util.Collection;
import java.util.LinkedHashMap;

public class SqlPublicModel {

    private final LinkedHashMap<String,Class> parameters = new LinkedHashMap<String,Class>(7);

    public void addParameter(String parameterName, Class parameterClass) {
        parameters.put(parameterName, parameterClass);
    }

    public Collection<String> getParameters() {
        return parameters.keySet();
    }

    public Class getParameterClass(String parameter) {
        // Returns null for a name never added.
        return parameters.get(parameter);
    }
}
