/*
 * Declares what callers can ask of a pool: whether an id belongs to it, its default ordering and
 * object factory, and for each named slot whether it is an attribute or a reference, whether it is
 * read-only, and its value class or referenced pool.
 */
package torn.omea.framework.core;

import java.util.Collection;
import java.util.Comparator;

import torn.omea.framework.core.std.ObjectAttribute;
import torn.omea.framework.core.std.ObjectReference;
import torn.omea.framework.meta.ContextMetaData;

/**
 * A kind of objects: its id in the metadata and its attribute and reference slots.
 */
public interface OmeaPool
{
	public String getId();
	public ContextMetaData getMetaData();
	public boolean contains( OmeaObjectId id );
	public Comparator getDefaultComparator();
	public OmeaObjectFactory getFactory();

	public Collection<String> getSlotCollection();
	public boolean isAttribute( String slot );
	public boolean isReference( String slot );
	public boolean isSlotReadonly( String slot );
	public Class getAttributeClass( String slot );
	public OmeaPool getReferencedPool( String slot );
	public ObjectAttribute getAttribute( String slot );
	public ObjectReference getReference( String slot );
}
