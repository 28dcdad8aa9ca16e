package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import pl.com.obtalor.jpalio.graph.annealing.GraphProvider;
import pl.com.obtalor.jpalio.graph.annealing.GraphProviderEdge;
import pl.com.obtalor.jpalio.graph.annealing.GraphProviderNode;

/**
 * Improved spring algorithm.
 */
public class SpringAlgorithm {

    /**
     * extra gap added to the optimal distance between neighboring nodes.
     */
    private static double DISTANCE = 50;
    /**
     * maximum number of iterations.
     */
    private static int MAXITERATION = 100000;
    /**
     * attraction constants, for normal forces (vector from node to node).
     */
    private static double ATTR_CONSTANT_C_1 = 2.0;
    /**
     * attraction constants, for label force (vector from label to source and target).
     */
    private static double ATTR_CONSTANT_C_2 = 1.0;
    /**
     * repulsive force constants.
     */
    private static double REPL_CONSTANT_C_3 = 1.0;
    /**
     * step size.
     */
    private static double STEP_CONSTANT_C_4 = 0.0001;
    /**
     * oscillation threshold.
     */
    private static double OSCI_CONSTANT_C_5 = 1.0;
    /**
     * skew constant.
     */
    private static double SKEW_CONSTANT_C_6 = 1.0;
    /**
     * rotation constant.
     */
    private static double ROTA_CONSTANT_C_7 = 1.0;
    /** value of gravitional constants.*/
    private static double GRAV_CONSTANT_C_8 = 1.0;
    /** value of random constants, used for random force.*/
    private static double RAND_CONSTANT = 2.0;
    /** temperature sum threshold.*/
    private static double MAX_TEMPERATURE_SUM = 1.0;
    /** random generator.*/
    private Random random = new Random();
    /** provide graph nodes and edges.*/
    private GraphProvider graphProvider;
    /** temperature of system.*/
    Vector<Double> temperature;
    /** skew of each node.*/
    Vector<Double> skew;
    /** nodes of the graph.*/
    private Set<GraphProviderNode> nodes;
    /** edges of the graph.*/
    private Set<GraphProviderEdge> edges;
    /** impulse (vector) of node. Holds oldImpulse for each node.*/
    Vector<Vector2D> oldImpulse;
    /** node array, indexed to process nodes in random order.*/
    Vector<GraphProviderNode> nodeArray;
    /** original graph nodes.*/
    Set<GraphProviderNode> originalNodes = new HashSet<GraphProviderNode>();
    /** virtual graph nodes.*/
    Set<GraphProviderNode> virtualNodes = new HashSet<GraphProviderNode>();

    /**
     * constructor.
     * @param graphProvider provide access to nodes and edges
     */
    public SpringAlgorithm(final GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
        // The casts require the provider to return HashSet instances; any other Set implementation
        // throws ClassCastException here.
        nodes = (HashSet<GraphProviderNode>) graphProvider.getAllNodes();
        edges = (HashSet<GraphProviderEdge>) graphProvider.getAllEdges();

        oldImpulse = new Vector<Vector2D>(nodes.size());
        nodeArray = new Vector<GraphProviderNode>(nodes.size());
        skew = new Vector<Double>(nodes.size());
        temperature = new Vector<Double>(nodes.size());
        // Every per-node vector gets one slot per node, so temperature, skew and oldImpulse share
        // the index used into nodeArray.
        for (int i = 0; i < nodes.size(); i++) {
            temperature.add(0.0);
            skew.add(0.0);
            oldImpulse.add(new Vector2D());
        }
        // nodeArray fixes the index of each node for the life of this object; the random order in
        // mainIteration is a permutation of these indices.
        nodeArray.addAll(nodes);

        // A node that is both a source of one edge and a target of another ends up in both sets
        // and so receives both groups of forces in computeNodeImpulse.
        originalNodes = getOriginalNodes();
        virtualNodes = getVirtualNodes();
    }

    /**
     * return set of all original nodes (sources of the edges).
     * @return set of original nodes
     */
    public Set<GraphProviderNode> getOriginalNodes() {
        // collect source nodes of all edges
        Set<GraphProviderNode> graphNodes = new HashSet<GraphProviderNode>();
        for (GraphProviderEdge edge : edges) {
            if (!graphNodes.contains(edge.getSource())) {
                graphNodes.add(edge.getSource());
            }
        }
        return graphNodes;
    }

