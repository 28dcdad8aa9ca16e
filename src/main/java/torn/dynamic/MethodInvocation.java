package torn.dynamic;

/**
 * Calls the named method of the target with the arguments given to the function.
 */
public class MethodInvocation extends Invocation {
    private final Object target;
    private final String methodName;
    /**
     * Null means the method is chosen by the argument types on each call. An empty array matches
     * only a method without parameters.
     */
    private final Class[] signature;

    public MethodInvocation(Object target, String methodName) {
        this(target, methodName, null);
    }

    public MethodInvocation(Object target, String methodName, Class[] signature) {
        this.target = target;
        this.methodName = methodName;
        this.signature = signature;
    }

    public int getArity() {
        // Looked up on the target's runtime class. A null target gives -1 instead of failing.
        return target == null ? -1 : arityOf(target.getClass(), methodName, signature, false);
    }

    public Object call(Object[] arguments) {
        if (target == null)
            throw new DynamicInvocationException("No target to call " + methodName + " on");
        return invokeMethod(findMethod(target.getClass(), methodName, signature, arguments, false), target, arguments);
    }

    /**
     * Calls the target's method of that name with the event if it has one taking it, else with
     * no arguments.
     */
    public static Object invokeWithEvent(Object target, String methodName, Class eventType, Object event) {
        // The first method in nearest-first order whose single parameter accepts the event type
        // wins. The target must not be null.
        for (java.lang.reflect.Method m : methods(target.getClass(), methodName, false))
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(eventType))
                return invokeMethod(m, target, new Object[] { event });
        // If no method without parameters exists either, this throws DynamicInvocationException.
        return new MethodInvocation(target, methodName, new Class[0]).invoke();
    }
}
