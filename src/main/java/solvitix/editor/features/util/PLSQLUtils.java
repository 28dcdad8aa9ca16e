package solvitix.editor.features.util;

import torn.editor.syntax.TokenInfo;
import torn.editor.syntax.TokenWalker;

/**
 * Language specific helper methods
 */
public class PLSQLUtils {
    // block beginning

    /**
     * loop constant
     */
    public static final String LOOP = "loop";
    /**
     * begin constant
     */
    public static final String BEGIN = "begin";
    /**
     * if constant
     */
    public static final String IF = "if";

    /**
     * Checks if the given token has the SQL keyword style
     *
     * @param token   the appropriate token
     * @param keyword the keyword (not compared)
     * @return true if the given token is an SQL keyword, false otherwise
     */
    public static boolean isKeyword(TokenInfo token, String keyword) {
        // Only the token style is compared; the keyword argument is ignored, so any keyword-styled
        // token matches.
        return token.getTokenStyle().equals("SqlCommonKeyword");
    }

    // checks whether the previous non-ignorable token is "end"; the walker position is restored
    public static boolean isPrecededByEnd(TokenWalker walker) {
        // Each step back is counted so that next(walker, count) can restore the walker's original
        // position on every return path.
        int count = 0;
        do {
            if (!walker.previous()) {
                // The walker hit the start of the stream, so there is no preceding token; the
                // steps taken so far are undone.
                next(walker, count);
                return false;
            }
            ++count;
        } while (isIgnorable(walker));

        boolean endFound = walker.getTokenStyle().equals("SqlCommonKeyword") && "end".equalsIgnoreCase(walker.getTokenText());
        next(walker, count);
        return endFound;
    }

    public static boolean isIgnorable(TokenInfo token) {
        // only comments are ignored
        String style = token.getTokenStyle();
        return style.equals("SqlComment");
    }

    // returns the block style named by the next non-ignorable token ("if", "loop", otherwise "begin");
    // the walker position is restored
    public static String getEndStyle(TokenWalker walker) {
        String tokenText;
        int count = 0;
        do {
            // If the stream ends before a non-comment token is found, the end is treated as a
            // plain "begin" block, and the position is still restored.
            if (!walker.next()) {
                previous(walker, count);
                return "begin";
            }
            ++count;
        } while (isIgnorable(walker));
        String result;
        if (walker.getTokenStyle().equals("SqlCommonKeyword")) {
            tokenText = walker.getTokenText();
            if ("if".equalsIgnoreCase(tokenText)) {
                result = "if";
            } else if ("loop".equalsIgnoreCase(tokenText)) {
                result = "loop";
            } else {
                result = "begin";
            }
        } else {
            result = "begin";
        }
        previous(walker, count);
        return result;
    }

    /**
     * Finds the style of the Oracle PL/SQL source begin
     *
     * @param walker the walker to be moved backwards
     * @return the style
     */
    public static String findBeginStyle(TokenWalker walker) {
        return findBeginStyle(walker, null);
    }

    // walks backwards skipping nested blocks closed by "end"; returns null when the opener does not match the expected style
    private static String findBeginStyle(TokenWalker walker, String style) {
        String tokenText, tokenStyle, blockOpener;

        // The walk moves backwards and leaves the walker on the matched opener. Non-keyword tokens
        // are skipped.
        while (walker.previous()) {
            tokenStyle = walker.getTokenStyle();
            if (!tokenStyle.equals("SqlCommonKeyword")) {
                continue;
            }
            tokenText = walker.getTokenText();

            blockOpener = blockOpener(tokenText);
            if (blockOpener != null) {
                // "end if" and "end loop" are closings, not openers. Finding one means the word
                // before it is "end", which is skipped so the nested block can be matched.
                if ((blockOpener.equals(IF) || blockOpener.equals(LOOP)) && isPrecededByEnd(walker)) {
                    while (true) {
                        // The result of previous() is not checked. The loop relies on a keyword,
                        // the "end", existing before this point.
                        walker.previous();
                        if (walker.getTokenStyle().equals("SqlCommonKeyword")) {
                            break;
                        }
                    }
                    // Recursion consumes the nested block back to its opener. A mismatch inside it
                    // aborts the whole search.
                    if (findBeginStyle(walker, blockOpener) == null) {
                        return null;
                    }
                } else {
                    // At top level (style is null) any opener is accepted. Inside nested recursion
                    // the opener must match the style of the "end" being paired.
                    if (style == null || style.equalsIgnoreCase(tokenText)) {
                        return tokenText;
                    } else {
                        break; // FATAL ERROR
                    }
                }
            } else if ("end".equalsIgnoreCase(tokenText)) {
                // A bare "end" is paired by the keyword that follows it ("if", "loop", otherwise
                // "begin"). Its block is skipped recursively before the outer search continues.
                if (findBeginStyle(walker, getEndStyle(walker)) == null) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Finds the style of the beginning of Oracle PL/SQL block
     *
     * @param tokenText the keyword to be analyzed
     * @return the style of block beginning
     */
    public static String blockOpener(String tokenText) {
        if (LOOP.equalsIgnoreCase(tokenText)) {
            return "loop";
        } else if (IF.equalsIgnoreCase(tokenText)) {
            return "if";
        } else return BEGIN.equalsIgnoreCase(tokenText) ? "begin" : null;
    }

    private static void previous(TokenWalker walker, int count) {
        // Undoes count steps of next(). A count of zero or less does nothing.
        while (--count >= 0) {
            //noinspection ResultOfMethodCallIgnored
            walker.previous();
        }
    }

    private static void next(TokenWalker walker, int count) {
        while (--count >= 0) {
            //noinspection ResultOfMethodCallIgnored
            walker.next();
        }
    }

}
