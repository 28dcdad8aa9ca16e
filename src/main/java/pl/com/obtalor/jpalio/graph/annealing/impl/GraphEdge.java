/*
 * Edge between two nodes that it names, with a directed flag that defaults to false. Its name, the
 * start and end joined by a hyphen, is the key Graph stores it under, so changing either endpoint
 * after addEdge leaves the old key in place.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

public class GraphEdge {
    protected boolean    directed;

    protected String startNodeName;

    protected String endNodeName;

    public boolean isDirected() {
        return this.directed;
    }

    public GraphEdge(String startNodeName, String endNodeName) {
        this.startNodeName = startNodeName;
        this.endNodeName = endNodeName;
    }

    public void setDirected(boolean directed) {
        this.directed = directed;
    }

    public String getEndNodeName() {
        return this.endNodeName;
    }

    public void setEndNodeName(String endNodeName) {
        this.endNodeName = endNodeName;
    }

    public String getStartNodeName() {
        return this.startNodeName;
    }

    public void setStartNodeName(String startNodeName) {
        this.startNodeName = startNodeName;
    }

    public String getEdgeName() {
        // Example: start a and end b give a-b, and the reverse edge b-a gets a separate key.
        return this.getStartNodeName() + "-" + this.getEndNodeName();
    }

    @Override
    public String toString() {
        return "AbstractEdge{" + "directed=" + this.directed + ", startNodeName='" + this.startNodeName + '\'' + ", endNodeName='"
                + this.endNodeName + '\'' + '}';
    }
}
