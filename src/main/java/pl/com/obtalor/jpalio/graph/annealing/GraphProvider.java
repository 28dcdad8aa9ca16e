/*
 * Source of a graph's nodes and edges, each returned as a collection.
 */
package pl.com.obtalor.jpalio.graph.annealing;

import java.util.Collection;

public interface GraphProvider {


    Collection<GraphProviderNode> getAllNodes();

    Collection<GraphProviderEdge> getAllEdges();
}
