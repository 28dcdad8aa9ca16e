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
 * Lays out a graph by simulating its nodes as a physical system of attracting
 * and repelling bodies, with per-node temperature and skew.
 */
public class SimulatingGraphAsPhysicalSystem {
	private static int MAXITERATION = 100;
	private static double ATTR_CONSTANT_C_1 = 2.0;
	private static double ATTR_CONSTANT_C_2 = 1.0;
	private static double REPL_CONSTANT_C_3 = 1.0;
	private static double STEP_CONSTANT_C_4 = 0.1;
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

	public SimulatingGraphAsPhysicalSystem(GraphProvider graphProvider) {
		super();
		this.graphProvider = graphProvider;

		// The casts require the provider to return HashSet instances; any other Set type throws
		// ClassCastException here.
		this.nodes = (HashSet<GraphProviderNode>) graphProvider.getAllNodes();
		this.edges = (HashSet<GraphProviderEdge>) graphProvider.getAllEdges();

		for (GraphProviderNode node : nodes) {
			System.out.println("node " + node.getXPosition() + "  " + node.getYPosition());
		}
		for (GraphProviderEdge edge : edges) {
			System.out.println("edge " + edge.getSource().getXPosition() + "  " + edge.getSource().getYPosition()
					+ edge.getTarget().getXPosition() + "  " + edge.getTarget().getYPosition());
		}

		// oldImpulse, skew and temperature are parallel to nodeArray and are indexed by a node's
		// position in it. That order is the iteration order of the node set when nodeArray is
		// filled at the end of the constructor.
		this.oldImpulse = new Vector<Vector2D>(nodes.size());
		this.nodeArray = new Vector<GraphProviderNode>(nodes.size());
		this.skew = new Vector<Double>(nodes.size());
		this.temperature = new Vector<Double>(nodes.size());
		for (int i = 0; i < nodes.size(); ++i) {
			temperature.add(new Double(0.0));
			skew.add(new Double(0.0));
			oldImpulse.add(new Vector2D());
		}

		nodeArray.addAll(nodes);
	}

	public double temperatureSum() {
		double totalTemperature = 0.0;
		for (int i = 0; i < nodeArray.size(); i++) {
			totalTemperature += temperature.elementAt(i).doubleValue();
		}

		return totalTemperature;
	}

	/**
	 * estimate for square barycentrum
	 */
	private Vector2D estimateBarycenter() {
		double x = 0.0;
		double y = 0.0;
		for (int i = 0; i < nodeArray.size(); i++) {
			x += nodeArray.elementAt(i).getSize().width;
			y += nodeArray.elementAt(i).getSize().height;
		}

		// Sums node sizes, not positions, and halves the total. For nodes of 100x40 and 60x20 the
		// result is (80,30).
		return new Vector2D(x, y).div(2.0);
	}

	/**
	 * Force pulling the node towards the estimated barycenter, scaled by the
	 * node degree.
	 * 
	 * @param node
	 * @return
	 */
	public Vector2D gravitionalForce(GraphProviderNode node) {
		double phi = 1 + graphProvider.getNodeDegree(node) / 3;

		Vector2D barycenter = estimateBarycenter();
		Vector2D nodeVector = new Vector2D(node.getSize().width / 2 + node.getLocation().x, node
				.getLocation().y
				+ node.getSize().height / 2);
		double distance = Math.pow(Math.pow(barycenter.getX() - nodeVector.getX(), 2.0)
				+ Math.pow(barycenter.getY() - nodeVector.getY(), 2.0), 0.5);

		// Unit direction towards the barycenter scaled by phi·C8, so the magnitude does not depend
		// on distance. A node centred exactly on it divides by zero.
		Vector2D vvv = barycenter.sub(nodeVector).mul(phi).mul(GRAV_CONSTANT_C_8).div(distance);
		System.out.println("grawitacji = " + vvv.getX() + "  " + vvv.getY());
		return barycenter.sub(nodeVector).mul(phi).mul(GRAV_CONSTANT_C_8).div(distance);
	}

	/**
	 * So as not to confuse with a local optimum or long strands of nodes we add
	 * a factor of randomness to the model return the random force vector
	 * 
	 * @return
	 */
	public Vector2D randomForce() {
		double maxRandom = RAND_CONSTANT;
		// Each component is uniform in [-RAND_CONSTANT, RAND_CONSTANT), i.e. [-2, 2).
		return new Vector2D(random.nextDouble() * maxRandom * 2 - maxRandom, random.nextDouble()
				* maxRandom * 2 - maxRandom);
	}

