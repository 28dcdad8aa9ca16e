/*
 * Edge view that gives its two end nodes and a name, with setters for where each end docks on its
 * node.
 */
package pl.com.obtalor.jpalio.graph.annealing;

public interface GraphProviderEdge {

    /**
     * The dock constants run 0 to 7 in the order of their names around the top, right, bottom and
     * left sides. The first summand, 0 to 3, is the same for the two entries of each side.
     */
    public final static float TOP_LEFT = 0 + .0f;
    public final static float TOP_RIGHT = 0 + 1.0f;
    public final static float RIGHT_TOP = 1 + 1.0f;
    public final static float RIGHT_BOTTOM = 1 + 2.0f;
    public final static float BOTTOM_RIGHT = 2 + 2.0f;
    public final static float BOTTOM_LEFT = 2 + 3.0f;
    public final static float LEFT_BOTTOM = 3 + 3.0f;
    public final static float LEFT_TOP = 3 + 4.0f;


    GraphProviderNode getSource();

    GraphProviderNode getTarget();

    void setSourceDock(float dock);

    void setTargetDock(float dock);

    String getName();
}
