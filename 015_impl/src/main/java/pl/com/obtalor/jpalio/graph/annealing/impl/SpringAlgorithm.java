package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.awt.geom.Line2D;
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
 * Implementation of SpringEmbedder algorithm.
 */
public class SpringAlgorithm {

	// Constants used in algorithm.
	private static double DISTANCE = 50.0;
	/**
	 * Hard cap on outer passes; the loop below may also end earlier on total temperature.
	 */
	private static int MAXITERATION = 100;

	private static double ATTR_CONSTANT_C_1 = 2.0;
	private static double ATTR_CONSTANT_C_2 = 1.0;
	private static double REPL_CONSTANT_C_3 = 1.0;
	private static double STEP_CONSTANT_C_4 = 0.005;

	private static double OSCI_CONSTANT_C_5 = 1.0;
	private static double SKEW_CONSTANT_C_6 = 1.0;
	private static double ROTA_CONSTANT_C_7 = 1.0;
	private static double GRAV_CONSTANT_C_8 = 1.0;

	private static double RAND_CONSTANT = 2.0;
	private static double MAX_TEMPERATURE_SUM = 1.0;

	private Random random = new Random();

	private GraphProvider graphProvider;

	private Set<GraphProviderNode> nodes;
	private Set<GraphProviderEdge> edges;

	Vector<Vector2D> oldImpulse;
	Vector<GraphProviderNode> nodeArray;
	Vector<Double> temperature;
	Vector<Double> skew;

	/**
	 * Constructor.
	 * 
	 * @param graphProvider
	 */
	public SpringAlgorithm(GraphProvider graphProvider) {
		this.graphProvider = graphProvider;

		// The casts require the provider to return HashSet instances; any other Set type throws
		// ClassCastException.
		nodes = (HashSet<GraphProviderNode>) graphProvider.getAllNodes();
		edges = (HashSet<GraphProviderEdge>) graphProvider.getAllEdges();

		oldImpulse = new Vector<Vector2D>(nodes.size());
		nodeArray = new Vector<GraphProviderNode>(nodes.size());

		skew = new Vector<Double>(nodes.size());
		temperature = new Vector<Double>(nodes.size());

		// temperature, skew and oldImpulse are indexed like nodeArray, so all four must stay the
		// same size and order. Temperatures start at 0.
		for (int i = 0; i < nodes.size(); i++) {
			temperature.add(0.0);
			skew.add(0.0);
			oldImpulse.add(new Vector2D());
		}

		nodeArray.addAll(nodes);
	}

	/**
	 * Returns sum of temperatures of all nodes.
	 * 
	 * @return sum of temperatures.
	 */
	public double temperatureSum() {
		double totalTemperature = 0;

		for (int i = 0; i < nodeArray.size(); i++) {
			totalTemperature += temperature.elementAt(i);
		}

		return totalTemperature;
	}

	/**
	 * Estimate barycenter - the center of mass of graph.
	 * 
	 * @return barycenter
	 */
	private Vector2D estimateBarycenter() {
		double x = 0;
		double y = 0;
		double totalX = 0;
		double totalY = 0;

		for (int i = 0; i < nodeArray.size(); i++) {
			x = x + nodeArray.elementAt(i).getXPosition()
					* nodeArray.elementAt(i).getSize().width;

			y = y + nodeArray.elementAt(i).getYPosition()
					* nodeArray.elementAt(i).getSize().height;
		}

		// This is a size-weighted sum divided by 2n, not a true mean of centres. With no nodes it
		// divides by zero.
		return new Vector2D(x, y).div(2 * nodeArray.size());
	}

	/**
	 * Estimate distance between two nodes.
	 * 
	 * @param node1
	 * @param node2
	 * @return distance between two nodes.
	 */
	private double estimateDistanceBetweenNodes(GraphProviderNode node1,
			GraphProviderNode node2) {
		double distance = 0;

		// Distance between node centres; width/2 and height/2 use integer division when Dimension
		// fields are ints.
		distance = Math.pow(node1.getLocation().x
				+ node1.getSize().width / 2
				- node2.getLocation().x
				- node2.getSize().width / 2, 2);

		distance = distance
				+ Math.pow(node1.getLocation().y
						+ node1.getSize().height / 2
						- node2.getLocation().y
						- node2.getSize().height / 2, 2);

		distance = Math.pow(distance, 0.5);

		return distance;
	}

