package pl.com.obtalor.jpalio.graph;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.com.obtalor.jpalio.graph.impl.GraphEdge;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;

public class NodesEdgesInitializer {

	private NodesEdgesInitializer() {
	}

	/**
	 * Finds only original nodes
	 * 
	 * @param nodesFromProvider
	 *            node to initialize
	 * @return initial map of the original nodes
	 */
	public static Map<GraphProviderNode, GraphNode> getOriginalNodes(
			Set<GraphProviderNode> nodesFromProvider) {
		Map<GraphProviderNode, GraphNode> algorithmNodes = new HashMap<GraphProviderNode, GraphNode>();
		for (GraphProviderNode node : nodesFromProvider) {
			// Every provider node gets a new GraphNode. Provider nodes that are equal by
			// equals/hashCode collapse into one entry.
			GraphNode graphNode = new GraphNode(node.getSize(),
					node.getLocationPoint());
			algorithmNodes.put(node, graphNode);
		}

		return algorithmNodes;
	}

	/**
	 * finds all original edges
	 * 
	 * @param edgesFromProvider
	 *            edges to initialize
	 * @param originalNodes
	 *            original nodes which were found initialized in a method before
	 * @return map between original edges and their relations with source and
	 *         target
	 */
	public static Map<GraphProviderEdge, GraphEdge> getOriginalEdges(
			Set<GraphProviderEdge> edgesFromProvider,
			Map<GraphProviderNode, GraphNode> originalNodes) {
		Map<GraphProviderEdge, GraphEdge> algorithmEdges = new HashMap<GraphProviderEdge, GraphEdge>();
		for (GraphProviderEdge edge : edgesFromProvider) {
			// An endpoint missing from originalNodes gives a null endpoint in the GraphEdge.
			GraphNode source = originalNodes.get(edge.getSourceNode());
			GraphNode target = originalNodes.get(edge.getTargetNode());
			GraphEdge graphEdge = new GraphEdge(source, target, edge.getDocks(), edge.getAngles());
			algorithmEdges.put(edge, graphEdge);
		}
		return algorithmEdges;
	}

	/**
	 * Finds the virtual nodes for the original edges by bounds
	 * 
	 * @param originalEdges
	 *            edges to initialize
	 * @return map of the original edges and their virtual nodes which are
	 *         described only by position and size
	 */
	public static Map<GraphEdge, GraphNode> getOriginalEdgeVirtualNode(
			Map<GraphProviderEdge, GraphEdge> originalEdges) {
		Map<GraphEdge, GraphNode> originalEdgesVirtualNodes = new HashMap<GraphEdge, GraphNode>();
		for (Map.Entry<GraphProviderEdge, GraphEdge> orgEdge : originalEdges
				.entrySet()) {
			GraphProviderEdge edgeFromProvider = orgEdge.getKey();
			GraphEdge edgeFromAlgorithm = orgEdge.getValue();
			// This assumes every entry has a label. An edge whose getLabel returns null throws
			// NullPointerException on the next line, so callers pass only labelled edges.
			Rectangle2D.Double virtualNodeBounds = edgeFromProvider.getLabel();
			// NOT NULL ONLY FOR THE CELLS THAT HAS VIRTUAL NODES
			Dimension dimension = new Dimension(
					(int) virtualNodeBounds.width,
					(int) virtualNodeBounds.height);
			Point2D.Double location = new Point2D.Double(virtualNodeBounds.x,
					virtualNodeBounds.y);
			GraphNode virtualNode = new GraphNode(dimension, location);
			originalEdgesVirtualNodes.put(edgeFromAlgorithm, virtualNode);
		}
		return originalEdgesVirtualNodes;
	}

