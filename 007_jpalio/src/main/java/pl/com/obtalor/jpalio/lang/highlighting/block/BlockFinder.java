/*
 * Base for the highlighting scanners: each subclass splits a slice of a character buffer into
 * LanguageBlock runs, each tagged with a language or context code, and the helpers here summarise
 * such a list. The helpers return -1 for an empty list, except the type helper, which returns 1.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

public abstract class BlockFinder {
    public static final char DOLLAR = '$';
    public static final char SEMICOLON = ';';
    public static final char COLON = ':';
    public static final char COMMA = ',';
    public static final char LEFT_PAREN = '(';
    public static final char RIGHT_PAREN = ')';
    public static final char DOUBLE_QUOTE = '"';
    public static final char SINGLE_QUOTE = '\'';
    public static final char LEFT_BRACKET = '[';
    public static final char RIGHT_BRACKET = ']';
    public static final char LEFT_BRACE = '{';
    public static final char RIGHT_BRACE = '}';
    public static final char LESS_THAN = '<';
    public static final char GREATER_THAN = '>';
    public static final char EQUAL = '=';
    public static final char SLASH = '\\';

    public static final int DOLLAR_STATE = -5;

    /**
     * Implementations read characters[offset] through characters[offset + length - 1]; the
     * implementations shown pass state on unchanged to the finders they delegate to.
     */
    public abstract List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] characters,
                                                   final int offset, final int length, final int state);

    public final int getLastLanguageBlockEndOffset(final List<LanguageBlock> languages) {
        int index = languages.size() - 1;

        if (index < 0) {
            return -1;
        }

        // Sorts the caller's list in place by offset, so the last element is the block that starts
        // furthest right; with blocks [0,3] and [5,2] the result is 5 + 2 = 7.
        Collections.sort(languages);

        return languages.get(index).getBlockOffset() + languages.get(index).getBlockLenth();
    }

    public final int getLastLanguageBlockLength(List<LanguageBlock> languages) {
        int index = languages.size() - 1;

        if (index < 0) {
            return -1;
        }

        Collections.sort(languages);

        return languages.get(index).getBlockLenth();
    }

    public final int getLastLanguageBlockType(List<LanguageBlock> languages) {
        int index = languages.size() - 1;

        if (index < 0) {
            return 1;
        }

        // There is no sort here, so this is the type of the block added last, which need not be
        // the rightmost one.
        return languages.get(index).getLanguageType();
    }

    public final int getLanguagesLength(List<LanguageBlock> languages) {
        int length = languages.size();
        int sum = 0;

        if (length == 0) {
            return -1;
        }

        for (int i = 0; i < length; i++) {
            sum += languages.get(i).getBlockLenth();
        }

        return sum;
    }

    /**
     * Marks one character as its own block; the return of 1 lets a caller advance its position by
     * the consumed count.
     */
    public int addCharacterToLanguageBlocks(final int offset, final LanguageBlockContainer languages, final int state) {
        languages.add(new LanguageBlock(offset, 1, state));

        return 1;
    }
}
