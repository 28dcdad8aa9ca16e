/*
 * Wraps a Function as a Swing action. The public constructors only gather zero to three properties
 * into an array for ExtendedAction, which stores them as action values, and the name may be null.
 * On each action the function gets the ActionEvent when its arity is one and no arguments
 * otherwise.
 */
package torn.gui;

import java.awt.event.ActionEvent;

import torn.util.Function;
import torn.util.Property;

/**
 * An action that runs a function: with the event when the function takes one argument, else with
 * none. A null function does nothing (a subclass may handle the action itself).
 */
public class GenericAction extends ExtendedAction {
    private final Function function;

    public GenericAction(String name, Function function) {
        // Every public constructor leads to the private one, so the function is stored in one
        // place.
        this(name, new Property[0], function);
    }

    public GenericAction(String name, Property property, Function function) {
        this(name, new Property[] { property }, function);
    }

    public GenericAction(String name, Property property1, Property property2, Function function) {
        this(name, new Property[] { property1, property2 }, function);
    }

    public GenericAction(String name, Property property1, Property property2, Property property3, Function function) {
        this(name, new Property[] { property1, property2, property3 }, function);
    }

    public GenericAction(Property property, Function function) {
        this(null, new Property[] { property }, function);
    }

    public GenericAction(Property property1, Property property2, Function function) {
        this(null, new Property[] { property1, property2 }, function);
    }

    private GenericAction(String name, Property[] properties, Function function) {
        super(name, properties);
        this.function = function;
    }

    public void actionPerformed(ActionEvent event) {
        if (function == null)
            return;
        // Arity one receives the event; any other arity, zero included, gets invoke() with no
        // arguments.
        if (function.getArity() == 1)
            function.invoke(event);
        else
            function.invoke();
    }
}
