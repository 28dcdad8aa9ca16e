package solvitix.editor;

/**
 * The "DOCUMENT" content of an object as the edit context holds it: the text with the object type
 * and the highlighting content type that choose how the text is highlighted.
 */
public class DocumentContent {

    /**
     * typeId is boxed and may be null, while highlightingContentType is primitive and always has a
     * value.
     */
    private final Long typeId;
    private final long highlightingContentType;
    private final String content;

    /**
     * Values are stored exactly as passed, with no checks.
     */
    public DocumentContent(Long typeId, long highlightingContentType, String content) {
        this.typeId = typeId;
        this.highlightingContentType = highlightingContentType;
        this.content = content;
    }

    public Long getTypeId() {
        return typeId;
    }

    public long getHighlightingContentType() {
        return highlightingContentType;
    }

    public String getContent() {
        return content;
    }
}
