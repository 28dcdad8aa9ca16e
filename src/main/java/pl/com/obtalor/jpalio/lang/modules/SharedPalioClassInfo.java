/*
 * Holds one process-wide class registry and resolves a fixed set of common types (Object, Long,
 * String, Date, BigDecimal, Object[] and one class named by string) through it. setSharedRegistry
 * must run before any getter, or the lookup throws NullPointerException. Registry failures become
 * null results.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.math.BigDecimal;
import java.util.Date;

public class SharedPalioClassInfo {

	/**
	 * Null until setSharedRegistry is called; each call replaces it for every caller.
	 */
	private static LocalPalioClassRegistry sharedRegistry;
	
	public static void setSharedRegistry(LocalPalioClassRegistry registry) {
		sharedRegistry = registry;
	}
	
	public static LocalPalioClassRegistry getSharedRegistry() {
		return sharedRegistry;
	}
	
	/**
	 * Looks up by fully qualified name; a PalioClassRegistryException is printed and yields null.
	 */
	private static PalioClassInfo getCommonClass(String className) {
		try {
			return sharedRegistry.getClass(className);
		} catch (PalioClassRegistryException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static PalioClassInfo getCommonClass(Class type) {
		try {
			return sharedRegistry.getClass(type);
		} catch (PalioClassRegistryException e) {
			e.printStackTrace();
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
	
	/**
	 * Named by string, so this class needs no compile-time reference to it.
	 */
	public static PalioClassInfo getClassPalioCode() {
		return getCommonClass("palio.compiler.PalioCode");
	}
	
	public static PalioClassInfo getClassObjectArray() {
		return getCommonClass(Object[].class);
	}
	
}
