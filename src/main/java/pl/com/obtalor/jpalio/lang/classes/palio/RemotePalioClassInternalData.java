/*
 * Snapshot of a class's data, copied from a local class info into remote class infos so that it
 * can be serialized. The constructor reads each part of the local class, which builds the local
 * internal data, and re-resolves every referenced class through the remote registry by name,
 * keeping null for a missing array component or superclass. After construction the fields hold
 * plain values, so later calls need no registry.
 */
package pl.com.obtalor.jpalio.lang.classes.palio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

public class RemotePalioClassInternalData implements PalioClassInternalData,
		 Serializable {

	private static final long serialVersionUID = -1543410737619263429L;

	private RemotePalioClassInfo arrayComponent;
	private RemotePalioClassInfo superClass;
	private boolean isInterface;
	private List<RemotePalioClassInfo> interfaces;
	private Collection<RemotePalioClassMethodInfo> methods;

	public RemotePalioClassInternalData(RemotePalioClassRegistry registry,
			LocalPalioClassInfo localClass) throws ModelClassRegistryException {
		this.arrayComponent = registry.getClass(localClass.getArrayComponent());
		this.superClass = registry.getClass(localClass.getSuperClass());
		this.isInterface = localClass.isInterface();

		this.interfaces = registry.getClasses(localClass.getInterfaces());
		Collection<? extends PalioClassMethodInfo> localMethods = localClass.getMethods();
		this.methods = new ArrayList<RemotePalioClassMethodInfo>(localMethods.size());
		// Resolved once before the loop so every copied method shares the same parent info.
		RemotePalioClassInfo parent = registry.getClass(localClass);
		for (PalioClassMethodInfo localMethod : localMethods) {
			methods.add(new RemotePalioClassMethodInfo(parent, localMethod.getName(),
					registry.getClass( localMethod.getResultClass()),
					registry.getClasses(localMethod.getParameters())));
		}
	}

	@Override
	public Class getWrappedClass() {
		// No Java class stands behind remote data; MixedPalioClassInfo treats this null as the cue
		// to skip the native assignability check.
		return null;
	}

	@Override
	public RemotePalioClassInfo getArrayComponent() {
		return arrayComponent;
	}

	@Override
	public boolean isInterface() {
		return isInterface;
	}

	@Override
	public RemotePalioClassInfo getSuperClass() {
		return superClass;
	}

	@Override
	public List<RemotePalioClassInfo> getInterfaces() {
		return interfaces;
	}

	@Override
	public Collection<RemotePalioClassMethodInfo> getMethods() {
		return methods;
	}

}