    /**
     * return set of all virtual nodes (targets of the edges, used to show edges).
     * @return set of virtual nodes
     */
    public Set<GraphProviderNode> getVirtualNodes() {
        // collect target nodes of all edges
        Set<GraphProviderNode> graphNodes = new HashSet<GraphProviderNode>();
        for (GraphProviderEdge edge : edges) {
            if (!graphNodes.contains(edge.getTarget())) {
                graphNodes.add(edge.getTarget());
            }
        }
        return graphNodes;
    }

    /**
     * calculate temperature sum form all nodes.
     * @return temperature sum
     */
    public double temperatureSum() {
        // Sums only the first nodeArray.size() entries, which matches temperature's length because
        // both are filled from the same node count.
        double totalTemperature = 0.0;
        for (int i = 0; i < nodeArray.size(); i++) {
            totalTemperature += temperature.elementAt(i);
        }
        return totalTemperature;
    }

    /**
     * compute barycenter postion of all original nodes using formula:<br>
     * 
     * x = (x1* w1 + x2 * w2 + ... + xi * wi ) / (w1 + w2 + ...+ wi)<br>
     * y = (y1* h1 + y2 * h2 + ... + yi * hi ) / (h1 + h2 + ...+ hi)<br>
     * 
     * @return position of barycenter
     */
    private Vector2D estimateBarycenter() {
        // Widths and heights are the weights, so larger nodes pull the barycenter harder; with no
        // original nodes both totals stay 0 and the result is NaN.
        double x = 0, y = 0;
        double totalX = 0, totalY = 0;
        for (GraphProviderNode node : originalNodes) {
            x += node.getXPosition() * node.getSize().width;
            totalX += node.getSize().width;
            y += node.getYPosition() * node.getSize().height;
            totalY += node.getSize().height;
        }
        return new Vector2D(x / totalX, y / totalY);
    }

    /**
     * estimate distance between nodes. This is distance
     * between rectangle center (x,y) points.
     * @param node1 node1
     * @param node2 node2
     * @return distance between nodeds (from center of them)
     */
    private double estimateDistanceBetweenNodes(final GraphProviderNode node1,
                                                final GraphProviderNode node2) {
        // distance between rectangle x and y center
        double distance = 0.0;
        // Center offsets use the node's size fields; for example 100x40 at (0,0) against 60x20 at
        // (200,0) gives centers 50 and 230, a distance of 180.
        distance += Math.pow((node1.getLocation().x + node1.getSize().width / 2 - node2.getLocation().x
                - node2.getSize().width / 2), 2.0);
        distance += Math.pow((node1.getLocation().y + node1.getSize().height / 2 - node2.getLocation().y
                - node2.getSize().height / 2), 2.0);
        distance = Math.pow(distance, 0.5);
        return distance;
    }

    /**
     * estimate optimal nodes distance along x axis.
     * @param node1 node1
     * @param node2 node2
     * @return distance between node1 and node2
     */
    private double estimateOptimalXNodesDistance(final GraphProviderNode node1, final GraphProviderNode node2) {
        // Example: widths 100 and 60 give 50 + 30 + DISTANCE = 130.
        double x = node1.getSize().getWidth() / 2.0 + node2.getSize().getWidth() / 2.0;
        x += DISTANCE;
        return x;
    }

    /**
     * estimate optimal nodes distance along y axis.
     * @param node1 node1
     * @param node2 node2
     * @return distance between node1 and node2
     */
    private double estimateOptimalYNodesDistance(final GraphProviderNode node1, final GraphProviderNode node2) {
        double y = node1.getSize().getHeight() / 2.0 + node2.getSize().getHeight() / 2.0;
        y += DISTANCE;
        return y;
    }

    /**
     * estimate optimal distance between two nodes
     * based on their size and formula:<br>
     * k = (d1 + d2) / 2 + DISTANCE<br>
     * where<br>
     * di = sqrt(wi * wi + hi * hi)<br>
     * wi and hi are width and height of node<br>
     * @param node1 node1
     * @param node2 node2
     * @return distance between node1 and node2
     */
    private double estimateOptimalNodesDistance(final GraphProviderNode node1, final GraphProviderNode node2) {
        // Example: a 30x40 node and a 60x80 node give diagonals 50 and 100, so k = 75 + 50 = 125.
        double k = Math.pow(node1.getSize().width * node1.getSize().width + node1.getSize().height
                * node1.getSize().height, 0.5);
        k += Math.pow(
                node2.getSize().width * node2.getSize().width + node2.getSize().height * node2.getSize().height, 0.5);
        k = k / 2.0 + DISTANCE;
        return k;
    }

