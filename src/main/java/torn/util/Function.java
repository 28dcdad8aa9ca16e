package torn.util;

/**
 * A function of a fixed number of arguments (its arity, -1 when not known). A subclass overrides
 * the invoke form of its arity, or call, which takes the arguments as an array.
 */
public abstract class Function {
    private final int arity;

    /**
     * The arity only feeds getArity and the error messages; call dispatches on the array length.
     */
    protected Function(int arity) {
        this.arity = arity;
    }

    public int getArity() {
        return arity;
    }

    public Object invoke() {
        throw new IllegalArgumentException(getClass().getName() + " takes " + arity + " arguments, not 0");
    }

    public Object invoke(Object argument) {
        throw new IllegalArgumentException(getClass().getName() + " takes " + arity + " arguments, not 1");
    }

    public Object call(Object[] arguments) {
        // Two or more arguments always throw, whatever the arity.
        switch (arguments.length) {
            case 0: return invoke();
            case 1: return invoke(arguments[0]);
            default: throw new IllegalArgumentException(getClass().getName() + " takes " + arity + " arguments, not " + arguments.length);
        }
    }
}
