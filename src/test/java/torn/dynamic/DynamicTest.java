/*
 * Checks reflective creation and calls by name. instantiate builds a class named by a string with
 * constructor arguments and checks it against a required type, and factory defers the same
 * construction. Every failure surfaces as DynamicInvocationException, with a constructor's own
 * exception kept as the nested exception. Methods are invoked by name on an instance, including
 * protected and package-private ones, through runnable, GenericActionListener and
 * MethodInvocation, and curry fixes the leading arguments of a static method.
 */
package torn.dynamic;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.util.List;

import org.junit.jupiter.api.Test;

import torn.util.Function;
import torn.util.GenericActionListener;

class DynamicTest {
    /**
     * Its constructor refuses null, which lets a test see a constructor's exception nested inside
     * the wrapper.
     */
    public static class Made implements Runnable {
        final Object context;

        public Made(Object context) {
            if (context == null)
                throw new IllegalStateException("no context");
            this.context = context;
        }

        public void run() {
        }
    }

    /**
     * The members differ in access (public, protected, package-private, static), and each call is
     * recorded in progress or calls.
     */
    static class Target {
        int progress;
        String calls = "";

        public void setProgress(int n) {
            progress = n;
        }

        protected void cancel() {
            calls += "cancel;";
        }

        /**
         * Unlike cancel, this method takes the event, so the listener must pass the ActionEvent
         * on; "cmd" shows up in calls.
         */
        void toggle(ActionEvent e) {
            calls += "toggle(" + e.getActionCommand() + ");";
        }

        static String join(Object a, Object b) {
            return a + "+" + b;
        }
    }

    @Test
    void instantiatesByNameAsTheGivenType() {
        // The single argument matches Made(Object), and the result is required to be a Runnable.
        Made made = (Made) Dynamic.instantiate(Made.class.getName(), Runnable.class, new Object[] { "session" });
        assertEquals("session", made.context);
        // The argument "x" given to factory reaches the constructor only when createObject runs.
        assertEquals("x", ((Made) Dynamic.factory(new ConstructorInvocation(Made.class.getName()), "x").createObject()).context);
    }

    @Test
    void failsWithDynamicInvocationException() {
        // The four failures are an unknown class name, a class that is not a List, no constructor
        // taking zero arguments, and a constructor that throws.
        assertThrows(DynamicInvocationException.class, () -> Dynamic.instantiate("no.such.Module", Runnable.class, new Object[0]));
        assertThrows(DynamicInvocationException.class, () -> Dynamic.instantiate(Made.class.getName(), List.class, new Object[] { "s" }));
        assertThrows(DynamicInvocationException.class, () -> Dynamic.instantiate(Made.class.getName(), Runnable.class, new Object[0]));
        DynamicInvocationException e = assertThrows(DynamicInvocationException.class,
                () -> Dynamic.instantiate(Made.class.getName(), Runnable.class, new Object[] { null }));
        assertTrue(e.getNestedException() instanceof IllegalStateException);
    }

    @Test
    void callsMethodsByNameWithTheArgumentsGiven() {
        Target t = new Target();
        // The boxed Integer 7 is passed to setProgress(int).
        Dynamic.runnable(new MethodInvocation(t, "setProgress"), new Object[] { Integer.valueOf(7) }).run();
        assertEquals(7, t.progress);

        // cancel takes no parameters, so a null event is accepted here.
        new GenericActionListener(t, "cancel").actionPerformed(null);
        new GenericActionListener(t, "toggle").actionPerformed(new ActionEvent(this, 0, "cmd"));
        assertEquals("cancel;toggle(cmd);", t.calls);

        Function curried = Dynamic.curry(new StaticInvocation(Target.class, "join"), new Object[] { "a" });
        // join takes two parameters; fixing "a" leaves arity 1, and invoke("b") completes the call
        // as join("a", "b").
        assertEquals(1, curried.getArity());
        assertEquals("a+b", curried.invoke("b"));
        // An unknown method name is reported only when invoke runs, not when the invocation is
        // created.
        assertThrows(DynamicInvocationException.class, () -> new MethodInvocation(t, "missing").invoke());
    }
}
