package torn.dynamic;

/**
 * Creates an instance of the named class with the arguments given to the function.
 */
public class ConstructorInvocation extends Invocation {
    private final String className;

    public ConstructorInvocation(String className) {
        this.className = className;
    }

    public Object call(Object[] arguments) {
        // The class is loaded and the constructor matched again on every call, by the runtime
        // types of these arguments.
        return construct(findConstructor(loadClass(className), arguments), arguments);
    }
}
