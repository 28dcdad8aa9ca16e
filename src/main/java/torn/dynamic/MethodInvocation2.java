package torn.dynamic;

/**
 * Calls the named method of the type on the function's first argument, with the other arguments.
 */
public class MethodInvocation2 extends Invocation {
    private final Class type;
    private final String methodName;

    public MethodInvocation2(Class type, String methodName) {
        this.type = type;
        this.methodName = methodName;
    }

    public int getArity() {
        int arity = arityOf(type, methodName, null, false);
        // The target counts as one more argument, so a method with one parameter gives arity 2.
        return arity < 0 ? -1 : arity + 1;
    }

    public Object call(Object[] arguments) {
        // The array must hold at least the target. An empty one fails here with
        // NegativeArraySizeException.
        Object[] rest = new Object[arguments.length - 1];
        System.arraycopy(arguments, 1, rest, 0, rest.length);
        // The method is looked up on the given type, not on the first argument's runtime class. A
        // first argument of another type fails the cast.
        return invokeMethod(findMethod(type, methodName, null, rest, false), type.cast(arguments[0]), rest);
    }
}
