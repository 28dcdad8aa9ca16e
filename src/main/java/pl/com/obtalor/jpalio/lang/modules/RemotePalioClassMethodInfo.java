/*
 * Describes one method by its owning class, name, result class and parameter classes, all given as
 * RemotePalioClassInfo objects. Every field is final and set once in the constructor. The getters
 * return the stored values directly and never actually throw the declared exception.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.io.Serializable;
import java.util.List;

public class RemotePalioClassMethodInfo extends PalioClassMethodInfo implements Serializable {

    private final String name;
    private final RemotePalioClassInfo parent;
    private final RemotePalioClassInfo resultClass;
    private final List<RemotePalioClassInfo> parameters;

    public RemotePalioClassMethodInfo(RemotePalioClassInfo parent, String name,
            RemotePalioClassInfo resultClass, List<RemotePalioClassInfo> parameters) {
        this.parent = parent;
        this.name = name;
        this.resultClass = resultClass;
        // The list is stored as passed, so later changes to it by the caller show through
        // getParameters.
        this.parameters = parameters;
    }

    @Override
    public RemotePalioClassInfo getParent() {
        return parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public RemotePalioClassInfo getResultClass() throws PalioClassRegistryException {
        return resultClass;
    }

    @Override
    public List<RemotePalioClassInfo> getParameters() throws PalioClassRegistryException {
        return parameters;
    }

}
