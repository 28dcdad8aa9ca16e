package torn.util.search;

/**
 * Items that can be searched through by their text.
 */
public interface Searchable {
    /**
     * With forward false, the items are visited in reverse order.
     */
    SearchableIterator iterator(boolean forward);
}
