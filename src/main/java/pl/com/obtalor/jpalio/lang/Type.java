package pl.com.obtalor.jpalio.lang;

/**
 * Object types of the portal: the id is the key of the type in the "object-types" pool and lies
 * in the range of its {@link TypeFamily}.
 */
public enum Type {
    /**
     * Each id must lie in its family's range, e.g. JAVA 103 within GROOVY's 101-200.
     */
    JPALIO_CLASSIC(1L),
    JPALIO_STATIC(2L),
    GROOVY(101L),
    JPA_MAPPING_CLASS(102L),
    JAVA(103L),
    STATIC(201L);

    private final Long id;

    private Type(long id) {
        this.id = Long.valueOf(id);
    }

    public Long getId() {
        return id;
    }
}
