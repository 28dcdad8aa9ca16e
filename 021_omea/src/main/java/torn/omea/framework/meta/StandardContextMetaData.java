/*
 * Holds the schema of one context: the pools it defines, looked up by id, plus a process-wide
 * registry of every instance by its own id. The constructor registers the new instance, and pools
 * are built through the create methods, each of which adds the pool to this instance's map. Only
 * the id is serialized, so the pool map is empty after plain deserialization; readResolve instead
 * swaps the read object for the instance registered under the same id in this process.
 */
package torn.omea.framework.meta;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import torn.omea.framework.core.OmeaObjectFactory;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;

/**
 * Equality and hash use only the id, so two instances with the same id count as the same context.
 */
public class StandardContextMetaData implements ContextMetaData, Serializable {

	static final long serialVersionUID = 2757979236569243727L;

	// context descriptor

	private final String id;

	protected StandardContextMetaData(String id) {
		this.id = id;

		// Registration runs inside the constructor, before any subclass constructor body has run,
		// so the registry can hold an instance that is still being built.
		registerMetaData(id);
	}

	public boolean equals(Object o) {
		if (o == this)
			return true;

		return o instanceof StandardContextMetaData && id.equals(((StandardContextMetaData)o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	// pools

	private transient final HashMap<String, OmeaPool> pools = new HashMap();

	public Collection getPoolIds() {
		return pools.keySet();
	}

	public OmeaPool getPool(String poolId) {
		// Uses containsKey rather than a null check on get, so only an id that was never inserted
		// is reported as unknown.
		if (!pools.containsKey(poolId))
			throw new RuntimeException("Unknown pool: " + poolId);

		return pools.get(poolId);
	}

	private void insertPool(OmeaPool pool) {
		// A second pool with an id already present replaces the earlier entry.
		pools.put(pool.getId(), pool);
	}

	public SimplePool createSimplePool(String name, Class key) {
		SimplePool pool = new SimplePool(this, name, key);

		insertPool(pool);

		return pool;
	}

	public SimplePool createSimplePool(String name, Class key, OmeaObjectFactory customFactory) {
		SimplePool pool = new SimplePool(this, name, customFactory, key);

		insertPool(pool);

		return pool;
	}

	public PairPool createPairPool(String name, OmeaPool left, OmeaPool right,
		String leftSlot, String rightSlot)
	{
		// The pool is inserted before its internal references are added, so getPool can already
		// find it while those references are set up.
		PairPool pool = new PairPool(this, name, left, right);

		insertPool(pool);

		pool.addInternalLeftReference(leftSlot);
		pool.addInternalRightReference(rightSlot);

		return pool;
	}

	public SimplePool createDictionary(String name, Class key) {
		SimplePool pool = createSimplePool(name, key);

		// A dictionary is a simple pool with two String attributes named "name" and "value".
		pool.addAttribute("name", String.class);
		pool.addAttribute("value", String.class);

		return pool;
	}

	// getMetaData

	private static final HashMap<String, ContextMetaData> metaDataMap = new HashMap(1);

	private void registerMetaData(String id) {
		synchronized (metaDataMap) {
			// The duplicate check runs only with assertions enabled; otherwise a later instance
			// with the same id overwrites the earlier one.
			assert !metaDataMap.containsKey(id);

			metaDataMap.put(id, this);
		}
	}

	private static ContextMetaData getMetaData(String id) {
		synchronized (metaDataMap) {
			return metaDataMap.get(id);
		}
	}

	// serialization

	protected Object readResolve() {
		// Returns whatever is registered under this id in the current process, or null if nothing
		// is.
		return getMetaData(id);
	}
}
