package palio.application.util;

import java.util.Collection;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.plug.DataSource;
import torn.plug.DataStore;

/**
 * Copies values between an object and a form (or any data store) field by field: a field named
 * after a slot of the object's pool holds that attribute's value or that reference's target.
 */
public class DataTransfer {

    /** The store takes the values of all the object's slots; a form keeps those it has fields for. */
    public static void importDataFromObject(DataStore store, final OmeaObject object) {
        final OmeaPool pool = object.getPool();
        store.importData(new DataSource() {
            public Collection getFields() {
                // The slots are listed only when the store asks for them.
                return pool.getSlotCollection();
            }

            public Object getField(Object id) {
                String slot = (String) id;
                // References are read with getReference and attributes with getAttribute, matching
                // how exportDataToObject writes them back.
                return pool.isReference(slot) ? object.getReference(slot) : object.getAttribute(slot);
            }
        });
    }

    /** Fields that are no writable slots of the object's pool are skipped. */
    public static void exportDataToObject(OmeaObject object, DataSource source) throws OmeaException {
        OmeaPool pool = object.getPool();
        for (Object id : source.getFields()) {
            // Non-string ids, unknown slots and read-only slots are skipped rather than rejected,
            // so a form may carry extra fields.
            if (!(id instanceof String) || !pool.getSlotCollection().contains(id) || pool.isSlotReadonly((String) id))
                continue;
            String slot = (String) id;
            // A reference field must hold an OmeaObjectId or null, else the cast throws
            // ClassCastException.
            if (pool.isReference(slot))
                object.setReference(slot, (OmeaObjectId) source.getField(slot));
            else
                object.setAttribute(slot, source.getField(slot));
        }
    }
}
