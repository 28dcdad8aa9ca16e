/*
 * Represents one dependency edge from an invoking object id to an invoked id, and also carries a
 * DependenciesGraphNode. Equality and hashing use only the two ids, so edges that differ just in
 * their node count as the same element of a set.
 */
package palio.compiler.dependencies;

import java.io.Serializable;

import torn.omea.framework.core.OmeaObjectId;

public class GraphReference implements Serializable 
{
	private static final long serialVersionUID = -5379277543310917919L;
	
	private final OmeaObjectId invokedId;
	
	private final DependenciesGraphNode node;
	
	public OmeaObjectId getInvokedId() 
	{
		return invokedId;
	}

	public OmeaObjectId getInvokingId() 
	{
		return invokeingId;
	}

	public DependenciesGraphNode getNode() 
	{
		return node;
	}

	private final OmeaObjectId invokeingId;
	
	public GraphReference(OmeaObjectId invokeingId, OmeaObjectId invokedId, DependenciesGraphNode node)
	{
		this.invokeingId = invokeingId;
		this.invokedId = invokedId;
		this.node = node;
	}

	@Override
	public int hashCode() 
	{
		// Combines the two ids with the usual multiplier of 31, counting a null id as 0; with both
		// ids null the result is 31*(31*1+0)+0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((invokedId == null) ? 0 : invokedId.hashCode());
		result = prime * result
				+ ((invokeingId == null) ? 0 : invokeingId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Compares each id in a null-safe way: two nulls match, and a null never matches a
		// non-null.
		GraphReference other = (GraphReference) obj;
		if (invokedId == null) 
		{
			if (other.invokedId != null)
				return false;
		} 
		else if (!invokedId.equals(other.invokedId))
			return false;
		if (invokeingId == null) 
		{
			if (other.invokeingId != null)
				return false;
		} 
		else if (!invokeingId.equals(other.invokeingId))
			return false;
		return true;
	}

	
}
