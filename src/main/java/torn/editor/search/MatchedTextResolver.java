package torn.editor.search;

import torn.editor.common.Fragment;

/**
 * Finds all matches of a search in a range of characters.
 */
public interface MatchedTextResolver {
    /**
     * @return the matches in text[offset, offset + length), relative to offset, or null if none
     */
    public Fragment[] getMatches(char[] text, int offset, int length);
}
