package pl.com.obtalor.jpalio.graph;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.obtalor.jpalio.graph.docks.EstimateTableDockValue;
import pl.com.obtalor.jpalio.graph.impl.GraphEdge;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;
import pl.com.obtalor.jpalio.graph.spring.ReductionCrossingBetweenEdges;
import pl.com.obtalor.jpalio.graph.spring.RepulsiveForcePointPoint;

/**
 * 
 * Algorithm for graph layout
 * 
 */
public class SpringAlgorithm extends Thread {

	/**
	 * This is static, so all instances share one step clock.
	 */
	private static double time = 0.0;

	private int nrOfIterations = 0;

	private boolean isAlgorithmRunning = true;

	private boolean isAlgorithmFinished = false;

	private final EstimateTableDockValue estimateTableDockValue;

	private ChangeEvent changeEvent = null;

	ReadWriteLock algorithmLock = new ReentrantReadWriteLock();

	private final Map<GraphProviderNode, GraphNode> firstNodesConfiguration;

	private final Map<GraphProviderEdge, GraphEdge> firstEdgesConfiguration;

	private final Map<GraphProviderNode, GraphNode> lastNodesConfigurationOnScreen;

	private final Map<GraphProviderEdge, GraphEdge> lastEdgesConfigurationOnScreen;

	private final Map<GraphProviderNode, GraphNode> originalNodes;

	private final Map<GraphProviderEdge, GraphEdge> originalEdges;

	private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	private Map<GraphEdge, GraphNode> originalEdgeVirtualNode = null;

	private final Collection<GraphEdge> virtualEdges;

	private Collection<GraphNode> originalAndVirtualNodes = null;

	private Collection<GraphEdge> distinctEdges = null;

	public SpringAlgorithm(Set<GraphProviderNode> nds,
			Set<GraphProviderEdge> edges) {
		originalNodes = NodesEdgesInitializer.getOriginalNodes(nds);
		originalEdges = NodesEdgesInitializer.getOriginalEdges(edges,
				originalNodes);
		originalEdgeVirtualNode = NodesEdgesInitializer
				.getOriginalEdgeVirtualNode(originalEdges);

		virtualEdges = NodesEdgesInitializer.getVirtualEdges(edges,
				originalEdges, originalEdgeVirtualNode);
		originalAndVirtualNodes = getNodes();
		lastNodesConfigurationOnScreen = new HashMap<GraphProviderNode, GraphNode>();
		firstNodesConfiguration = new HashMap<GraphProviderNode, GraphNode>();

		for (Map.Entry<GraphProviderNode, GraphNode> node : originalNodes
				.entrySet()) {
			lastNodesConfigurationOnScreen.put(node.getKey(), node.getValue()
					.copy());
			firstNodesConfiguration.put(node.getKey(), node.getValue().copy());
		}

		lastEdgesConfigurationOnScreen = new HashMap<GraphProviderEdge, GraphEdge>();
		firstEdgesConfiguration = new HashMap<GraphProviderEdge, GraphEdge>();
		for (Map.Entry<GraphProviderEdge, GraphEdge> edge : originalEdges
				.entrySet()) {
			lastEdgesConfigurationOnScreen.put(edge.getKey(), edge.getValue()
					.copy());
			firstEdgesConfiguration.put(edge.getKey(), edge.getValue().copy());
		}
		estimateTableDockValue = new EstimateTableDockValue(
				originalEdgeVirtualNode);

		NodesEdgesInitializer.calculateAndSetOptimalLengthForEdges(
				originalEdgeVirtualNode, virtualEdges);
		NodesEdgesInitializer.calculateAndSetNodeDegree(
				originalNodes.values(), originalEdges.values(),
				originalEdgeVirtualNode.values());
		distinctEdges = NodesEdgesInitializer.distinctEdges(
				originalEdgeVirtualNode.keySet(), virtualEdges);
	}

	private Set<GraphNode> getNodes() {
		Set<GraphNode> allNodes = new HashSet<GraphNode>();
		allNodes.addAll(originalNodes.values());
		allNodes.addAll(originalEdgeVirtualNode.values());
		return allNodes;
	}

	/**
	 * check if algorithm is running
	 * 
	 * @return true if yes false if no
	 */
	public boolean isAlgorithmRunning() {
		return isAlgorithmRunning;
	}

