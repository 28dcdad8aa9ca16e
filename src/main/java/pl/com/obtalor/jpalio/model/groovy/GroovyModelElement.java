/*
 * Base of the Groovy model tree that adds an optional name and a string-keyed metadata map to
 * AbstractModelElement. Its child list is empty by default, and subclasses with children override
 * getChildren.
 */
package pl.com.obtalor.jpalio.model.groovy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.obtalor.jpalio.model.AbstractModelElement;

public abstract class GroovyModelElement extends AbstractModelElement {

    private String name = null;

    private final Map<String, Object> metaDataMap = new HashMap<String, Object>(0);

    /**
     * <p>Return element name</p>
     *
     * @return element name label
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * <p>Defines start of element name offset</p>
     *
     * @return name offset
     */
    public int getNameStartOffset() {
        // The name span defaults to the span of the whole element unless a subclass overrides
        // these getters.
        return getElementStart();
    }

    public int getNameEndOffset() {
        return getElementEnd();
    }

    public Object getNodeMetaData(String key) {
    	return metaDataMap.get(key);
    }

    public void copyNodeMetaData(GroovyModelElement other) {
    	// Entries from the other element overwrite equal keys here, and keys present only here are
    	// kept.
    	metaDataMap.putAll(other.metaDataMap);
    }

    public void setNodeMetaData(String key, Object value) throws Exception {
    	// HashMap would accept a null key, so this check is what rejects it. Null values are still
    	// stored.
    	if (key == null) {
            throw new Exception("Tried to set meta data with null key on " + this + '.');
        }
    	metaDataMap.put(key, value);
    }

    public void removeNodeMetaData(String key) {
        metaDataMap.remove(key);
    }

    @Override
    public String toString() {
        // Returns null when no name was set.
        return getName();
    }

    public List<GroovyModelElement> getChildren() {
        // The returned list is immutable, so calling add on it throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }
}
