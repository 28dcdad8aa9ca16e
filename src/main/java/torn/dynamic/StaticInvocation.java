package torn.dynamic;

/**
 * Calls the named static method of a class, given or named, with the arguments given to the
 * function. A named class is loaded at the first call.
 */
public class StaticInvocation extends Invocation {
    /**
     * Stays null for a named class until the first call loads it.
     */
    private Class type;
    private final String className;
    private final String methodName;

    public StaticInvocation(Class type, String methodName) {
        this.type = type;
        this.className = type.getName();
        this.methodName = methodName;
    }

    public StaticInvocation(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    /**
     * Synchronized so that concurrent first calls load the class once and all see the loaded
     * class.
     */
    private synchronized Class type() {
        if (type == null)
            type = loadClass(className);
        return type;
    }

    public int getArity() {
        return arityOf(type(), methodName, null, true);
    }

    public Object call(Object[] arguments) {
        // The target is null because only static methods are considered.
        return invokeMethod(findMethod(type(), methodName, null, arguments, true), null, arguments);
    }
}