	/**
	 * Estimate optimal distance between two nodes.
	 * 
	 * @param node1
	 * @param node2
	 * @return optimal distance between two nodes.
	 */
	private double estimateOptimalNodesDistance(GraphProviderNode node1,
			GraphProviderNode node2) {
		double k = 0;

		k = Math.pow(node1.getSize().width
				* node1.getSize().width
				+ node1.getSize().height
				* node1.getSize().height, 0.5);

		k = k
				+ Math.pow(node2.getSize().width
						* node2.getSize().width
						+ node2.getSize().height
						* node2.getSize().height, 0.5);

		// Average of the two diagonals plus DISTANCE; for example, diagonals 100 and 60 give 80 +
		// 50 = 130.
		k = k / 2 + DISTANCE;

		return k;
	}

	/**
	 * Compute gravitional force of node;
	 * 
	 * @param node
	 * @return
	 */
	public Vector2D gravitionalForce(GraphProviderNode node) {
		// The degree is divided by 3 before the double cast, so this is integer division: degrees
		// 0-2 give phi 1 and degrees 3-5 give phi 2.
		double phi = (double) (1 + graphProvider.getNodeDegree(node) / 3);
		Vector2D barycenter = estimateBarycenter();

		Vector2D nodeVector = new Vector2D(node.getSize().width / 2
				+ node.getLocation().x, node.getLocation().y
				+ node.getSize().height / 2);

		double distance = Math.pow(Math.pow((double) (barycenter.getX() - nodeVector
				.getX()), 2.0)
				+ Math.pow((double) (barycenter.getY() - nodeVector.getY()),
						2.0), 0.5);

		// Dividing by the distance gives a vector of length phi*C8 toward the barycenter; a node
		// sitting on the barycenter divides by zero.
		return barycenter.sub(nodeVector).mul(phi).mul(GRAV_CONSTANT_C_8).div(
				distance);
	}

	/**
	 * Compute random force.
	 * 
	 * @return vector of random force.
	 */
	public Vector2D randomForce() {
		double maxRandom = RAND_CONSTANT;

		// Each component is uniform in [-RAND_CONSTANT, RAND_CONSTANT).
		return new Vector2D(random.nextDouble() * maxRandom * 2 - maxRandom,
				random.nextDouble() * maxRandom * 2 - maxRandom);
	}

	/**
	 * Compute repulsive force between two nodes.
	 * 
	 * @param node1
	 * @param node2
	 * @return vector of force.
	 */
	public Vector2D repulsiveForce(GraphProviderNode node1,
			GraphProviderNode node2) {
		Vector2D resultForce = new Vector2D();
		double distance = estimateDistanceBetweenNodes(node1, node2);

		// Coincident centres give no repulsion, so there is no division by zero.
		if (distance != 0) {
			Vector2D node1Vector = new Vector2D(
					node1.getLocation().x
							+ node1.getSize().width / 2,
					node1.getLocation().y
							+ node1.getSize().height / 2);

			Vector2D node2Vector = new Vector2D(
					node2.getLocation().x
							+ node2.getSize().width / 2,
					node2.getLocation().y
							+ node2.getSize().height / 2);

			double k = estimateOptimalNodesDistance(node1, node2);

			resultForce = node1Vector.sub(node2Vector).mul(k * k).div(distance);
		}

		return resultForce;
	}

	/**
	 * Estimate impulse.
	 * 
	 * @param vector
	 * @return vector of impulse.
	 */
	public Vector2D impulse(Vector2D vector) {
		// Unit vector in the force direction; a zero vector yields NaN components.
		return new Vector2D(vector).div(vector.norm());
	}

