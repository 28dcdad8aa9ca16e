/*
 * Describes one reflected method; its return and parameter types are resolved through the parent's
 * registry once, at construction, and then returned from fields, with void mapped to null and
 * primitives to their wrapper classes.
 */
package pl.com.obtalor.jpalio.lang.classes.palio;

import java.lang.reflect.Method;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

public class LocalPalioClassMethodInfo extends PalioClassMethodInfo {

	private final Method method;

	private final PalioClassInfo parent;
	private final PalioClassInfo resultClass;

	private final List<? extends PalioClassInfo> parameters;

	public LocalPalioClassMethodInfo(PalioClassInfo parent, Method method)
			throws ModelClassRegistryException {
		this.parent = parent;
		this.resultClass = parent.getRegistry().getClass(method.getReturnType());

		this.method = method;
		// A method without parameters yields an empty list here, which both matches() and
		// overloads() accept as a match for zero arguments.
		this.parameters = parent.getRegistry().getClasses(method.getParameterTypes());
	}

	@Override
	public PalioClassInfo getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return method.getName();
	}

	@Override
	public PalioClassInfo getResultClass() throws ModelClassRegistryException {
		return resultClass;
	}

	@Override
	public List<? extends PalioClassInfo> getParameters() throws ModelClassRegistryException {
		return parameters;
	}

}
