package torn.editor.autotext;

import javax.swing.text.Document;

/**
 * Gives the text AutoText inserts after the user typed a character.
 */
public interface AutoTextGenerator {
    /** @return the text to insert at insertOffset, or null for none */
    public String getAutoText(Document doc, int insertOffset);
}
