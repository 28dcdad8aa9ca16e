/*
 * Base for pools whose objects are described by named slots, meaning attributes and references,
 * kept in a map keyed by slot name. The add methods build CubeAttribute or CubeReference slots and
 * register them, and the lookup methods dispatch on whether a slot is an attribute or a reference.
 * A counter hands out consecutive cube slot numbers. Slots, counter and factory are transient;
 * after deserialization they are copied from the pool of the same id that the metadata currently
 * holds.
 */
package torn.omea.framework.core.std;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectFactory;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.meta.ContextMetaData;

public abstract class StandardPool extends AbstractPool {

	static final long serialVersionUID = -6126848431604993179L;

	// initializers

	protected StandardPool(ContextMetaData metadata, String id, OmeaObjectFactory factory) {
		super(metadata, id);

		// A null factory falls back to the shared cubeFactory, which builds CubeObject instances.
		this.factory = factory != null ? factory : cubeFactory;
	}

	// slots manager

	private transient Map<String, ObjectSlot> slots = new HashMap();
	/**
	 * Counts the slot numbers handed out by getExclusiveCubeSlot, which is also the next number it
	 * will return.
	 */
	private transient int cubeSlotCount = 0;

	int getAllCubeSlotCount() {
		return cubeSlotCount;
	}

	int getExclusiveCubeSlot() {
		// Post-increment returns the old value: the first call gives 0 and the second gives 1,
		// after which getAllCubeSlotCount returns 2.
		return cubeSlotCount++;
	}

	protected void addSlot(ObjectAttribute attribute) {
		assert attribute.getPool() == this;

		// A slot added under an existing name replaces the earlier one.
		slots.put(attribute.getSlot(), attribute);
	}

	protected void addSlot(ObjectReference reference) {
		assert reference.getPool() == this;

		slots.put(reference.getSlot(), reference);
	}

	public void addAttribute(String slot, Class clazz) {
		addAttribute(slot, clazz, false);
	}

	public void addAttribute(String slot, Class clazz, boolean readonly) {
		addSlot(new CubeAttribute(this, slot, clazz, readonly));
	}

	public void addReference(String slot, StandardPool target) {
		addReference(slot, target, false);
	}

	public void addReference(String slot, StandardPool target, boolean readonly) {
		addSlot(new CubeReference(this, slot, target, readonly));
	}

	public void addParentReference() {
		// Adds a reference named "parent" that points back into this same pool.
		addReference("parent", this);
	}

	public boolean isAttribute(String slotId) {
		// An unknown slot id yields false here rather than an error, because instanceof is false
		// for null.
		return slots.get(slotId) instanceof ObjectAttribute;
	}

	public boolean isReference(String slotId) {
		return slots.get(slotId) instanceof ObjectReference;
	}

	public boolean isSlotReadonly(String slotId) {
		ObjectSlot slot = slots.get(slotId);

		// The null check is only an assertion; with assertions disabled, an unknown slot id makes
		// the next line throw NullPointerException.
		assert slot != null : "Illegal slot (pool: " + this + ", slot: " + slotId + ')';

		return slot.isReadonly();
	}

	public Class getAttributeClass(String slotId) {
		ObjectSlot slot = slots.get(slotId);

		assert slot != null : "Illegal slot (pool: " + this + ", slot: " + slotId + ')';

		if (slot instanceof ObjectAttribute)
			return ((ObjectAttribute)slot).getAttributeClass();

		// A slot that exists but is a reference lands here. With assertions disabled, an unknown
		// slot id also ends up here, since null is not an ObjectAttribute.
		throw new RuntimeException("Not an attribute slot (pool: " + this + ", slot: " + slotId + ')');
	}

	public OmeaPool getReferencedPool(String slotId) {
		ObjectSlot slot = slots.get(slotId);

		assert slot != null : "Illegal slot (pool: " + this + ", slot: " + slotId + ')';

		if (slot instanceof ObjectReference)
			return ((ObjectReference)slot).getReferencedPool();

		throw new RuntimeException("Not a reference slot (pool: " + this + ", slot: " + slotId + ')');
	}

	public Collection<String> getSlotCollection() {
		return slots.keySet();
	}

	public ObjectAttribute getAttribute(String slotId) {
		ObjectSlot slot = slots.get(slotId);

		assert slot != null : "Illegal slot (pool: " + this + ", slot: " + slotId + ')';

		if (slot instanceof ObjectAttribute)
			return (ObjectAttribute)slot;

		throw new RuntimeException("Not an attribute slot (pool: " + this + ", slot: " + slotId + ')');
	}

	public ObjectReference getReference(String slotId) {
		ObjectSlot slot = slots.get(slotId);

		assert slot != null : "Illegal slot (pool: " + this + ", slot: " + slotId + ')';

		if (slot instanceof ObjectReference)
			return (ObjectReference)slot;

		throw new RuntimeException("Not a reference slot (pool: " + this + ", slot: " + slotId + ')');
	}

	// factory

	private static class CubeFactory implements OmeaObjectFactory {

		/**
		 * The exists flag is passed straight through to the CubeObject.
		 */
		public OmeaObject createObject(OmeaObjectId id, boolean exists) {
			return new CubeObject(id, exists);
		}

		/**
		 * Signing a CubeObject locks it; this cast fails for objects made by a different factory.
		 */
		public void signObject(OmeaObject object) {
			((CubeObject)object).lock();
		}
	}

	public static final OmeaObjectFactory cubeFactory = new CubeFactory();

	private transient OmeaObjectFactory factory;

	public OmeaObjectFactory getFactory() {
		return factory;
	}

	// serialization

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Default fields are read first, so the id and the metadata are available for the lookup
		// below.
		in.defaultReadObject();

		// transients

		StandardPool pool = (StandardPool)getMetaData().getPool(id);

		// The live pool's slot map is shared, not copied, so the deserialized pool sees later slot
		// changes made to the live pool.
		slots = pool.slots;
		cubeSlotCount = pool.cubeSlotCount;
		factory = pool.factory;
	}
}
