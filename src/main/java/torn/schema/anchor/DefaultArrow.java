/*
 * Holds an arrow's library, shape, two integer ends and an optional activate shape, all fixed at
 * construction; the four-argument constructor leaves the activate shape null.
 */
package torn.schema.anchor;

import java.awt.Shape;

import torn.schema.SymbolLibrary;

public class DefaultArrow implements Arrow {

    private final SymbolLibrary library;
    private final Shape shape;
    private final int start;
    private final int end;
    private final Shape activateShape;

    public DefaultArrow(SymbolLibrary library, Shape shape, int start, int end) {
        this(library, shape, start, end, null);
    }

    public DefaultArrow(SymbolLibrary library, Shape shape, int start, int end, Shape activateShape) {
        this.library = library;
        this.shape = shape;
        this.start = start;
        this.end = end;
        this.activateShape = activateShape;
    }

    public SymbolLibrary getLibrary() {
        return library;
    }

    public Shape getShape() {
        return shape;
    }

    public Shape getActivateShape() {
        return activateShape;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
