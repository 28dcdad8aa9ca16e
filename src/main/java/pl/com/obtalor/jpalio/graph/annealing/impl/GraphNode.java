/*
 * Named rectangle in the layout, with a position the annealer moves and a size the cost classes
 * read. copy returns a new node with all five fields, which Graph uses to snapshot a node before a
 * move so that it can be restored.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

public class GraphNode {
    protected String name;

    protected double xPosition;

    protected double yPosition;

    protected double xSize;

    protected double ySize;

    public GraphNode(String name, double xPosition, double yPosition, double xSize, double ySize) {
        this.name = name;
        this.xPosition = xPosition;
        this.yPosition = yPosition;
        this.xSize = xSize;
        this.ySize = ySize;
    }

    /**
     * Leaves name null and all numbers at 0. copy fills them in afterwards through the setters.
     */
    public GraphNode() {

    }

    public String getName() {
        return this.name;
    }

    public void setName(String s) {
        this.name = s;
    }

    public double getXPosition() {
        return this.xPosition;
    }

    public void setXPosition(double x) {
        this.xPosition = x;
    }

    public double getYPosition() {
        return this.yPosition;
    }

    public void setYPosition(double y) {
        this.yPosition = y;
    }

    public void setXSize(double xSize) {
        this.xSize = xSize;
    }

    public double getXSize() {
        return this.xSize;
    }

    public void setYSize(double ySize) {
        this.ySize = ySize;
    }

    public double getYSize() {
        return this.ySize;
    }

    public GraphNode copy() {
        // The copy shares only the name string, which is immutable, so later setters on either
        // node do not affect the other.
        GraphNode copyNode = new GraphNode();
        copyNode.setName(this.name);
        copyNode.setXPosition(this.xPosition);
        copyNode.setYPosition(this.yPosition);

        copyNode.setXSize(this.xSize);
        copyNode.setYSize(this.ySize);

        return copyNode;
    }

    @Override
    public String toString() {
        return "AbstractNode{" + "name='" + this.name + '\'' + ", xPosition=" + this.xPosition + ", yPosition=" + this.yPosition + '}';
    }
}