	/**
	 * Compute the repulsive force for a pair of nodes.
	 * 
	 * @param node1
	 * @param node2
	 * @return
	 */
	public Vector2D repulsiveForce(GraphProviderNode node1, GraphProviderNode node2) {

		Vector2D resultForce = new Vector2D();

		double distance = Math.pow(node1.getLocation().x + node1.getSize().width / 2
				- node2.getLocation().x - node2.getSize().width / 2, 2);
		distance += Math.pow(node1.getLocation().y + node1.getSize().height / 2
				- node2.getLocation().y - node2.getSize().height / 2, 2);
		distance = Math.pow(distance, 0.5);
		// Nodes with coincident centres contribute no repulsion instead of dividing by zero.
		if (distance != 0) {
			double tripleDistance = distance * distance * distance;

			Vector2D node1Vector = new Vector2D(node1.getLocation().x + node1.getSize().width / 2,
					node1.getLocation().y + node1.getSize().height / 2);
			Vector2D node2Vector = new Vector2D(node2.getLocation().x + node2.getSize().width / 2,
					node2.getLocation().y + node2.getSize().height / 2);

			double k = Math.pow(node1.getSize().width * node1.getSize().width + node1.getSize().height
					* node1.getSize().height, 0.5);
			k += Math.pow(node2.getSize().width * node2.getSize().width + node2.getSize().height
					* node2.getSize().height, 0.5);
			// k is the sum of both diagonals plus 50, and the force magnitude is k²/d². For two
			// 30x40 nodes (diagonals 50 each), k = 150, and at d = 100 the magnitude is 2.25.
			k += 50;

			resultForce = node1Vector.sub(node2Vector).mul(k * k).div(distance * distance * distance);
		}
		System.out.println("Repulsive force (" + node1.getName() + "-" + node2.getName() + ") = "
				+ resultForce.getX() + ", " + resultForce.getY());
		return resultForce;
	}

	/**
	 * Return impulse vector
	 * 
	 * @param vector
	 * @return
	 */
	public Vector2D impulse(Vector2D vector) {
		// Normalises to unit length. A zero resultant divides 0 by 0 and yields NaN components.
		return new Vector2D(vector).div(vector.norm());
	}

	/**
	 * Force derived from the line between the first two source nodes of edges
	 * that target the given node.
	 * 
	 * @param node
	 * @return
	 */
	public Vector2D virtualNodeLineForce(GraphProviderNode node) {
		Vector<GraphProviderNode> vec = new Vector<GraphProviderNode>();
		for (GraphProviderEdge edge : edges) {
			if (edge.getTarget() == node) {
				vec.add(edge.getSource());
			}
		}
		// With fewer than two edges targeting the node there is no line and no force. Which two
		// sources are used depends on the edge set's iteration order.
		if (vec.size() < 2) {
			return new Vector2D();
		}
		Line2D line = new Line2D.Double(vec.elementAt(0).getXPosition()
				+ vec.elementAt(0).getSize().width / 2, vec.elementAt(0).getYPosition()
				+ vec.elementAt(0).getSize().height / 2,
				vec.elementAt(1).getXPosition() + vec.elementAt(1).getSize().width / 2, vec
						.elementAt(1).getYPosition()
						+ vec.elementAt(1).getSize().height / 2);

		// The midpoint of the two source centres. For centres (10,0) and (30,0) this gives (20,0).
		double yMiddle = (vec.elementAt(0).getYPosition() + vec.elementAt(0).getSize().height / 2
				+ vec.elementAt(1).getYPosition() + vec.elementAt(1).getSize().height / 2) / 2.0;
		double xMiddle = (vec.elementAt(0).getXPosition() + vec.elementAt(0).getSize().width / 2
				+ vec.elementAt(1).getXPosition() + vec.elementAt(1).getSize().width / 2) / 2.0;

		// The node centre's distance from the line; the midpoint lies on it, so its own is 0.
		double distance = line.ptLineDist(node.getXPosition() + node.getSize().width / 2, node.getYPosition()
				+ node.getSize().height / 2);

		System.out.println("virtual distance = " + (-xMiddle + node.getXPosition() + node.getSize().width / 2) / distance
				+ "  ," + (-yMiddle + node.getYPosition() + node.getSize().height / 2) / distance);

		return new Vector2D(-xMiddle + node.getXPosition() + node.getSize().width / 2, -yMiddle
				+ node.getYPosition() + node.getSize().height / 2).div(distance * distance);

	}

	/**
	 * Compute the attractive force of a pair of nodes
	 * 
	 * @param node1
	 * @param node2
	 * @return
	 */