	/**
	 * Add new change listeners
	 * 
	 * @param changeListener
	 *            listener to add
	 */
	public void addChangeListener(ChangeListener changeListener) {
		changeListeners.add(changeListener);
	}

	/**
	 * Remove change listener
	 * 
	 * @param changeListener
	 *            listener to remove
	 */
	public void removeChangeListener(ChangeListener changeListener) {
		changeListeners.remove(changeListener);
	}

	/**
	 * Send information about change and ask to perform the repaint action
	 */
	private void fireChangeListener() {
		if (changeEvent == null) {
			changeEvent = new ChangeEvent(this);
		}
		for (ChangeListener listener : changeListeners) {
			listener.stateChanged(changeEvent);
		}
	}

	/**
	 * Accepts the current position and does not considers any changes after
	 * this moment
	 */
	public void onOk() {
		moveGraphInLeftCorner();
		isAlgorithmRunning = false;
		isAlgorithmFinished = true;
		// The clock is reset here as well, though the run loop ends once it is finished.
		time = System.nanoTime();
	}

	/**
	 * Pause current algorithm run
	 */
	public void onPause() {
		isAlgorithmRunning = false;
	}

	/**
	 * Check if algorithm is finished
	 * 
	 * @return true if yes false if no
	 */
	public boolean isAlgorithmFinished() {
		return isAlgorithmFinished;
	}

	/**
	 * Set change if algorithm is running
	 * 
	 * @param bool
	 */
	public void setRunning(boolean bool) {
		isAlgorithmRunning = bool;
	}

	/**
	 * Main algorthm task
	 */
	@Override
	public void run() {
		setNodesOnCircle();
		time = System.nanoTime();
		isAlgorithmRunning = true;

		// The loop spins until onOk sets isAlgorithmFinished. While paused it only applies user
		// changes and never sleeps. User changes are applied under the write lock so readers on
		// the painting side never see a half-applied edit.
		while (!isAlgorithmFinished) {
			if (isAlgorithmRunning) {
				calculate();
			}
			// The write lock is taken before the try block's lock call. unlock in finally assumes
			// lock() succeeded.
			Lock writeLock = algorithmLock.writeLock();
			try {
				writeLock.lock();
				setUserChanges();
			} finally {
				writeLock.unlock();
			}
		}
	}

	/**
	 * Set changes made by user
	 */
	private void setUserChanges() {
		setPositionNodesAfterUserModification();
		setEdgesAfterUserModification();
	}

	private void setPositionNodesAfterUserModification() {
		for (Map.Entry<GraphProviderNode, GraphNode> node : lastNodesConfigurationOnScreen
				.entrySet()) {
			GraphProviderNode orgNode = node.getKey();
			GraphNode copyNode = node.getValue();
			Point2D copyNodePosition = copyNode.getLocation();
			Point2D.Double originalNodePosition = orgNode.getLocationPoint();
			// A move counts as a user edit only when it is more than 1 unit away from the last
			// copy shown on screen. This ignores rounding drift between the algorithm and the
			// view.
			if (Math
					.abs(originalNodePosition.x - copyNodePosition.getX()) > 1.0
					|| Math.abs(originalNodePosition.y - copyNodePosition.getY()) > 1.0) {
				// dT is in nanoseconds since the last time reset, so the speed given to a node the
				// user dragged is tiny and points opposite to the drag. The node is then placed
				// exactly where the user put it.
				double dT = System.nanoTime() - time;
				double dX = originalNodePosition.x - copyNodePosition.getX();
				double dY = originalNodePosition.y - copyNodePosition.getY();
				originalNodes.get(orgNode).setV(-dX / dT, -dY / dT);
				copyNode.setLocation(originalNodePosition);
				originalNodes.get(orgNode).setLocation(originalNodePosition);
			}
		}
	}