    /**
     * computes random node movement.
     * This method will generate random position between [-2 , 2].
     * Random force is used to produce an "evolutionary effect" on spring model.
     * @return a vector of the random force
     */
    public Vector2D randomForce() {
        double maxRandom = RAND_CONSTANT;
        // Each component is uniform in [-RAND_CONSTANT, RAND_CONSTANT); with RAND_CONSTANT = 2
        // that is [-2, 2).
        return new Vector2D(random.nextDouble() * maxRandom * 2 - maxRandom,
                random.nextDouble() * maxRandom * 2 - maxRandom);
    }

    /**
     * computes a force on node from the barycenter.<br>
     * Fgrav = phi * (r - barycenter) <br>
     * phi = 1 + vertex degree<br>
     * @param node a node
     * @return a vector of the gravitional force
     */
    public Vector2D gravitionalForce(final GraphProviderNode node) {
        // Raising to the power 1.0 leaves the degree unchanged, so phi is simply 1 + degree; a
        // node of degree 3 has its offset from the barycenter scaled by 4.
        double phi = 1.0 + Math.pow(graphProvider.getNodeDegree(node), 1.0);
        // The barycenter is recomputed on every call, so it follows nodes already moved earlier in
        // the same pass.
        Vector2D barycenter = estimateBarycenter();
        // Uses the top-left location, not the center, unlike the barycenter, which is weighted on
        // getXPosition and getYPosition.
        Vector2D nodeVector = new Vector2D(node.getLocation().x, node.getLocation().y);
        return nodeVector.sub(barycenter).mul(phi);
    }

    /**
     * Computes a force betwen two nodes, proportional to the vector between their centers.
     * @param node1 node1
     * @param node2 node2
     * @return resultant force
     */
    public Vector2D repulsiveForce(final GraphProviderNode node1, final GraphProviderNode node2) {
        Vector2D resultForce = new Vector2D(0, 0);

        double distance = estimateDistanceBetweenNodes(node1, node2);

        Vector2D node1Vector = new Vector2D(node1.getLocation().x + node1.getSize().width / 2,
                node1.getLocation().y + node1.getSize().height / 2);
        Vector2D node2Vector = new Vector2D(node2.getLocation().x + node2.getSize().width / 2,
                node2.getLocation().y + node2.getSize().height / 2);

        double k = estimateOptimalNodesDistance(node1, node2);
        double kx = estimateOptimalXNodesDistance(node1, node2);
        double ky = estimateOptimalYNodesDistance(node1, node2);

        System.out.println("kx = " + kx + "   ky=" + ky);

        // The returned force is the center-to-center vector from node1 to node2 scaled by
        // 200 * k^2 / d^2, so it weakens with separation; the caller subtracts it, pushing node1 away.
        resultForce = node2Vector.sub(node1Vector);
        if (distance > 0) {
            resultForce = resultForce.mul(REPL_CONSTANT_C_3 * k * k / (distance * distance));
        }
        if (resultForce.getX() != 0) {
            double sign = -1.0;
            if (resultForce.getX() < 0) {
                sign = 1.0;
            }
        }
        if (resultForce.getY() != 0) {
            double sign = -1.0;
            if (resultForce.getY() < 0) {
                sign = 1.0;
            }
        }

        return resultForce.mul(200.0);
    }

    /**
     * computes the impulse of the force acting on a node.
     * @param vector a vector describing the force acting on the node
     * @return impulse d. It holds that: ||d||=1, unless the force is zero
     */
    public Vector2D impulse(final Vector2D vector) {
        // A zero force is returned as a zero vector instead of dividing by zero; any other input
        // comes back with length 1.
        return (vector.norm() == 0) ? new Vector2D(vector) : new Vector2D(vector).div(vector.norm());
    }

