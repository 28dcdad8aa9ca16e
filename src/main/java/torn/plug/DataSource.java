package torn.plug;

import java.util.Collection;

/**
 * Field values by field id.
 */
public interface DataSource {
    /**
     * The ids of the fields, usable as keys for getField.
     */
    Collection getFields();

    Object getField(Object id);
}