	private void setEdgesAfterUserModification() {
		for (Map.Entry<GraphProviderEdge, GraphEdge> edge : lastEdgesConfigurationOnScreen
				.entrySet()) {
			GraphProviderEdge edgeFromProvider = edge.getKey();
			double[] orgEdgeDocks = edgeFromProvider.getDocks();
			double[] orgEdgeAngles = edgeFromProvider.getAngles();
			double[] copyEdgeDocks = edge.getValue().getDocks();
			// Dock edits are detected with a 0.1 tolerance. Only the first two dock values are
			// compared and copied.
			if (Math.abs(orgEdgeDocks[0] - copyEdgeDocks[0]) > 0.1
					|| Math.abs(orgEdgeDocks[1] - copyEdgeDocks[1]) > 0.1) {
				copyEdgeDocks[0] = orgEdgeDocks[0];
				copyEdgeDocks[1] = orgEdgeDocks[1];

				GraphEdge originalEdge = originalEdges.get(edgeFromProvider);
				originalEdge.setParamsForCubic(orgEdgeDocks);
				originalEdges.get(edgeFromProvider).setAngles(orgEdgeAngles[0],
						orgEdgeAngles[1]);
				// The virtual node of an edited edge is moved to the label's top-left corner so
				// that it stays in step with the user's edit.
				Rectangle2D.Double virtualNodeBounds = edge.getKey().getLabel();
				GraphEdge orgEdge = originalEdges.get(edgeFromProvider);
				GraphNode virtualNode = originalEdgeVirtualNode.get(orgEdge);
				virtualNode.setLocation(virtualNodeBounds.x, virtualNodeBounds.y);
			}
		}
	}

