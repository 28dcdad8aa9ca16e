package pl.com.obtalor.jpalio.lang.classes.palio;

import java.util.Collection;
import java.util.List;

/**
 * This interface delivers class data on request for single class.
 * 
 * @see PalioClassInfo
 */
public interface PalioClassInternalData {
	
	/**
	 * Returns null when no local Java class backs the data, as for remote data.
	 */
	Class getWrappedClass();

	PalioClassInfo getArrayComponent();

	boolean isInterface();

	PalioClassInfo getSuperClass();

	List<? extends PalioClassInfo> getInterfaces();

	/**
	 * Order matters because getMatch breaks ties by position.
	 */
	Collection<? extends PalioClassMethodInfo> getMethods();

}
