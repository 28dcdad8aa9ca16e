package torn.omea.framework.core.std;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import torn.omea.framework.core.OmeaObjectFactory;
import torn.omea.framework.meta.ContextMetaData;

/**
 * The Pool of objects that are identified by standard Objects used as ids.
 * Here it is possible to easily obtain an id object from a key value.
 *
 * The key must be Comparable.
 *
 */
public class SimplePool extends StandardPool implements Comparator
{
    private static final long serialVersionUID = -3775104941991880908L;

    // Must be stored in metadata (even if in this case is transient as metada is recreated after readObject)
    private transient Class<?> keyClass;

    public Class<?> getKeyClass()
    {
        return keyClass;
    }

    /**
     * Weak keys let entries go once a key is unreachable; the value Id refers to its key, so it is
     * held weakly, and an Id that is still held keeps its entry alive.
     */
    private transient Map<Object, WeakReference<Id>> idCache = new WeakHashMap<Object, WeakReference<Id>>();

    /**
     * Obtains the ObjectId in this pool identified by the given key value.
     * This method is consistent: each value of the key will be associated with a unique ID.
     */
    public final Id getObjectId(Object key)
    {
        assert keyClass.isInstance(key) : "not valid key " + key + " for pool " + this.id;

        Id id;
        // The cache is locked during lookup and insert, so two threads cannot create different Ids
        // for one key.
        synchronized (idCache) {
            final WeakReference<Id> ref = idCache.get(key);
            id = ref == null ? null : ref.get();
            if (id==null) {
                id = new Id(this, key);
                idCache.remove(key);
                idCache.put(key, new WeakReference<Id>(id));
            }
        }
        return id;
    }

    public SimplePool(ContextMetaData metadata, String id, Class<?> keyClass)
    {
        this( metadata, id, null, keyClass );
    }

    public SimplePool(ContextMetaData metadata, String id, OmeaObjectFactory customFactory, Class<?> keyClass)
    {
        super(metadata, id, customFactory);
        this.keyClass = keyClass;
    }

    public Comparator getDefaultComparator()
    {
        return this;
    }

    public int compare(Object o1, Object o2)
    {
        return compare((Id) o1, (Id) o2);
    }

    public static int compare(Id id1, Id id2)
    {
        // Keys must be Comparable to one another; ids of different pools are not told apart here.
        return ((Comparable) id1.getKey()).compareTo(id2.getKey());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        final SimplePool pool = (SimplePool) getMetaData().getPool(id);
        keyClass = pool.keyClass;
        // After deserialization the cache is shared with the registered pool, so both give the
        // same Id instances.
        idCache = pool.idCache;
    }

    public static class Id extends AbstractObjectId
    {
        private static final long serialVersionUID = 2223362857148097342L;

        public StandardPool getSimplePool()
        {
            return (StandardPool) pool;
        }

        private final Object key;

        public Object getKey()
        {
            return key;
        }

        /**
         * Building an Id directly skips the cache; it is still equal to the cached Id for the same
         * key, but is a different instance.
         */
        public Id(StandardPool pool, Object key)
        {
            super(pool);
            this.key = key;
        }

        public int hashCode()
        {
            return pool.hashCode() + key.hashCode();
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof Id))
                return false;
            final Id _obj = (Id) obj;
            if (!pool.equals(_obj.getPool()))
                return false;

            return key.equals(_obj.key);
        }
    }

}