	/**
	 * Get actual node position
	 * 
	 * @param nodeFromVisualizer
	 *            node from visualizer
	 * @return the actual position
	 */
	public Point2D.Double getActualNodePosition(
			GraphProviderNode nodeFromVisualizer) {

		// The location is read before the read lock is taken. The on-screen copy is updated under
		// the lock so the next user-change check compares against what was last returned.
		GraphNode algorithmNode = originalNodes.get(nodeFromVisualizer);
		Point2D.Double nodeLocation = algorithmNode.getLocation();
		Lock readLock = algorithmLock.readLock();
		try {
			readLock.lock();
			GraphNode copyOfAlgorithmNode = lastNodesConfigurationOnScreen
					.get(nodeFromVisualizer);
			copyOfAlgorithmNode.setLocation(nodeLocation);
			return nodeLocation;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Get actual docks position for the edge
	 * 
	 * @param edge
	 *            the edge
	 * @return actual docks position
	 */
	public double[] getActualDocks(GraphProviderEdge edge) {
		GraphEdge edg = originalEdges.get(edge);
		GraphEdge copy = lastEdgesConfigurationOnScreen.get(edge);
		Lock readLock = algorithmLock.readLock();
		try {
			readLock.lock();
			// The returned docks array is the algorithm edge's own array, not a copy.
			double[] actualDocks = edg.getDocks();
			copy.setDocks(actualDocks[0], actualDocks[1]);
			return actualDocks;
		} finally {
			readLock.unlock();
		}

	}

	/**
	 * Get first configuration for node
	 * 
	 * @param node
	 *            node for which first configuration should be returned
	 * @return the first configuration
	 */
	public Point2D.Double getFirstConfiguration(GraphProviderNode node) {
		return firstNodesConfiguration.get(node).getLocation();
	}

	/**
	 * Get first configuration for edge
	 * 
	 * @param edge
	 *            edge for which first configuration should be returned
	 * @return the first configuration
	 */
	public double[] getFirstEdgeConfiguration(GraphProviderEdge edge) {
		return firstEdgesConfiguration.get(edge).getDocks();
	}

	/**
	 * Resets old forces
	 */
	private void resetOldForces() {
		for (GraphNode node : originalAndVirtualNodes) {
			node.f(0.0, 0.0);
		}
	}

	/**
	 * Calculate the force repulsive between each pair of node
	 */
	private void repulsiveForce() {
		int totalNrOfNodes = originalAndVirtualNodes.size();

		// Each unordered pair is visited once (j starts at i + 1), giving n(n-1)/2 evaluations per
		// step.
		Object[] allNodes = originalAndVirtualNodes.toArray();
		Force repulsiveForce = new Force(0.0, 0.0);

		for (int i = 0; i < totalNrOfNodes; ++i) {
			GraphNode fromNode = (GraphNode) allNodes[i];

			for (int j = i + 1; j < totalNrOfNodes; ++j) {
				// The accumulator is cleared for every pair, so the factor of 10 applies to this
				// pair's force only. The pair force is added to fromNode and subtracted from
				// toNode, keeping the forces equal and opposite.
				repulsiveForce.setF(0.0, 0.0); // zerujemy sile

				GraphNode toNode = (GraphNode) allNodes[j];

				Point2D.Double minDist = fromNode.getNearestDistance(toNode);
				double len = Math.pow(minDist.x, 2) + Math.pow(minDist.y, 2);
				Force force = RepulsiveForcePointPoint.getForce(fromNode, toNode);

				repulsiveForce.add(force); // zsumuj sile
				repulsiveForce.multiply(10.0); // pomnoz przez 10

				fromNode.f().add(repulsiveForce.getFx(), repulsiveForce.getFy()); // dodaj
																					// do
																					// obecnej
																					// sily
				toNode.f().add(-repulsiveForce.getFx(), -repulsiveForce.getFy()); // dodaj
																					// do
																					// obecnej
																					// sily
			}
		}
	}

	/**
	 * Generates random force
	 */
	private void randomForce() {
		for (GraphNode node : originalAndVirtualNodes) {
			// Each random component is in [0, 0.01). This small jitter breaks exact symmetric
			// stalemates.
			node.dF(Math.random() / 100, Math.random() / 100);
		}
	}

	/**
	 * Get edges that has not any crossing
	 * 
	 * @param edgesList
	 *            collection of edges
	 * @return collection of edges not crossing each other
	 */
	private static Collection<GraphEdge> getEdgesWithoutAnyCrossing(
			Collection<GraphEdge> edgesList) {
		Collection<GraphEdge> notCrossedEdges = new Vector<GraphEdge>();
		int totalNrOfEdges = edgesList.size();
		Object[] edges = edgesList.toArray();
		for (int i = 0; i < totalNrOfEdges; ++i) {
			boolean hasAnyCrossing = false;
			GraphEdge firstEdge = (GraphEdge) edges[i];
			for (int j = i + 1; j < totalNrOfEdges; ++j) {
				GraphEdge secondEdge = (GraphEdge) edges[j];
				if (firstEdge.intersectEdge(secondEdge)) {
					hasAnyCrossing = true;
				}
			}
			if (!hasAnyCrossing) {
				notCrossedEdges.add(firstEdge);
			}
		}
		return notCrossedEdges;
	}

	/**
	 * Calculate the Attractive Forces for each Edge
	 */
	private void attractiveForce() {
		// Only edges that cross no later edge in the array order get a spring force. When an edge
		// pair crosses, only the earlier edge of that pair is skipped.
		Collection<GraphEdge> edgesWithoutCrossing = getEdgesWithoutAnyCrossing(distinctEdges);
		Collection<GraphNode> virtualNodes = originalEdgeVirtualNode.values();
		for (GraphEdge edge : edgesWithoutCrossing) {
			GraphNode edgeSource = edge.getSource();
			GraphNode edgeTarget = edge.getTarget();
			double optimalLength = edge.getLength();

			double dx = -edgeSource.getX() + edgeTarget.getX();
			double dy = -edgeSource.getY() + edgeTarget.getY();

			Point2D.Double dist = edgeSource.getNearestDistance(edgeTarget);

			// The +1 under the root keeps the length positive when nodes touch. Force is
			// proportional to the gap between the optimal length and the actual length, times the
			// raw centre offset.
			double len = Math.sqrt(dist.x * dist.x + dist.y * dist.y + 1.0);
			double k = optimalLength - len;

			double fx = k * dx;
			double fy = k * dy;

			double magnitude = 500;

			// An edge whose target is a virtual node does not pull its source, so the labels
			// follow the tables and do not drag them.
			if (!virtualNodes.contains(edgeTarget)) {
				edgeSource.f().add(magnitude, -fx, -fy);
			}
			edgeTarget.f().add(magnitude, fx, fy);
		}
	}

	/**
	 * Get mass center off all nodes
	 * 
	 * @return a point representing mass center
	 */
	private Point massCenter() {
		double totalArea = 0.0;
		double totalX = 0.0;
		double totalY = 0.0;
		for (GraphNode node : originalAndVirtualNodes) {
			double nodeArea = node.getWidth() * node.getHeight(); // the
																	// polygon
																	// area
			totalArea += nodeArea;
			totalX += node.getX() * nodeArea;
			totalY += node.getY() * nodeArea;
		}
		// This is the area-weighted mean of node positions. It divides by zero (giving NaN) if
		// every node has zero area or there are no nodes.
		double xMass = totalX / totalArea;
		double yMass = totalY / totalArea;

		// The result is truncated to int and shifted by -10 on both axes.
		return new Point((int) xMass - 10, (int) yMass - 10);
	}

	/**
	 * Calculates gravity force
	 */
	private void gravityForce() {
		Point massCenter = massCenter();
		for (GraphNode node : originalAndVirtualNodes) {

			Point2D nodePosition = node.getLocation();

			double dx = nodePosition.getX() - massCenter.x;
			double dy = nodePosition.getY() - massCenter.y;
			if (dx == 0.0 && dy == 0.0) {
				continue;
			}

			final double z = 10.0;

			// The softening term z*z = 100 keeps the pull finite near the centre. The magnitude is
			// -10000/len applied to the offset, so the pull grows roughly to a constant 10000 at
			// large distances.
			double len = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2) + z * z);
			double magnitude = -10000.0 / len;

			node.f().add(magnitude, dx, dy);
		}
	}