	/**
	 * Finds only edges which connect the original edges with the virtual nodes.
	 * Two edges between one original edge and its virtual node (corresponding
	 * to assumption of declaration g = [N, U, E] where U = UO v UK)
	 * 
	 * @param providerEdges
	 *            edges from provider in which can be placed an information
	 *            about edges connected to virtual node
	 * @param originalEdges
	 *            original edges which were found earlier
	 * @param virtualNodes
	 *            virtual nodes which are assigned to an edge
	 * @return edges which connect the original edges with the virtual nodes
	 */
	public static Set<GraphEdge> getVirtualEdges(Set<GraphProviderEdge> providerEdges,
			Map<GraphProviderEdge, GraphEdge> originalEdges,
			Map<GraphEdge, GraphNode> virtualNodes) {
		Set<GraphEdge> virtualEdges = new HashSet<GraphEdge>();
		for (GraphProviderEdge edge : providerEdges) {
			if (edge.getLabel() != null) {
				// Each labelled edge must be a key in originalEdges, otherwise this throws
				// NullPointerException.
				GraphNode source = originalEdges.get(edge).getSource();
				GraphNode target = originalEdges.get(edge).getTarget();
				GraphNode virtualNode = virtualNodes.get(originalEdges.get(edge));
				// The virtual node is always the target of a virtual edge.
				// calculateEdgeLengthForVirtualEdges relies on that to find the owning edge.
				virtualEdges.add(new GraphEdge(source, virtualNode));
				virtualEdges.add(new GraphEdge(target, virtualNode));
			}
		}
		return virtualEdges;
	}

