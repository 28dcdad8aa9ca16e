package torn.dynamic;

import torn.util.Function;

/**
 * Creates objects and calls methods by name, and builds factories, runnables and functions
 * from such calls.
 */
public class Dynamic {
    /**
     * Static helpers only; never instantiated.
     */
    private Dynamic() {
    }

    public static Object instantiate(String className, Class type) {
        return instantiate(className, type, new Object[0]);
    }

    /**
     * Creates an instance of the named class, which must be of the given type, with the
     * constructor that takes these arguments.
     */
    public static Object instantiate(String className, Class type, Object[] arguments) {
        Class<?> c = Invocation.loadClass(className);
        // The type is checked before the constructor runs, so a class of the wrong type is never
        // instantiated.
        if (!type.isAssignableFrom(c))
            throw new DynamicInvocationException(className + " is not a " + type.getName());
        return Invocation.construct(Invocation.findConstructor(c, arguments), arguments);
    }

    public static Factory factory(String className, Object[] arguments) {
        return factory(className, Object.class, arguments);
    }

    public static Factory factory(final String className, final Class type, final Object[] arguments) {
        return new Factory() {
            public Object createObject() {
                // Every call loads and constructs anew, and all objects share this one arguments
                // array, so later changes to it show in later objects.
                return instantiate(className, type, arguments);
            }
        };
    }

    public static Factory factory(Class type, Object[] arguments) {
        return factory(type.getName(), type, arguments);
    }

    public static Factory factory(final Function function, final Object... arguments) {
        return new Factory() {
            public Object createObject() {
                return function.call(arguments);
            }
        };
    }

    /** The function with its first arguments fixed to these. */
    public static Function curry(final Function function, final Object[] leading) {
        return new Invocation() {
            public int getArity() {
                // A function of arity 3 with one leading argument gives arity 2, and an unknown
                // (negative) arity stays -1.
                return function.getArity() < 0 ? -1 : function.getArity() - leading.length;
            }

            public Object call(Object[] arguments) {
                // The leading arguments go first: leading [a] and arguments [b, c] call the
                // function with [a, b, c].
                Object[] all = new Object[leading.length + arguments.length];
                System.arraycopy(leading, 0, all, 0, leading.length);
                System.arraycopy(arguments, 0, all, leading.length, arguments.length);
                return function.call(all);
            }
        };
    }

    public static Runnable runnable(Function function) {
        return runnable(function, new Object[0]);
    }

    public static Runnable runnable(final Function function, final Object[] arguments) {
        return new Runnable() {
            public void run() {
                function.call(arguments);
            }
        };
    }

    public static Object invoke(Object target, String methodName, Object[] arguments) {
        // The method is chosen again on every call by name and by the runtime types of the
        // arguments.
        return new MethodInvocation(target, methodName).call(arguments);
    }

    /**
     * Calls the target's method of that name without arguments and returns its result if it is of
     * the given type; null if there is no such method, it fails, or the result is of another type.
     */
    public static Object tryInvoke(Object target, String methodName, Class resultType) {
        // Only DynamicInvocationException becomes null. That covers a missing method, a null
        // target and an exception thrown by the method, which the call wraps in it. Other runtime
        // exceptions pass through.
        try {
            Object result = invoke(target, methodName, new Object[0]);
            return resultType.isInstance(result) ? result : null;
        } catch (DynamicInvocationException e) {
            return null;
        }
    }
}
