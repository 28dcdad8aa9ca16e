package torn.plug;

/**
 * Field values by field id that can be set, one by one or from another source.
 */
public interface DataStore extends DataSource {
    void setField(Object id, Object value);

    /**
     * Copies the fields of another source into this store.
     */
    void importData(DataSource source);
}