	/**
	 * Compute force that lines of crossing tables push virtual node.
	 * 
	 * @param node
	 * @return new impulse.
	 */
	public Vector2D virtualNodeLineForce(GraphProviderNode node) {
		Vector<GraphProviderNode> vec = new Vector<GraphProviderNode>();

		for (GraphProviderEdge edge : edges) {
			if (edge.getTarget() == node) {
				vec.add(edge.getSource());
			}
		}

		// Assumes the node is the target of at least two edges; only the first two sources are
		// used.
		Line2D line = new Line2D.Double(
				vec.elementAt(0).getXPosition()
						+ vec.elementAt(0).getSize().width / 2,
				vec.elementAt(0).getYPosition()
						+ vec.elementAt(0).getSize().height / 2,
				vec.elementAt(1).getXPosition()
						+ vec.elementAt(1).getSize().width / 2,
				vec.elementAt(1).getYPosition()
						+ vec.elementAt(1).getSize().height / 2);

		// These are the midpoint of the two centres.
		double yMiddle = (vec.elementAt(0).getYPosition()
				+ vec.elementAt(0).getSize().height / 2
				+ vec.elementAt(1).getYPosition()
				+ vec.elementAt(1).getSize().height / 2) / 2.0;

		double xMiddle = (vec.elementAt(0).getXPosition()
				+ vec.elementAt(0).getSize().width / 2
				+ vec.elementAt(1).getXPosition()
				+ vec.elementAt(1).getSize().width / 2) / 2.0;

		// The node centre's distance from the line (the midpoint lies on it, so its own is 0). A
		// node on the line gives 0, in which case the returned force is infinite or NaN.
		double distance = line.ptLineDist(node.getXPosition()
				+ node.getSize().width / 2, node.getYPosition()
				+ node.getSize().height / 2);

		return new Vector2D(-xMiddle + node.getXPosition()
				+ node.getSize().width / 2, -yMiddle
				+ node.getYPosition()
				+ node.getSize().height / 2).div(distance * distance);
	}

	/**
	 * Compute attractive force between two nodes.
	 * 
	 * @param node1
	 * @param node2
	 * @return vector of force.
	 */
	public Vector2D attractiveForce(GraphProviderNode node1,
			GraphProviderNode node2) {
		double distance = estimateDistanceBetweenNodes(node1, node2);

		Vector2D node1Vector = new Vector2D(
				node1.getLocation().x + node1.getSize().width
						/ 2, node1.getLocation().y
						+ node1.getSize().height / 2);

		Vector2D node2Vector = new Vector2D(
				node2.getLocation().x + node2.getSize().width
						/ 2, node2.getLocation().y
						+ node2.getSize().height / 2);

		double k = estimateOptimalNodesDistance(node1, node2);

		// The log factor makes this term change sign at distance k: it is negative when closer
		// than k and positive when farther.
		node1Vector = node1Vector.sub(node2Vector).mul(distance * distance)
				.div(k).mul(Math.log(distance / k));

		return node1Vector;
	}

	/**
	 * Computes the force between node1 and the other source node (node2) of
	 * the edges leading to the virtual node virtNode.
	 * 
	 * @param node1
	 * @param virtNode
	 * @return vector of force
	 */
	public Vector2D computeOriginalNodes(GraphProviderNode node1,
			GraphProviderNode virtNode) {
		GraphProviderNode node2 = null;

		for (GraphProviderEdge edge : edges) {
			if (edge.getTarget() == virtNode) {
				// If every source is node1, node2 stays null and the code below throws.
				if (edge.getSource() != node1)
					node2 = edge.getSource();
			}
		}

		Vector2D vec1 = new Vector2D(node1.getXPosition()
				+ node1.getSize().width / 2, node1.getYPosition()
				+ node1.getSize().height / 2);

		Vector2D vec2 = new Vector2D(node2.getXPosition()
				+ node2.getSize().width / 2, node2.getYPosition()
				+ node2.getSize().height / 2);

		double k = estimateOptimalNodesDistance(node1, node2);
		double distance = estimateDistanceBetweenNodes(node1, node2);

		Vector2D resultForce = vec1.sub(vec2).mul(distance * distance).div(k);

		return resultForce;
	}

	/**
	 * Compute impulse for every node.
	 * 
	 * @param node
	 * @return vector of impulse
	 */
	public Vector2D computeNodeImpulse(GraphProviderNode node) {
		Vector2D resultForce = new Vector2D();

		for (GraphProviderNode myNode : nodes) {
			if (node != myNode) {
				// Repulsion already points away from myNode, so it is added.
				resultForce = resultForce.add(repulsiveForce(node, myNode));
			}
		}

		for (GraphProviderEdge myEdge : edges) {
			if (myEdge.getSource() == node) {
				resultForce = resultForce.add(attractiveForce(myEdge
						.getTarget(), myEdge.getSource()));
			}
		}

		for (GraphProviderEdge edge : edges) {
			if (edge.getTarget() == node) {
				resultForce = resultForce.add(virtualNodeLineForce(node));
				// The virtual-node line force is added once, however many edges point at the node.
				break;
			}
		}

		for (GraphProviderEdge edge : edges) {
			if (edge.getSource() == node) {
				// computeOriginalNodes scans every edge into the target, giving a sum over all
				// other sources of each target.
				resultForce = resultForce.add(computeOriginalNodes(edge
						.getSource(), edge.getTarget()));
			}
		}

		resultForce = resultForce.add(gravitionalForce(node)).add(randomForce());

		return impulse(resultForce);
	}

