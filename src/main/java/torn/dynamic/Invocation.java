/*
 * Finds a method or constructor by name and calls it through reflection, for the subclasses that
 * implement call. methods lists the candidates with the nearest class first, so findMethod and
 * arityOf see an overriding method before the one it overrides. accepts matches arguments to
 * parameters by their count and runtime type. invokeMethod and construct turn reflective failures,
 * and exceptions thrown by the called code, into DynamicInvocationException.
 */
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import torn.util.Function;

/**
 * A function that calls a method or constructor found by name, with the arguments given to it.
 * Where no signature is given, the method is chosen by the number and types of the arguments.
 */
abstract class Invocation extends Function {
    Invocation() {
        super(-1);
    }

    /**
     * Both invoke overloads pack their arguments into an array and pass it to call.
     */
    public Object invoke() {
        return call(new Object[0]);
    }

    public Object invoke(Object argument) {
        return call(new Object[] { argument });
    }

    public abstract Object call(Object[] arguments);

    /** The methods of that name in the class, its superclasses and interfaces, the nearest first. */
    static List<Method> methods(Class<?> type, String name, boolean staticOnly) {
        List<Method> found = new ArrayList<Method>();
        // Declared methods come first, walking up from type through its superclasses, so a method
        // on type precedes any method it overrides; bridge methods are skipped.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && !m.isBridge() && (!staticOnly || Modifier.isStatic(m.getModifiers())))
                    found.add(m);
        // getMethods adds public methods known only through interfaces, such as those an abstract
        // type inherits without implementing them.
        for (Method m : type.getMethods())
            if (m.getName().equals(name) && !found.contains(m) && (!staticOnly || Modifier.isStatic(m.getModifiers())))
                found.add(m);
        return found;
    }

    /** The parameter count shared by all those methods, or -1 when it differs or none is found. */
    static int arityOf(Class<?> type, String name, Class<?>[] signature, boolean staticOnly) {
        if (signature != null)
            return signature.length;
        int arity = -1;
        for (Method m : methods(type, name, staticOnly)) {
            // Overloads with different counts give -1: foo(int) and foo(int, int) make the second
            // pass see 1 != 2. If no method is found, the loop never runs and -1 stays.
            if (arity >= 0 && arity != m.getParameterCount())
                return -1;
            arity = m.getParameterCount();
        }
        return arity;
    }

    /**
     * With a signature, only an exact parameter type match counts. Without one, the first method
     * in the order of methods that accepts the arguments wins, even if a later overload fits them
     * more closely.
     */
    static Method findMethod(Class<?> type, String name, Class<?>[] signature, Object[] arguments, boolean staticOnly) {
        for (Method m : methods(type, name, staticOnly))
            if (signature != null ? Arrays.equals(m.getParameterTypes(), signature) : accepts(m, arguments))
                return m;
        throw new DynamicInvocationException("No method " + type.getName() + "." + name + " for the arguments " + Arrays.toString(arguments));
    }

    static <T> Constructor<T> findConstructor(Class<T> type, Object[] arguments) {
        for (Constructor<?> c : type.getDeclaredConstructors())
            if (accepts(c, arguments))
                return (Constructor<T>) c;
        throw new DynamicInvocationException("No constructor of " + type.getName() + " for the arguments " + Arrays.toString(arguments));
    }

    private static boolean accepts(Executable e, Object[] arguments) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != arguments.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            // A primitive parameter accepts only its own wrapper, with no widening: for an int
            // parameter, Integer 3 passes but Long 3 fails. null passes any reference parameter
            // and no primitive one.
            Class<?> t = types[i].isPrimitive() ? wrapper(types[i]) : types[i];
            if (arguments[i] == null ? types[i].isPrimitive() : !t.isInstance(arguments[i]))
                return false;
        }
        return true;
    }

    private static Class<?> wrapper(Class<?> primitive) {
        // Array.get boxes the default element of a one-element primitive array, so the box's class
        // is the wrapper; int gives Integer.
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(primitive, 1), 0).getClass();
    }

    static Object invokeMethod(Method method, Object target, Object[] arguments) {
        try {
            makeAccessible(method);
            return method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            // The exception thrown by the called method is nested and its toString becomes the
            // message, so callers see it instead of the reflective wrapper.
            throw new DynamicInvocationException(e.getTargetException().toString(), e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new DynamicInvocationException("Cannot call " + method, e);
        }
    }

    static <T> T construct(Constructor<T> constructor, Object[] arguments) {
        try {
            makeAccessible(constructor);
            // InvocationTargetException is caught before its superclass
            // ReflectiveOperationException, so exceptions from the constructor body are unwrapped.
            // The broader catch covers abstract classes and access failures.
            return constructor.newInstance(arguments);
        } catch (InvocationTargetException e) {
            throw new DynamicInvocationException(e.getTargetException().toString(), e.getTargetException());
        } catch (ReflectiveOperationException e) {
            throw new DynamicInvocationException("Cannot create " + constructor.getDeclaringClass().getName(), e);
        }
    }

    private static void makeAccessible(Executable e) {
        try {
            // When access is refused, invoke or newInstance then fails with IllegalAccessException
            // for a member it cannot reach, and the callers wrap that.
            e.setAccessible(true);
        } catch (RuntimeException denied) {
            // a public member of an exported class is called without it
        }
    }

    static Class<?> loadClass(String className) {
        try {
            // Passing true runs static initializers now, so a failure in them appears here as a
            // LinkageError.
            return Class.forName(className, true, Invocation.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new DynamicInvocationException("Class not found: " + className, e);
        } catch (LinkageError e) {
            throw new DynamicInvocationException("Class cannot be loaded: " + className, e);
        }
    }
}
