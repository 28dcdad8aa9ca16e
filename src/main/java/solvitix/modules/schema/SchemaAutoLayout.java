/*
 * Lays out an entity-relationship schema with a spring algorithm, with tables as nodes and
 * connections as edges. physicalSystemlayout builds a SpringAlgorithm from graph-interface views
 * of the elements and a SchemaAnnealingProvider from the same elements typed as diagram classes.
 * It then opens a SpringAlgorithmFrame over both as a dialog, parented to the container of the
 * first element that has a placed component.
 */
package solvitix.modules.schema;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import solvitix.modules.schema.lib.erd.AbstractConnection;
import solvitix.modules.schema.lib.erd.AbstractTable;

import pl.com.obtalor.jpalio.graph.GraphProviderEdge;
import pl.com.obtalor.jpalio.graph.GraphProviderNode;
import pl.com.obtalor.jpalio.graph.SpringAlgorithm;

import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.util.SchemaConstants;

/**
 * Class accepting calls for automatic layouts for schema
 * Runs the spring layout algorithm
 * 
 */
public class SchemaAutoLayout implements SchemaConstants
{
    /**
     * Static, so it is shared by all callers and overwritten on each physicalSystemlayout call; it
     * is null when no element has a parented component.
     */
    private static Component parent = null;

    public static void layout(Schema schema)
    {
    }

    public static void physicalSystemlayout(Schema schema)
    {
        parent = getParentComponent(schema);
        
        SpringAlgorithm ps = new SpringAlgorithm(getSchemaNodesInterface(schema), getSchemaEdgesInterface(schema));
        
        SchemaAnnealingProvider sap = new SchemaAnnealingProvider(ps, getSchemaNodes(schema), getSchemaEdges(schema));
        
        SpringAlgorithmFrame saf = new SpringAlgorithmFrame(ps, sap);
        // The frame supplies its own modality for the dialog.
        saf.showAsDialog(parent, saf.getWindowModality());
    }

    /**
     * Get parent component for displaying automatic layout tool
     * 
     * @param schema The schema
     * 
     * @return parent component for the automatic layout tool
     */
    private static Component getParentComponent(Schema schema)
    {
    	// An empty schema gives null at once; otherwise the first element in iteration order whose
    	// component has a parent decides the result.
    	if (schema.getElements().isEmpty())
    	{
    		return null;
    	}
    	else
    	{
    		for (Element element : schema.getElements())
    		{
    			if (element.getComponent() != null)
    			{
    				Component schemaComponent = element.getComponent();
    				if (schemaComponent.getParent() != null)
    					return schemaComponent.getParent();
    			}
    		}
    	}
    	return null;
    }

    /**
     * Get nodes from the schema
     * 
     * @param schema The schema
     * 
     * @return set of tables/nodes
     */
    private static Set<AbstractTable> getSchemaNodes(Schema schema)
    {
        // A HashSet, so the provider receives the nodes in no fixed order.
        Set<AbstractTable> tables = new HashSet<AbstractTable>();
        for(Element elem : schema.getElements())
        {
        	if(elem instanceof AbstractTable)
        		tables.add((AbstractTable)elem);
        }
        return tables;
    }
    /**
     * Relies on every AbstractTable element also being a GraphProviderNode; otherwise the cast
     * throws ClassCastException.
     */
    private static Set<GraphProviderNode> getSchemaNodesInterface(Schema schema)
    {
        Set<GraphProviderNode> tables = new HashSet<GraphProviderNode>();
        for(Element elem : schema.getElements())
        {
        	if(elem instanceof AbstractTable)
        		tables.add((GraphProviderNode)elem);
        }
        return tables;
    }

    /**
     * Get edges from the schema
     * 
     * @param schema The schema
     * 
     * @return set of connections/edges
     */
    private static Set<AbstractConnection> getSchemaEdges(Schema schema)
    {
        Set<AbstractConnection> edges = new HashSet<AbstractConnection>();
        for(Element elem : schema.getElements())
        {
        	if(elem instanceof AbstractConnection)
        		edges.add((AbstractConnection)elem);
        }
        return edges;
    }
    /**
     * Relies on every AbstractConnection element also being a GraphProviderEdge; otherwise the
     * cast throws ClassCastException.
     */
    private static Set<GraphProviderEdge> getSchemaEdgesInterface(Schema schema)
    {
        Set<GraphProviderEdge> edges = new HashSet<GraphProviderEdge>();
        for(Element elem : schema.getElements())
        {
        	if(elem instanceof AbstractConnection)
        		edges.add((GraphProviderEdge)elem);
        }
        return edges;
    }
}
