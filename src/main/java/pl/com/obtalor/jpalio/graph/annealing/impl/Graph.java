/*
 * Holds the layout being annealed: nodes and edges keyed by name, the drawing area, and the search
 * state that SimulatedAnnealing drives. selectNeighbor snapshots one random node into temp and
 * moves the live node. After that, one of acceptNew or acceptPrev must be called to keep or undo
 * the move, and both clear temp. updateTemperature cools the temperature and shrinks the move cap
 * together, and isStopCondition reports when the temperature is low enough. The maps are handed
 * out directly, so the cost classes see every move.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class Graph {
    /**
     * Static, so it applies to every Graph. When true, each move along an axis is capped at
     * maxDistance, and the sized constructor starts that cap at the width.
     */
    public static boolean s_upgrade = true;

    /**
     * Upper bound on one move per axis. It shrinks by 5% per cooling step, down to a floor of 1.0.
     */
    private double maxDistance = 0;

    // graf
    private double width;

    private double height;

    private Map<String, GraphNode> vNode = null;

    private Map<String, GraphEdge> vEdge = null;

    public Graph() {
        this.vNode = new HashMap<String, GraphNode>();
        this.vEdge = new HashMap<String, GraphEdge>();
    }

    public Graph(double width, double height) {
        this();
        this.width = width;
        this.height = height;
        if (this.s_upgrade) {
            this.maxDistance = width;
        }
    }

    public void addEdge(GraphEdge e) {
        // The key is the start-end name, so a second edge between the same named nodes in the same
        // direction replaces the first.
        this.vEdge.put(e.getEdgeName(), e);
    }

    public void addNode(GraphNode n) {
        // A node whose name is already present replaces the earlier one.
        this.vNode.put(n.getName(), n);
    }

    public Map<String, GraphNode> getNodes() {
        return this.vNode;
    }

    public Map<String, GraphEdge> getEdges() {
        return this.vEdge;
    }

    public void setNodes(Map<String, GraphNode> vec) {
        this.vNode = vec;
    }

    public void setEdges(Map<String, GraphEdge> vec) {
        this.vEdge = vec;
    }

    public double getWidth() {
        return this.width;
    }

    public double getHeight() {
        return this.height;
    }

    // algorytm
    private GraphNode temp = null;

    public GraphNode getTempNode() {
        return this.temp;
    }

    public void setTempNode(GraphNode temp) {
        this.temp = temp.copy();
    }

    private double cost = Double.MAX_VALUE;

    private double lastCost = Double.MAX_VALUE;

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setLastCost(double cost) {
        this.lastCost = cost;
    }

    public double getCost() {
        return this.cost;
    }

    public double getLastCost() {
        return this.lastCost;
    }

    public void randNode() {
        // Picks a uniform index into the key set and walks the iterator up to it. With no nodes,
        // nextInt(0) throws IllegalArgumentException.
        Random rnd = new Random();
        int size = this.vNode.keySet().size();
        int rand = rnd.nextInt(size);
        Iterator<String> it = this.vNode.keySet().iterator();
        for (int i = 0; i < rand; ++i) {
            it.next();
        }
        this.temp = this.vNode.get(it.next()).copy();
        if (this.temp == null) {
            System.out.println("Blad losowania");
        }

    }

    // SA
    public void selectNeighbor() {

        // losowanie wierzcholka
        this.randNode();

        // nod1 is the node inside the map, not the copy. So the move below changes the layout
        // directly, while temp keeps the old coordinates.
        GraphNode nod1 = this.vNode.get(this.temp.getName());

        double rx = 0;
        double ry = 0;
        double dx = 0;
        double dy = 0;

        // Two coin flips choose one of four directions, each with chance 1/4, by combining x up or
        // down with y up or down.
        if (Math.random() > 0.5) {
            if (Math.random() > 0.5) {
                // The room to the wall in the chosen direction, capped at maxDistance, bounds the
                // step. Because Math.random is below 1, the step is at most that room. Example:
                // width 100, x 30 and maxDistance 20 give rx = 20 and a new x in [30, 50).
                rx = this.width - nod1.getXPosition();

                if (rx > this.maxDistance && this.s_upgrade) {
                    rx = this.maxDistance;
                }

                ry = nod1.getYPosition();

                if (ry > this.maxDistance && this.s_upgrade) {
                    ry = this.maxDistance;
                }

                dx = Math.random() * rx;
                dy = Math.random() * ry;

                nod1.setXPosition(nod1.getXPosition() + dx);
                nod1.setYPosition(nod1.getYPosition() - dy);

            } else {
                rx = this.width - nod1.getXPosition();

                if (rx > this.maxDistance && this.s_upgrade) {
                    rx = this.maxDistance;
                }

                ry = this.height - nod1.getYPosition();

                if (ry > this.maxDistance && this.s_upgrade) {
                    ry = this.maxDistance;
                }

                dx = Math.random() * rx;
                dy = Math.random() * ry;

                nod1.setXPosition(nod1.getXPosition() + dx);
                nod1.setYPosition(nod1.getYPosition() + dy);

            }
        } else {
            if (Math.random() > 0.5) {
                rx = nod1.getXPosition();

                if (rx > this.maxDistance && this.s_upgrade) {
                    rx = this.maxDistance;
                }

                ry = nod1.getYPosition();

                if (ry > this.maxDistance && this.s_upgrade) {
                    ry = this.maxDistance;
                }

                dx = Math.random() * rx;
                dy = Math.random() * ry;

                nod1.setXPosition(nod1.getXPosition() - dx);
                nod1.setYPosition(nod1.getYPosition() - dy);

            } else {
                rx = nod1.getXPosition();

                if (rx > this.maxDistance && this.s_upgrade) {
                    rx = this.maxDistance;
                }

                ry = this.height - nod1.getYPosition();

                if (ry > this.maxDistance && this.s_upgrade) {
                    ry = this.maxDistance;
                }

                dx = Math.random() * rx;
                dy = Math.random() * ry;

                nod1.setXPosition(nod1.getXPosition() - dx);
                nod1.setYPosition(nod1.getYPosition() + dy);

            }
        }

    }

    public void acceptNew() {
        // Keeps the move by dropping the snapshot.
        this.temp = null;
    }

    public void acceptPrev() {
        // Restores the pre-move coordinates from the snapshot. temp must be non-null, so
        // selectNeighbor must come before this call. If the node is no longer in the map, the
        // whole JVM exits.
        GraphNode nod1 = this.vNode.get(this.temp.getName());
        if (nod1 != null) {
            nod1.setXPosition(this.temp.getXPosition());
            nod1.setYPosition(this.temp.getYPosition());
            this.temp = null;
        } else {
            System.exit(0);
        }

    }

    private double temperature = 1.0;

    public double getTemperature() {
        return this.temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void updateTemperature() {
        // schemat zmiany temperatury: stalo procentowy

        double magicNumber = 0.95;

        // The move cap and the temperature both shrink by 5% per call, and the cap stops at 1.0.
        // Without the sized constructor the cap starts at 0 and is raised to 1.0 on the first
        // call.
        this.maxDistance *= magicNumber;

        if (this.maxDistance < 1.0) {
            this.maxDistance = 1.0;
        }

        this.temperature = magicNumber * this.temperature;
        System.out.println(this.maxDistance);

    }

    public boolean isStopCondition() {
        // sprawdzanie warunku zakonczenia
        if (this.temperature <= 0.0001) {
            return true;
        }
        return false;
    }

}
