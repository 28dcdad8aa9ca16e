package solvitix.editor.features.copypaste;

import java.util.Date;

/**
 * A copied text with the time it was last copied; the natural order puts the newest first.
 */
public class CopyPasteElement implements Comparable<CopyPasteElement> {

    /**
     * Not final. Changing it moves the element in any order built with compareTo.
     */
    private Date lastModification;
    private final String text;

    public CopyPasteElement(Date lastModification, String text) {
        this.lastModification = lastModification;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setLastModification(Date lastModification) {
        this.lastModification = lastModification;
    }

    public int compareTo(CopyPasteElement other) {
        // The arguments are swapped, which puts newer dates first. A null date on either side
        // throws NullPointerException.
        return other.lastModification.compareTo(lastModification);
    }
}