	/**
	 * Adjust skew and temperature for every node - proper part of algorithm.
	 * 
	 * @param nodeIndex
	 * @param angle
	 */
	public void adjustTemperatureAndSkew(int nodeIndex, double angle) {
		// Angles are in radians. Near 0 or 2π (about ±40°) and near π the node is treated as
		// oscillating; in between it is treated as rotating, and skew builds up.
		if (!((angle < 0.707) || (angle > 5.576) || ((angle > 2.434) && (angle < 3.848)))) {
			skew
					.set(
							nodeIndex,
							skew.elementAt(nodeIndex).doubleValue()
									+ SKEW_CONSTANT_C_6 * Math.sin(angle));

			// Temperature falls by the magnitude of the skew and can become negative.
			temperature.set(nodeIndex, temperature.elementAt(nodeIndex)
					.doubleValue()
					- ROTA_CONSTANT_C_7
					* Math.abs(skew.elementAt(nodeIndex).doubleValue()));
		} else {
			// Scaled by between 0 and 2; since temperatures start at 0, this stays 0 until a
			// rotation branch has run.
			temperature.set(nodeIndex, temperature.elementAt(nodeIndex)
					.doubleValue()
					* (1 + OSCI_CONSTANT_C_5 * Math.cos(angle)));
		}
	}

	/**
	 * Estimate edge dock value.
	 * 
	 * @param edge
	 */
	public void retEdgeDockValue(GraphProviderEdge edge) {
		EstimateNodesDockValue e = new EstimateNodesDockValue(edge);

		e.estimateEdgeDockValue();

		edge.setSourceDock((float) e.getDock());
	}

	/**
	 * Because algorithm need to be executed in random order of updating node.
	 * This methods choose random node out of and creates list of it. The order
	 * of returning list is the order of updating each node.
	 * 
	 * @return
	 */
	private List createRandomNodeNumberList() {
		// Yields random..0 then random+1..n-1, a fixed pattern around one random pivot rather than
		// a shuffle.
		int random = (int) (Math.random() * nodeArray.size());
		List list = new ArrayList();

		for (int i = random; i >= 0; i--) {
			list.add(new Integer(i));
		}

		for (int i = (random + 1); i < nodeArray.size(); i++) {
			list.add(new Integer(i));
		}

		return list;
	}

	/**
	 * Main loop of algorithm.
	 */
	public void mainIteration() {
		int iteration = 0;

		while (iteration < MAXITERATION
				&& temperatureSum() < MAX_TEMPERATURE_SUM) {
			GraphProviderNode node;
			Vector2D impulse;

			iteration++;

			List li = createRandomNodeNumberList();
			Iterator iter = li.iterator();

			while (iter.hasNext()) {
				int nodeIndex = ((Integer) iter.next()).intValue();
				node = nodeArray.elementAt(nodeIndex);
				impulse = computeNodeImpulse(node);

				adjustTemperatureAndSkew(nodeIndex, Vector2D.angle(oldImpulse
						.elementAt(nodeIndex), impulse));

				// The step is proportional to temperature, so a node at temperature 0 does not
				// move.
				node.setXLocation((node.getXPosition() + STEP_CONSTANT_C_4
						* impulse.getX()
						* temperature.elementAt(nodeIndex).doubleValue()));

				node.setYLocation((node.getYPosition() + STEP_CONSTANT_C_4
						* impulse.getY()
						* temperature.elementAt(nodeIndex).doubleValue()));

				// Stored so the next pass compares directions for the skew and temperature update.
				oldImpulse.set(nodeIndex, impulse);
			}
		}

		for (GraphProviderEdge edge : edges) {
			retEdgeDockValue(edge);
			graphProvider.setSchemaConnectionProperties(edge);
		}

		graphProvider.setSchemaTableProperties(new ArrayList<GraphProviderNode>(
				nodes));
	}
}