    /**
     * computes a forces acting on the label.<br>
     * <br>
     * Resulting formula: for each label.<br>
     * F(l) = (sl - l) * d1^3 / k1^2 * log(d1 / k1)<br>
     *        + (tl - l) * d2^3 / k2^2 * log(d2 / k2)<br>
     * where:<br>
     * <li> k1 = k(l, sl) is the optimal distance between the label and the source node<br>
     * <li> k2 = k(l, tl) is the optimal distance between the label and the target node<br>
     * <li> d1, d2 are the current distances to these nodes.<br>
     * <br>
     *  @param node a node
     *  @return a vector that represents the force
     */
    public Vector2D labelForce(final GraphProviderNode node) {
        double distance1;
        double distance2;
        // Precondition: the node is the target of at least two edges; fewer makes elementAt(1)
        // throw, and only the first two sources found in set iteration order are used.
        Vector<GraphProviderNode> nod = new Vector<GraphProviderNode>();
        for (GraphProviderEdge edge : edges) {
            if (edge.getTarget() == node) {
                nod.add(edge.getSource());
            }
        }
        Vector2D labelVector = new Vector2D(node.getLocation().x + node.getSize().width / 2, node.getLocation().y
                + node.getSize().height / 2);
        Vector2D node1Vector = new Vector2D(nod.elementAt(0).getLocation().x + nod.elementAt(0).getSize().width / 2,
                nod.elementAt(0).getLocation().y + nod.elementAt(0).getSize().height / 2);
        Vector2D node2Vector = new Vector2D(nod.elementAt(1).getLocation().x + nod.elementAt(1).getSize().width / 2,
                nod.elementAt(1).getLocation().y + nod.elementAt(1).getSize().height / 2);
        double k1 = estimateOptimalNodesDistance(node, nod.elementAt(0));
        double k2 = estimateOptimalNodesDistance(node, nod.elementAt(1));
        distance1 = estimateDistanceBetweenNodes(node, nod.elementAt(0));
        distance2 = estimateDistanceBetweenNodes(node, nod.elementAt(1));
        // The log term is negative while the label is closer than k and positive beyond it, so the
        // pull toward each source reverses at the optimal distance.
        node1Vector = node1Vector.sub(labelVector).mul(distance1 * distance1 * distance1).div(k1 * k1)
                .mul(Math.log(distance1 / k1));
        node2Vector = node2Vector.sub(labelVector).mul(distance2 * distance2 * distance2).div(k2 * k2)
                .mul(Math.log(distance2 / k2));
        return node1Vector.add(node2Vector);
    }

    /**
     * Computes force from label (virtual node) to line which connects two source  and target nodes.
     * It is used to connect virtual node to edge.
     * @param node label node
     * @return computed force
     */
    private Vector2D labelToLineForce(final GraphProviderNode node) {
        // Same precondition as labelForce: at least two edges must end at this node, and set
        // iteration order decides which two are used.
        Vector<GraphProviderNode> vec = new Vector<GraphProviderNode>();
        for (GraphProviderEdge edge : edges) {
            if (edge.getTarget() == node) {
                vec.add(edge.getSource());
            }
        }
        // calculating distance from label to line
        double node1x = vec.elementAt(0).getXPosition() + vec.elementAt(0).getSize().width / 2;
        double node2x = vec.elementAt(1).getXPosition() + vec.elementAt(1).getSize().width / 2;
        double dist1x = vec.elementAt(0).getXPosition() - vec.elementAt(1).getXPosition()
                - vec.elementAt(1).getSize().width;
        double dist2x = vec.elementAt(1).getXPosition() - vec.elementAt(0).getXPosition()
                - vec.elementAt(0).getSize().width;
        double distaceX = 0;
        if (Math.abs(dist1x) < Math.abs(dist2x)) {
            distaceX = vec.elementAt(1).getXPosition() - vec.elementAt(0).getXPosition()
                    - vec.elementAt(0).getSize().width;
            distaceX = Math.abs(distaceX);
            distaceX = distaceX / 2.0 + vec.elementAt(0).getXPosition() + vec.elementAt(0).getSize().width;

        } else {
            distaceX = vec.elementAt(0).getXPosition() - vec.elementAt(1).getXPosition()
                    - vec.elementAt(1).getSize().width;
            distaceX = Math.abs(distaceX);
            distaceX = distaceX / 2.0 + vec.elementAt(1).getXPosition() + vec.elementAt(1).getSize().width;
        }
        double dist1y = vec.elementAt(0).getYPosition() - vec.elementAt(1).getYPosition()
                - vec.elementAt(1).getSize().height;
        double dist2y = vec.elementAt(1).getYPosition() - vec.elementAt(0).getYPosition()
                - vec.elementAt(0).getSize().height;
        double distaceY = 0;
        if (Math.abs(dist1y) < Math.abs(dist2y)) {
            distaceY = vec.elementAt(1).getYPosition() - vec.elementAt(0).getYPosition()
                    - vec.elementAt(0).getSize().height;
            distaceY = Math.abs(distaceY);
            distaceY = distaceY / 2.0 + vec.elementAt(0).getYPosition() + vec.elementAt(0).getSize().height;

        } else {

            distaceY = vec.elementAt(0).getYPosition() - vec.elementAt(1).getYPosition()
                    - vec.elementAt(1).getSize().height;
            distaceY = Math.abs(distaceY);
            distaceY = distaceY / 2.0 + vec.elementAt(1).getYPosition() + vec.elementAt(1).getSize().height;
        }

        // midpoint between the centers of both connected nodes
        distaceX = vec.elementAt(0).getXPosition() + vec.elementAt(1).getXPosition() + vec.elementAt(0).getSize().width
                / 2 + vec.elementAt(1).getSize().width / 2;
        distaceY = vec.elementAt(0).getYPosition() + vec.elementAt(1).getYPosition() + vec.elementAt(0).getSize().height
                / 2 + vec.elementAt(1).getSize().height / 2;
        distaceX = distaceX / 2.0;
        distaceY = distaceY / 2.0;
        Vector2D v = new Vector2D(node.getXPosition() + node.getSize().width / 2 - distaceX, node.getYPosition()
                + node.getSize().height / 2 - distaceY);
        // The vector points from the edge midpoint to the label center; computeNodeImpulse
        // subtracts it, which draws the label back toward the midpoint.
        return v.mul(500);
    }

