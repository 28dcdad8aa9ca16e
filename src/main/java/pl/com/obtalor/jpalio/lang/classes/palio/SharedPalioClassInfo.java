/*
 * Gives static access to the PalioClassInfo of common types through one registry held in a static
 * field. setSharedRegistry must run before any getter, because each getter calls through
 * sharedRegistry. Each getter maps to one of two private lookups: by Java class, or by class name
 * with doCheck false.
 */
package pl.com.obtalor.jpalio.lang.classes.palio;

import java.math.BigDecimal;
import java.util.Date;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

/**
 * Klasa pomocnicza jako globalne źródło informacji o typach niezmiennych obecnych w Palio
 * @warn klasa nie jest zsynchronizowana; do zmiany tego niezbędna synchronizacja metod setSharedRegistry oraz getSharedRegistry
 */
public class SharedPalioClassInfo {

	private static PalioClassRegistry sharedRegistry;

	private SharedPalioClassInfo() {
	}

	public static void setSharedRegistry(PalioClassRegistry value) {
		sharedRegistry = value;
	}

	public static PalioClassRegistry getSharedRegistry() {
		return sharedRegistry;
	}

	private static PalioClassInfo getCommonClass(String name) {
		return sharedRegistry.getClass(name, false);
	}

	/**
	 * A lookup error is printed to standard error and turned into null, so callers of the getters
	 * below can get null.
	 */
	private static PalioClassInfo getCommonClass(Class aClass) {
		try {
			return sharedRegistry.getClass(aClass);
		} catch (ModelClassRegistryException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static PalioClassInfo getClassObject() {
		return getCommonClass(Object.class);
	}

	public static PalioClassInfo getClassLong() {
		return getCommonClass(Long.class);
	}

	public static PalioClassInfo getClassString() {
		return getCommonClass(String.class);
	}

	public static PalioClassInfo getClassDate() {
		return getCommonClass(Date.class);
	}

	public static PalioClassInfo getClassBigDecimal() {
		return getCommonClass(BigDecimal.class);
	}

	public static PalioClassInfo getClassPalioCode() {
		// Uses the name overload, so the class is returned without checking that it exists.
		return getCommonClass("palio.compiler.PalioCode");
	}

	public static PalioClassInfo getClassObjectArray() {
		return getCommonClass(Object[].class);
	}

	public static PalioClassInfo getClassBoolean() {
		return getCommonClass(Boolean.class);
	}
}
