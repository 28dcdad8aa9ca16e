/*
 * Mutable DataStore backed by a HashMap with arbitrary field ids; importing from a DataSource
 * copies in each of its fields, replacing values that have the same id and keeping all others.
 */
package solvitix.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import torn.plug.DataSource;
import torn.plug.DataStore;

public class Data implements DataStore
{
    private final HashMap content = new HashMap (17);


    public Data ()
    {
    }


    public Data (DataSource dataSource)
    {
        importData (dataSource);
    }


    public Collection getFields ()
    {
        // The returned key set is a live view, so later setField calls show up in it.
        return content.keySet();
    }


    public Object getField (Object id)
    {
        return content.get (id);
    }


    public void setField (Object id, Object value)
    {
        content.put (id, value);
    }


    public void importData (DataSource source)
    {
        for (Iterator _elt = source.getFields().iterator(); _elt.hasNext();)
        {
            final Object id = _elt.next();
            content.put (id, source.getField (id));
        }
    }
}
