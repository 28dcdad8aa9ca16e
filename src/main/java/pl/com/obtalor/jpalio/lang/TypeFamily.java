package pl.com.obtalor.jpalio.lang;

/**
 * Ranges of object-type ids (inclusive) that share a language: 1-100 are the template language's types, 101-200
 * Groovy types and 201-300 static content types.
 */
public enum TypeFamily {
    /**
     * An id belongs to a family when lower <= id <= upper; ranges must not overlap, so each id
     * maps to one family.
     */
    JPALIO(1L, 100L),
    GROOVY(101L, 200L),
    STATIC(201L, 300L);

    private final long idLowerLimit;
    private final long idUpperLimit;

    private TypeFamily(long idLowerLimit, long idUpperLimit) {
        this.idLowerLimit = idLowerLimit;
        this.idUpperLimit = idUpperLimit;
    }

    public long getIdLowerLimit() {
        return idLowerLimit;
    }

    public long getIdUpperLimit() {
        return idUpperLimit;
    }
}
