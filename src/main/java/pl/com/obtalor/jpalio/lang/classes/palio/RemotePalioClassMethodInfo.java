/*
 * Holds the description of one method of a remote Palio class as fixed values set in the
 * constructor, so each getter returns a stored field and does no registry lookup. getResultClass
 * and getParameters declare ModelClassRegistryException but cannot throw it here. Instances are
 * Serializable, so they can travel with the class data they belong to.
 */
package pl.com.obtalor.jpalio.lang.classes.palio;

import java.io.Serializable;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

public class RemotePalioClassMethodInfo extends PalioClassMethodInfo implements Serializable {

	private static final long serialVersionUID = 2525671508710501983L;

	private final String name;
	private final RemotePalioClassInfo parent;
	private final RemotePalioClassInfo resultClass;
	private final List<RemotePalioClassInfo> parameters;

	public RemotePalioClassMethodInfo(RemotePalioClassInfo parent, String name, RemotePalioClassInfo resultClass, List<RemotePalioClassInfo> parameters) {
		this.parent = parent;
		this.name = name;
		this.resultClass = resultClass;
		// The parameter list is kept by reference, so changes the caller makes to it later show
		// through getParameters.
		this.parameters = parameters;
	}

	@Override
	public RemotePalioClassInfo getParent() {
		return this.parent;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public RemotePalioClassInfo getResultClass() throws ModelClassRegistryException {
		return this.resultClass;
	}

	@Override
	public List<RemotePalioClassInfo> getParameters() throws ModelClassRegistryException {
		return this.parameters;
	}

}
