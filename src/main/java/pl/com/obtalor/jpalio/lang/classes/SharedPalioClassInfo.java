/*
 * Gives static access to one process-wide PalioClassRegistry for common Java types and the Palio
 * code class. setSharedRegistry must run before any getter, because each getter calls the stored
 * registry directly and a null registry throws NullPointerException.
 */
package pl.com.obtalor.jpalio.lang.classes;

import java.math.BigDecimal;
import java.util.Date;

public class SharedPalioClassInfo{
    
    private static PalioClassRegistry sharedRegistry;


    public static void setSharedRegistry(PalioClassRegistry sharedRegistry) {
        SharedPalioClassInfo.sharedRegistry = sharedRegistry;
    }

    public static PalioClassRegistry getSharedRegistry() {
        return sharedRegistry;
    }
    
    /**
     * Used only by getClassPalioCode, which names its class as a string and asks for no
     * verification.
     */
    private static PalioClassInfo getCommonClass(String className) {
        return sharedRegistry.getClass(className, false);
    }
    
    /**
     * A PalioClassRegistryException is printed to standard error and turned into null, so each
     * Class-based getter can return null.
     */
    private static PalioClassInfo getCommonClass(Class aClass) {
        try {
            return sharedRegistry.getClass(aClass);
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

    public static PalioClassInfo getClassPalioCode() {
        return getCommonClass("palio.compiler.PalioCode");
    }

    public static PalioClassInfo getClassObjectArray() {
        return getCommonClass(Object[].class);
    }

    public static PalioClassInfo getClassBoolean() {
        return getCommonClass(Boolean.class);
    }
}
