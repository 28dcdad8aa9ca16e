package torn.util.search;

import java.util.NoSuchElementException;

/**
 * Walks the texts of searchable items; select selects the item whose text next returned last.
 */
public interface SearchableIterator {
    boolean hasNext();

    /**
     * Throws NoSuchElementException once hasNext is false.
     */
    Object next() throws NoSuchElementException;

    void select();
}