	public Vector2D attractiveForce(GraphProviderNode node1, GraphProviderNode node2) {
		double distance = Math.pow(node1.getLocation().x + node1.getSize().width / 2
				- node2.getLocation().x - node2.getSize().width / 2, 2);
		distance += Math.pow(node1.getLocation().y + node1.getSize().height / 2
				- node2.getLocation().y - node2.getSize().height / 2, 2);
		distance = Math.pow(distance, 0.5);

		Vector2D node1Vector = new Vector2D(node1.getLocation().x + node1.getSize().width / 2,
				node1.getLocation().y + node1.getSize().height / 2);
		Vector2D node2Vector = new Vector2D(node2.getLocation().x + node2.getSize().width / 2,
				node2.getLocation().y + node2.getSize().height / 2);

		double k = Math.pow(node1.getSize().width * node1.getSize().width + node1.getSize().height
				* node1.getSize().height, 0.5);
		k += Math.pow(node2.getSize().width * node2.getSize().width + node2.getSize().height
				* node2.getSize().height, 0.5);
		k /= 2;
		k += 20;

		// Magnitude log(d/k) is zero when d equals k and changes sign below it. k is the mean
		// diagonal plus 20, so two 30x40 nodes balance at a distance of 70.
		node1Vector = node1Vector.sub(node2Vector).div(distance).mul(Math.log(distance / k));

		System.out.println("sila atractive : x=" + node1Vector.getX() + "  y=" + node1Vector.getY());
		return node1Vector;
	}

	public Vector2D computeOriginalNodes(GraphProviderNode node1, GraphProviderNode virtNode) {
		GraphProviderNode node2 = null;
		for (GraphProviderEdge edge : edges) {
			// Keeps the last source other than node1 that reaches virtNode. If there is none,
			// no force is produced.
			if (edge.getTarget() == virtNode && edge.getSource() != node1) {
				node2 = edge.getSource();
			}
		}
		if (node2 == null) {
			return new Vector2D();
		}
		Vector2D vec1 = new Vector2D(node1.getXPosition() + node1.getSize().width / 2, node1
				.getYPosition()
				+ node1.getSize().height / 2);
		Vector2D vec2 = new Vector2D(node2.getXPosition() + node2.getSize().width / 2, node2
				.getYPosition()
				+ node2.getSize().height / 2);

		double distance = Math.pow(Math.pow(vec1.getX() - vec2.getX(), 2)
				+ Math.pow(vec1.getY() - vec2.getY(), 2), 0.5);
		Vector2D resultForce = vec1.sub(vec2).div(distance);
		System.out.println("originalNodesForce=" + resultForce.getX() + "  , " + resultForce.getY());
		return new Vector2D(resultForce.getX(), resultForce.getY());

	}

	/**
	 * Compute certain node impulse
	 * 
	 * @return
	 */
	public Vector2D computeNodeImpulse(GraphProviderNode node) {
		Vector2D resultForce = new Vector2D();

		for (GraphProviderNode myNode : nodes) {
			if (node != myNode) {
				// repulsiveForce(node, myNode) points from myNode towards node, and it is
				// added here.
				resultForce = resultForce.add(repulsiveForce(node, myNode));
			}
		}

		// sila attractive i virtualnode
		for (GraphProviderEdge myEdge : edges) {
			if (myEdge.getSource() == node) {
				// Arguments are passed as (target, source). For d > k the result points from the
				// source towards the target, drawing the source node along its edge.
				resultForce = resultForce.add(attractiveForce(myEdge.getTarget(), myEdge
						.getSource()));
			}
		}
		for (GraphProviderEdge edge : edges) {
			if (edge.getTarget() == node) {
				// Added once per node even when several edges target it; break stops further
				// additions.
				resultForce = resultForce.add(virtualNodeLineForce(node));
				break;
			}
		}
		for (GraphProviderEdge edge : edges) {
			if (edge.getSource() == node) {

				resultForce = resultForce.add(computeOriginalNodes(edge.getSource(), edge
						.getTarget()));
			}
		}
		System.out.println("\n");
		resultForce = resultForce.add(gravitionalForce(node)).add(randomForce());

		System.out.println("cala sila =" + resultForce.getX() + ",   " + resultForce.getY());

		return impulse(resultForce);

	}