    /**
     * Computes force between node1 and the other source node of the given virtual node.
     * @param node1 node1
     * @param virtNode virtual node connecting node1 with the other node
     * @return resultant force
     */
    public Vector2D computeOriginalNodes(final GraphProviderNode node1, final GraphProviderNode virtNode) {
        GraphProviderNode node2 = null;
        // If every edge into virtNode has node1 as its source, node2 stays null and the lines
        // below throw NullPointerException.
        for (GraphProviderEdge edge : edges) {
            if (edge.getTarget() == virtNode) {
                if (edge.getSource() != node1) {
                    node2 = edge.getSource();
                }
            }
        }
        Vector2D resultForce;
        Vector2D vec1 = new Vector2D(node1.getXPosition() + node1.getSize().width / 2, node1.getYPosition()
                + node1.getSize().height / 2);
        Vector2D vec2 = new Vector2D(node2.getXPosition() + node2.getSize().width / 2, node2.getYPosition()
                + node2.getSize().height / 2);
        resultForce = vec1.sub(vec2);
        double kx = estimateOptimalXNodesDistance(node1, node2);
        double ky = estimateOptimalYNodesDistance(node1, node2);
        if (resultForce.getX() != 0) {
            double sign;
            sign = 1.0;
            if (resultForce.getX() < 0) {
                sign = -1.0;
            }
            if (Math.abs(resultForce.getX()) > Math.abs(kx) * 1.8) {
                Math.pow(-kx + Math.abs(resultForce.getX()), 2);
            }
        }
        if (resultForce.getY() != 0) {
            double sign;
            sign = 1.0;
            if (resultForce.getY() < 0) {
                sign = -1.0;
            }
            if (Math.abs(resultForce.getY()) > Math.abs(ky) * 1.8) {
                Math.pow(-ky + Math.abs(resultForce.getY()), 2);
            }
        }
        // The returned vector is the raw center-to-center difference between node1 and node2; none
        // of the values computed above change it.
        return resultForce;
    }

    /**
     * compute impulse of node forces.
     * @param node the node which impulse have to be computed
     * @return node impulse
     */
    public Vector2D computeNodeImpulse(final GraphProviderNode node) {
        GraphProviderNode tmp = null;
        Vector2D resultForce = new Vector2D(0.0, 0.0);
        if (originalNodes.contains(node)) {
            // Repulsion is gathered only among original nodes; virtual nodes neither push nor get
            // pushed by this term.
            for (GraphProviderNode myNode : originalNodes) {
                if (node != myNode) {
                    resultForce = resultForce.sub(repulsiveForce(node, myNode));
                }
            }
        }
        if (virtualNodes.contains(node)) {
            resultForce = resultForce.add(labelForce(node));
        }
        if (virtualNodes.contains(node)) {
            resultForce = resultForce.sub(labelToLineForce(node));
        }
        if (originalNodes.contains(node)) {
            for (GraphProviderEdge edge : edges) {
                if (edge.getSource() == node) {
                    resultForce = resultForce.sub(computeOriginalNodes(edge.getSource(), edge.getTarget()));
                }
            }
        }
        if (originalNodes.contains(node)) {
            // Gravity is subtracted because gravitionalForce points away from the barycenter; the
            // random term adds jitter only to original nodes.
            resultForce = resultForce.sub(gravitionalForce(node)).add(randomForce());
        }

        return resultForce;
    }

