/*
 * Represents one object in a dependency graph: its id plus four sets of GraphReference edges,
 * split into invoked and invoking, each by id and by code. The getters return the live HashSets
 * rather than copies, so callers fill and read them directly. Duplicates collapse by
 * GraphReference.equals, which ignores the node.
 */
package palio.compiler.dependencies;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import torn.omea.framework.core.OmeaObjectId;

public class DependenciesGraphNode implements Serializable
{

	private final OmeaObjectId objectId;

	private final Set<GraphReference> invokedObjectById;
	
	private final Set<GraphReference> invokingObjectById;
	
	private final Set<GraphReference> invokedObjectByCode;
	
	private final Set<GraphReference> invokingObjectByCode;
	
	public DependenciesGraphNode(final OmeaObjectId objectId)
	{
		this.objectId = objectId;

		// Every set starts empty; the fields are final, so the sets are only ever mutated, never
		// replaced.
		invokedObjectById = new HashSet<GraphReference>();
		invokingObjectById = new HashSet<GraphReference>();
		
		invokedObjectByCode = new HashSet<GraphReference>();
		invokingObjectByCode = new HashSet<GraphReference>();
	}

	public Set<GraphReference> getInvokedObjectById() 
	{
		return invokedObjectById;
	}

	public Set<GraphReference> getInvokingObjectById() 
	{
		return invokingObjectById;
	}

	public Set<GraphReference> getInvokedObjectByCode() 
	{
		return invokedObjectByCode;
	}

	public Set<GraphReference> getInvokingObjectByCode() 
	{
		return invokingObjectByCode;
	}

	public OmeaObjectId getObjectId() 
	{
		return objectId;
	}
}