	/**
	 * Calculation number of edges incident with a node. Helper method
	 * 
	 * @param node
	 *            certain node on which the degree is calculated
	 * @param originalEdges
	 *            all original edges in this graph
	 * @return number of edges incident with a node
	 */
	private static int calculateNodeDegree(GraphNode node,
			Collection<GraphEdge> originalEdges) {
		int counter = 0;
		for (GraphEdge originalEge : originalEdges) {
			if (originalEge.getSource() == node
					|| originalEge.getTarget() == node) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Calculation and set the nodes degree to original nodes and two degrees to
	 * virtual nodes as an assumption
	 * 
	 * @param originalNodes
	 *            all original nodes in a graph
	 * @param originalEdges
	 *            all original edges in a graph
	 * @param virtualNodes
	 *            all virtual nodes in a graph which coresponds to an certain
	 *            edge
	 */
	public static void calculateAndSetNodeDegree(
			Collection<GraphNode> originalNodes,
			Collection<GraphEdge> originalEdges,
			Collection<GraphNode> virtualNodes) {
		// Virtual nodes always get degree 2, one for each virtual edge to the endpoints of their
		// edge.
		for (GraphNode virtualNode : virtualNodes) {
			virtualNode.setDegree(2);
		}
		for (GraphNode originalNode : originalNodes) {
			// This counts only originalEdges by identity. A self-loop counts once, and virtual
			// edges are not counted.
			int nodeDegree = calculateNodeDegree(originalNode, originalEdges);
			originalNode.setDegree(nodeDegree);
		}
	}

	/**
	 * Calculation and set the optimal length for edges connected to virtual
	 * nodes. helper method
	 * 
	 * @param originalEdgeVirtualNode
	 *            all virtual nodes and their original edges
	 * @param virtualEdges
	 *            all these edges which connect virtual nodes of the original
	 *            edge with the source and target node
	 */
	private static void calculateEdgeLengthForVirtualEdges(
			Map<GraphEdge, GraphNode> originalEdgeVirtualNode,
			Collection<GraphEdge> virtualEdges) {
		// Must run after the original lengths are set, because it halves them.
		// calculateAndSetOptimalLengthForEdges keeps that order.
		for (GraphEdge virtualEdge : virtualEdges) {
			GraphNode virtualNode = virtualEdge.getTarget();
			// Each virtual edge costs a linear scan, O(virtual edges x labelled edges). Identity
			// comparison means only the exact node instance matches.
			for (Map.Entry<GraphEdge, GraphNode> edgeNodePair : originalEdgeVirtualNode
					.entrySet()) {
				GraphNode virtualNodeForEdge = edgeNodePair.getValue();
				if (virtualNode == virtualNodeForEdge) {
					// half of the original edge length
					double optimalLength = edgeNodePair.getKey().getLength() / 2;
					virtualEdge.setLength(optimalLength);
					break;
				}
			}
		}
	}

	/**
	 * Calculation and set the optimal length for the original edges. helper
	 * method
	 * 
	 * @param originalEdgeVirtualNode
	 *            all virtual nodes and their original edges
	 */
	private static void calculateEdgeLengthForOriginalEdges(
			Map<GraphEdge, GraphNode> originalEdgeVirtualNode) {
		double BORDER = 20d;
		for (Map.Entry<GraphEdge, GraphNode> edgeNodePair : originalEdgeVirtualNode
				.entrySet()) {
			GraphEdge originalEdge = edgeNodePair.getKey();
			GraphNode virtualNode = edgeNodePair.getValue();
			// Example: a label 60 wide gives a length of 80.
			double optimalLength = virtualNode.getWidth() + BORDER;
			originalEdge.setLength(optimalLength);
		}
	}

	/**
	 * Calculation and set the optimal length for edges and virtual edges.
	 * 
	 * @param originalEdgeVirtualNode
	 *            all virtual nodes and their original edges
	 * @param virtualEdges
	 *            all these edges which connect virtual nodes of the original
	 *            edge with the source and target node
	 */
	public static void calculateAndSetOptimalLengthForEdges(
			Map<GraphEdge, GraphNode> originalEdgeVirtualNode,
			Collection<GraphEdge> virtualEdges) {
		// This order is required. The virtual edge lengths are derived from the lengths set here.
		calculateEdgeLengthForOriginalEdges(originalEdgeVirtualNode);
		calculateEdgeLengthForVirtualEdges(originalEdgeVirtualNode,
				virtualEdges);
	}

	/**
	 * Edges can be scanned more than twice in the loop (
	 * <code>distinctEdges</code>) and this method selects only distinct edges
	 * by removing these whose source and target exchanges each other. Helper
	 * method.
	 * 
	 * @param suspectedToBeDistinct
	 *            the source which can contain the same edges but of different
	 *            source and target
	 * @param distEdges
	 *            set of distinct edges
	 * @return true if no edge in <code>distEdges</code> joins the same two
	 *         nodes, in either direction
	 */
	private static boolean isEdgesDistinct(GraphEdge suspectedToBeDistinct,
			Collection<GraphEdge> distEdges) {
		GraphNode suspectedSource = suspectedToBeDistinct.getSource();
		GraphNode suspectedTarget = suspectedToBeDistinct.getTarget();
		for (GraphEdge edge : distEdges) {
			GraphNode sourceNode = edge.getSource();
			GraphNode targetNode = edge.getTarget();
			// Identity comparison in both directions, so A->B and B->A count as the same edge.
			if (suspectedSource == sourceNode && suspectedTarget == targetNode) {
				return false;
			} else if (suspectedSource == targetNode
					&& suspectedTarget == sourceNode) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds all distinct edges support <code>isEdgesDistinct</code>
	 * 
	 * @param originalEdges
	 *            all original edges in graph
	 * @param virtualEdges
	 *            all virtual edges in graph
	 * @return distinct edges
	 */
	public static Collection<GraphEdge> distinctEdges(
			Collection<GraphEdge> originalEdges,
			Collection<GraphEdge> virtualEdges) {
		Set<GraphEdge> distinctEdges = new HashSet<GraphEdge>();
		for (GraphEdge originalEdge : originalEdges) {
			if (isEdgesDistinct(originalEdge, distinctEdges)) {
				distinctEdges.add(originalEdge);
			}
			// Runs on every iteration. Later originals are therefore checked against the virtual
			// edges too, and an original parallel to a virtual edge is dropped. With no original
			// edges, the virtual edges are never added.
			distinctEdges.addAll(virtualEdges);
		}
		return distinctEdges;
	}
}