    /**
     * adjust temperature and skew of the node.
     * @param nodeIndex index of the node
     * @param angle the angle between the impulse and the oldImpulse of the node
     */
    public void adjustTemperatureAndSkew(final int nodeIndex, final double angle) {
        // The angle is in radians: the thresholds mark about 45 degrees on either side of 0 and of
        // pi, so near-parallel or near-opposite impulses scale temperature by 1 + cos(angle) and
        // other angles feed skew.
        if (angle < 0.707 || angle > 5.576 || (angle > 2.434 && angle < 3.848)) {
            temperature.set(nodeIndex, temperature.elementAt(nodeIndex) * (1 + OSCI_CONSTANT_C_5 * Math.cos(angle)));
        } else {
            skew.set(nodeIndex, skew.elementAt(nodeIndex) + SKEW_CONSTANT_C_6 * Math.sin(angle));
            temperature.set(nodeIndex, temperature.elementAt(nodeIndex) - ROTA_CONSTANT_C_7
                    * Math.abs(skew.elementAt(nodeIndex)));
        }
    }

    /**
     * compute the best dock place of the edge.
     * @param edge to be check
     */
    public void retEdgeDockValue(final GraphProviderEdge edge) {
        EstimateNodesDockValue e = new EstimateNodesDockValue(edge);
        e.estimateEdgeDockValue();
        edge.setSourceDock((float) e.getDock());
    }

    /**
     * create random list of node numbers.
     */
    private List createRandomNodeNumberList() {
        int size = nodeArray.size();
        Vector<Integer> tmp = new Vector<Integer>();

        for (int i = 0; i < size; i++) {
            tmp.add(new Integer(i));
        }
        //generate permutation of n integers
        for (int i = 0; i < size; i++) {
            // Fisher-Yates shuffle: each index i is swapped with a uniformly chosen position in
            // 0..i, giving every permutation equal odds.
            int r = (int) (Math.random() * (i + 1));
            int swap = tmp.get(r);
            tmp.set(r, tmp.get(i));
            tmp.set(i, swap);
        }

        return new ArrayList<Integer>(tmp);
    }

    /**
     * main iteration.
     */
    public void mainIteration() {

        // The layout runs on its own thread and this method returns at once; node positions and
        // the provider are written from that thread while it runs.
        Thread mainIt = new Thread() {
            public void run() {
                int iteration = 0;
                while (iteration < MAXITERATION) {
                    iteration++;
                    // move the nodes in random order
                    List li = createRandomNodeNumberList();
                    for (Iterator iter = li.iterator(); iter.hasNext();) {
                        int nodeIndex = ((Integer) iter.next()).intValue();
                        GraphProviderNode node = nodeArray.elementAt(nodeIndex);
                        Vector2D impulse = computeNodeImpulse(node);

                        System.out.println("Impuls = " + impulse.toStrintg());
                        node.getName();
                        node.getXPosition();
                        node.getYPosition();
                        // Each move is the raw impulse scaled by 0.0001, so an impulse of 10000
                        // shifts the node by 1 unit.
                        node.setXLocation(node.getXPosition() + STEP_CONSTANT_C_4 * impulse.getX());
                        node.setYLocation(node.getYPosition() + STEP_CONSTANT_C_4 * impulse.getY());
                        node.getXPosition();
                        node.getYPosition();
                        // oldImpulse is stored every step but never read here, so temperature and
                        // skew stay at their initial zeros during iteration.
                        oldImpulse.set(nodeIndex, impulse);
                    }
                    // then update the edges
                    for (GraphProviderEdge edge : edges) {
                        retEdgeDockValue(edge);
                        graphProvider.setSchemaConnectionProperties(edge);
                    }
                    graphProvider.setSchemaTableProperties(new ArrayList(nodes));
                }
            }
        };
        mainIt.start();
    }

}