	public void adjustTemperatureAndSkew(int nodeIndex, double angle) {

		// When the new impulse's angle to the previous one falls in these bands, temperature is
		// reset to 1 + C5·cos(angle). That is 2 for the same direction and 0 for the opposite one.
		// Any other angle accumulates skew and lowers the temperature by its magnitude.
		if ((angle < 0.707) || (angle > 5.576) || ((angle > 2.434) && (angle < 3.848))) {
			temperature.set(nodeIndex, 1.0 + OSCI_CONSTANT_C_5 * Math.cos(angle));
		} else {
			skew.set(nodeIndex, skew.elementAt(nodeIndex).doubleValue() + SKEW_CONSTANT_C_6
					* Math.sin(angle));
			temperature.set(nodeIndex, temperature.elementAt(nodeIndex).doubleValue()
					- ROTA_CONSTANT_C_7 * Math.abs(skew.elementAt(nodeIndex)));
		}
	}

	/**
	 * Empty; called nowhere in this class.
	 */
	public void segregateTheSame() {

	}

	/**
	 * this is the main layout algorithm. In random node order compute the new
	 * node impulses and step the node along the impulse, then update edge docks
	 * and node properties.
	 */
	public void mainIteration() {
		int iteration = 0;

		// Runs at most MAXITERATION passes and stops once the summed node temperature reaches
		// MAX_TEMPERATURE_SUM. All temperatures start at 0, so the first pass always runs.
		while (iteration < MAXITERATION && temperatureSum() < MAX_TEMPERATURE_SUM) {
			iteration++;
			List li = createRandomNodeNumberList();
			Iterator iter = li.iterator();
			while (iter.hasNext()) {
				int nodeIndex = (Integer) iter.next();
				GraphProviderNode node = nodeArray.elementAt(nodeIndex);

				Vector2D impulse = computeNodeImpulse(node);
				// The angle is taken before oldImpulse is overwritten, so it compares this pass
				// with the node's previous impulse. On the first pass the previous impulse is the
				// default Vector2D.
				adjustTemperatureAndSkew(nodeIndex, Vector2D.angle(oldImpulse.elementAt(nodeIndex),
						impulse));
				// The node moves by C4·impulse·temperature. With a unit impulse and temperature at
				// most 2, each axis step lies within ±0.2.
				node.setXLocation(node.getXPosition() + STEP_CONSTANT_C_4 * impulse.getX()
						* temperature.elementAt(nodeIndex).doubleValue());
				node.setYLocation(node.getYPosition() + STEP_CONSTANT_C_4 * impulse.getY()
						* temperature.elementAt(nodeIndex).doubleValue());

				oldImpulse.set(nodeIndex, impulse);

			}
		}

		// Docks are computed after the loop so they reflect final positions. They must be set
		// before the connection properties are handed back to the provider.
		for (GraphProviderEdge edge : this.edges) {
			this.retEdgeDockValue(edge);
			
			graphProvider.setSchemaConnectionProperties(edge);
		}
		graphProvider.setSchemaTableProperties(new ArrayList<GraphProviderNode>(this.nodes));
		for (GraphProviderNode node : nodes) {
			System.out.println(node.getName() + "   " + node.getXPosition() + "  "
					+ node.getYPosition());
		}
	}

	/**
	 * Ties return the first of the equal values. 0 is returned only when a NaN makes every
	 * comparison false.
	 */
	public double min(double x1, double x2, double x3, double x4) {
		if (x1 <= x2 && x1 <= x3 && x1 <= x4) {
			return x1;
		}
		if (x2 <= x1 && x2 <= x3 && x2 <= x4) {
			return x2;
		}
		if (x3 <= x1 && x3 <= x2 && x3 <= x4) {
			return x3;
		}
		if (x4 <= x1 && x4 <= x2 && x4 <= x3) {
			return x4;
		}
		return 0;
	}

	public void retEdgeDockValue(GraphProviderEdge edge) {
		EstimateNodesDockValue e = new EstimateNodesDockValue(edge);
		e.estimateEdgeDockValue();
		edge.setSourceDock(( float) e.getDock());
	}

	/**
	 * Create list which will be used for random selection node
	 * 
	 * @return
	 */
	private List createRandomNodeNumberList() {
		// Visits every index exactly once: from a random start r down to 0, then from r+1 upward.
		// For example, size 5 and r = 2 give 2, 1, 0, 3, 4. Only the starting point is random, not
		// a full shuffle.
		int random = (int) (Math.random() * nodeArray.size());
		List list = new ArrayList();
		for (int i = random; i >= 0; i--) {
			list.add(new Integer(i));
		}
		for (int i = random + 1; i < nodeArray.size(); i++) {
			list.add(new Integer(i));
		}
		return list;
	}
}