	/**
	 * Calculate the new speed for each node
	 * 
	 * @param t
	 *            time in seconds
	 */
	private void calculateNewSpeed(double t) {
		for (GraphNode node : originalAndVirtualNodes) {
			Force force = node.f();
			// The force is scaled by 1000 divided by the node area, so larger nodes accelerate
			// less. For a 100x50 node the factor is 0.2. It is then capped at a magnitude of 10.
			force.multiply(1000 / node.getWidth() / node.getHeight());
			if (force.getMagnitude() > 10.0) {
				force.multiply(10.0 / force.getMagnitude());
			}

			Speed v = node.v();

			double vx = v.getVx();
			// The old speed decays by 0.95 raised to 30*t, which is the same per-second damping
			// whatever the step length. For t = 1/30 s this gives 0.95 * vx + t * Fx.
			vx = Math.pow(0.95, 30.0 * t) * vx + t * force.getFx();

			double vy = v.getVy();
			vy = Math.pow(0.95, 30.0 * t) * vy + t * force.getFy();

			final double maxSpeed = 30.0;

			// Each velocity component is clamped to the range [-30, 30] independently.
			vx = Math.max(-maxSpeed, Math.min(vx, maxSpeed));
			vy = Math.max(-maxSpeed, Math.min(vy, maxSpeed));

			node.setV(vx, vy);
		}
	}

	/**
	 * Calculate new location for each node
	 * 
	 * @param dTs
	 *            time in seconds
	 */
	private void calculateNewLocation(double dTs) {
		// Only original nodes are moved here. Virtual nodes get their place from the dock estimate
		// in setNewDocksValues, so their speed is computed but never used for movement.
		for (GraphNode node : originalNodes.values()) {
			Speed v = node.v();
			double dx = dTs * v.getVx();
			double dy = dTs * v.getVy();

			node.dX(dx, dy);
		}
	}

	/**
	 * Corrects table position to avoid negative values of X or Y coordinations
	 * 
	 * @param minXPosition
	 *            the minimal X position
	 * @param minYPosition
	 *            the minimal Y position
	 */
	private void correctTablesPosition(double minXPosition, double minYPosition) {
		// If anything is at a negative coordinate, all original nodes shift so the minimum becomes
		// 0. Otherwise they drift by 0.005 toward the origin on each call.
		if (minXPosition < 0 || minYPosition < 0) {
			for (GraphNode node : originalNodes.values()) {
				node.dX(-minXPosition, -minYPosition);
			}
		} else {
			for (GraphNode node : originalNodes.values()) {
				node.dX(-0.005, -0.005);
			}
		}
	}

	/**
	 * Move the graphics (tables) at the left corner of the screen (with offset
	 * of 100x100 pixels
	 */
	private void moveGraphInLeftCorner() {
		double minVal = 100.0;
		double minXPosition = Double.MAX_VALUE;
		double minYPosition = Double.MAX_VALUE;
		for (GraphNode node : originalNodes.values()) {
			if (node.getX() < minXPosition) {
				minXPosition = node.getX();
			}
			if (node.getY() < minYPosition) {
				minYPosition = node.getY();
			}
		}

		// Nothing moves when the minimum x is in [0, 100) and the minimum y is in (0, 100).
		if (minXPosition >= 0 && minXPosition < minVal && minYPosition > 0
				&& minYPosition < minVal) {
			return;
		}
		correctTablesPosition(minXPosition, minYPosition);
	}

