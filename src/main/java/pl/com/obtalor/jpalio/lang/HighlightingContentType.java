package pl.com.obtalor.jpalio.lang;

/**
 * Content types that choose the highlighting of an object's text: the value is the key of the
 * type in the "object-content-types" pool; NO_VALUE stands for an object without a content type.
 */
public enum HighlightingContentType {
    /**
     * The number is explicit, so reordering constants keeps it; ordinal() is not the pool key.
     */
    NO_VALUE(0),
    HTML(1),
    GROOVY(2);

    private final int value;

    private HighlightingContentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
