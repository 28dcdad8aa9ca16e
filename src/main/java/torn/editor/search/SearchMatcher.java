package torn.editor.search;

import torn.editor.common.Fragment;

/**
 * Finds a pattern in a range of characters.
 */
public interface SearchMatcher {
    /**
     * Searches text[offset, offset + length).
     * @return the match, relative to offset, or null if there is none
     */
    public Fragment nextMatch(char[] text, int offset, int length);
}