	/**
	 * Check if tables are crossing each other
	 * 
	 * @return true if yes, false if no
	 */
	private boolean isTablesCrossing() {
		int numberOfTables = originalAndVirtualNodes.size();
		Object[] tables = originalAndVirtualNodes.toArray();
		for (int i = 0; i < numberOfTables; ++i) {
			for (int j = i + 1; j < numberOfTables; ++j) {
				Rectangle r1 = ((GraphNode) tables[i]).getBounds();
				Rectangle r2 = ((GraphNode) tables[j]).getBounds();
				if (r1.intersects(r2)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Is the speed of node still big
	 * 
	 * @return true if yes, false if no
	 */
	private boolean isSpeedHuge() {
		for (GraphNode node : originalAndVirtualNodes) {
			Speed v = node.v();
			final double stopSpeed = 0.5;
			if (Math.abs(v.getVx()) > stopSpeed
					|| Math.abs(v.getVy()) > stopSpeed) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Is the forces in the graph still huge
	 * 
	 * @return true if yes, false if no
	 */
	private boolean isForcesHuge() {
		for (GraphNode node : originalAndVirtualNodes) {
			final double stopForce = 10.0;
			if (Math.abs(node.f().getFx()) > stopForce
					|| Math.abs(node.f().getFy()) > stopForce) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stop condition for algorithm
	 * 
	 * @return true if condition is fullfilled, false if not
	 */
	private boolean isStopCondition() {
		boolean crossingTables = isTablesCrossing();
		boolean active = isSpeedHuge();
		boolean forcesHuge = isForcesHuge();

		// The stop condition needs at least 1000 iterations as well as no overlaps, no speed
		// component above 0.5 and no force component above 10.
		return !(crossingTables) && !(active) && !(forcesHuge)
				&& nrOfIterations >= 1000;
	}

	/**
	 * Sleep the current thread for a given amount of milliseconds
	 * 
	 * @param ms
	 *            the amount of milliseconds to sleep
	 */
	private static void sleepMilliseconds(int ms) {
		try {
			// An interruption is only printed. The thread carries on.
			sleep(ms);
		} catch (InterruptedException e) {
			System.out.println(e);
		}
	}

	/**
	 * Replace node position after the process of crossing reduction
	 * 
	 * @param nodeToChangePosition
	 *            the node for which the change should be performed
	 * @param dx
	 *            the change in x position
	 * @param dy
	 *            the change in y position
	 * @param nrOfIteration
	 *            number of iterations (smoother animation is create if the
	 *            bigger value is set but it takes more time)
	 */
	private void replaceNodePositionAfterIntersectionReduction(
			GraphNode nodeToChangePosition, double dx, double dy,
			int nrOfIteration) {
		Lock writeLock = algorithmLock.writeLock();
		// The move is split into nrOfIteration equal slices with a 1 ms pause between them, so it
		// animates. Each slice takes the write lock separately so painting can read between
		// slices.
		for (int i = 0; i < nrOfIteration; i++) {

			try {
				writeLock.lock();
				nodeToChangePosition.dX(-dx / nrOfIteration, -dy / nrOfIteration);
			} finally {
				writeLock.unlock();
			}
			sleepMilliseconds(1);
		}
	}

	/**
	 * Set nodes in a cycle to reduce edge crossings. The centers of the
	 * resulting graph lays on a circumference of a circle
	 */
	private void setNodesOnCircle() {
		Lock readLock = algorithmLock.readLock();
		Collection<GraphNode> nodes = originalNodes.values();
		Map<GraphNode, Point2D.Double> nodesOnCircle = DistributionVerticesOnCircle
				.arrangeNodes(nodes);
		double dx = 0.0;
		double dy = 0.0;
		for (Map.Entry<GraphNode, Point2D.Double> nodeWithNewPosition : nodesOnCircle
				.entrySet()) {
			GraphNode nodeOnCircle = nodeWithNewPosition.getKey();
			Point2D.Double location = nodeWithNewPosition.getValue();
			try {
				readLock.lock();
				// The offset is the current position minus the target. It is applied negated, so
				// the node ends exactly at the target.
				dx = nodeOnCircle.getX() - location.x;
				dy = nodeOnCircle.getY() - location.y;
			} finally {
				readLock.unlock();
			}
			replaceNodePositionAfterIntersectionReduction(nodeOnCircle, dx, dy,
					50);
		}
	}

	/**
	 * Set nodes after the crossing reduction
	 * 
	 * @param nodesToChangePosition
	 *            the nodes to change their position
	 */
	private void setNodesAfterCrossingReduction(
			Collection<Map<GraphNode, Point2D.Double>> nodesToChangePosition) {
		if (nodesToChangePosition == null || nodesToChangePosition.isEmpty()) {
			return;
		}
		Lock readLock = algorithmLock.readLock();
		double dx = 0.0;
		double dy = 0.0;
		for (Map<GraphNode, Point2D.Double> nodesWithNewPosition : nodesToChangePosition) {
			for (Map.Entry<GraphNode, Point2D.Double> changedInIteration : nodesWithNewPosition
					.entrySet()) {
				GraphNode nodeToChangePosition = changedInIteration.getKey();
				Point2D.Double newPosition = changedInIteration.getValue();
				try {
					readLock.lock();
					dx = nodeToChangePosition.getX() - newPosition.x;
					dy = nodeToChangePosition.getY() - newPosition.y;
				} finally {
					readLock.unlock();
				}
				// The speed is zeroed so the physics does not carry the node away from its new
				// place.
				nodeToChangePosition.setV(0.0, 0.0);

				replaceNodePositionAfterIntersectionReduction(
						nodeToChangePosition, dx, dy, 100);
			}
			// There is a 1 second pause after each batch of moves so each reduction stage can be
			// seen.
			sleepMilliseconds(1000);
		}
	}

	/**
	 * Set new docks values for each edge and repositions the label on the edge
	 * 
	 * @param edgesAndTheirsNewDocksValue
	 *            edges with new docks values
	 */
	private void setNewDocksValues(
			Map<GraphEdge, double[]> edgesAndTheirsNewDocksValue) {
		for (Map.Entry<GraphEdge, double[]> edgesPair : edgesAndTheirsNewDocksValue
				.entrySet()) {
			GraphEdge originalEdge = edgesPair.getKey();
			double[] newDocksForEdge = edgesPair.getValue();
			originalEdge.setParamsForCubic(newDocksForEdge);
			Point2D.Double middleOfVirtualNode = originalEdge.besierLineMiddle();
			originalEdgeVirtualNode.get(originalEdge).setLocation(
					middleOfVirtualNode);
		}
	}

	Map<GraphEdge, double[]> newEdgesValue = null;
	ReductionCrossingBetweenEdges reductionCrossing = null;
	Collection<Map<GraphNode, Point2D.Double>> nodesToChangePosition = null;

	/**
	 * Calculate change made for algorithm iteration
	 * 
	 * @return the change made from the last iteration
	 */
	private double calculateChangeFromIteration() {
		Lock readLock = algorithmLock.readLock();
		double dT;
		try {
			readLock.lock();
			resetOldForces();
			attractiveForce();
			repulsiveForce();
			randomForce();
			gravityForce();
			newEdgesValue = estimateTableDockValue.estimate();
			// dT is the wall time since the last step, in seconds, taken from nanoTime. For
			// example, 20 ms between steps gives dT = 0.02.
			dT = (System.nanoTime() - time) / 1.0E9;
			time = System.nanoTime();
			// Crossing reduction runs only when the counter leaves remainder 1, so on iterations
			// 1, 10001, 20001 and so on. The clock is reset afterwards so the time the reduction
			// took is not counted in the next step's dT.
			if ((nrOfIterations % 10000) == 1) {
				reductionCrossing = new ReductionCrossingBetweenEdges(
						originalEdges.values(), originalNodes.values());
				nodesToChangePosition = reductionCrossing.reduce();
				time = System.nanoTime();
			}
		} finally {
			readLock.unlock();
		}
		return dT;
	}

	/**
	 * Set changes from current iteration
	 * 
	 * @param dT
	 *            the time from which some changes are done
	 */
	private void setChangeFromIteration(double dT) {
		Lock writeLock = algorithmLock.writeLock();
		try {
			writeLock.lock();
			calculateNewSpeed(dT);
			calculateNewLocation(dT);
			setNewDocksValues(newEdgesValue);
			moveGraphInLeftCorner();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * One run of algorithm
	 */
	public void calculate() {
		++nrOfIterations;
		double dT = calculateChangeFromIteration();
		setChangeFromIteration(dT);

		// The reduction result is applied outside the locks because its per-step moves take the
		// write lock themselves. Docks are then re-estimated for the new positions, and the clock
		// is reset so the animation time is not counted in the next dT.
		if (nodesToChangePosition != null) {
			setNodesAfterCrossingReduction(nodesToChangePosition);
			newEdgesValue = estimateTableDockValue.estimate();

			time = System.nanoTime();
			reductionCrossing = null;
			nodesToChangePosition = null;
		}
	}
}
