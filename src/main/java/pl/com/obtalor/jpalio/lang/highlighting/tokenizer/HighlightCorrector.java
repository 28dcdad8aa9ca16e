/*
 * Rewrites token types in a tokenized line by looking at adjacent pairs of tokens. Several static
 * methods each carry their own set of type codes. Each method receives the token set, an index and
 * the types at index and index+1. When the type at index and a neighbour's type both fall in that
 * method's set, it overwrites one or both with a single shared type. Callers pass index only up to
 * tokenCount-2, so writes to index+1 stay inside the set, and every read or write at index-1 is
 * guarded by index != 0. The types at index and index+1 arrive as arguments, while index-1 is read
 * afresh, so rewrites made earlier in a caller's loop change what later calls see.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.TokenSet;

/**
 * Adjusts the types of neighbouring tokens after a line has been tokenized.
 */
public class HighlightCorrector {

    /**
     * A 2139 token becomes 2232 unless the token after it is 2239 or 2246. For example, types
     * (2139, 2239) stay as they are, while (2139, 1) becomes (2232, 1); the next token is never
     * written.
     */
    public static void correctHtmlHighlighting(TokenSet<ParagraphContext> paragraphFullContext, int index, int tokenType,
            int nextTokenType) {
        if (tokenType == 2139) {
            if ((nextTokenType != 2239) && (nextTokenType != 2246)) {
                paragraphFullContext.setTokenType(index, 2232);
            }
        }
    }

    /**
     * The type at index picks one of two rules. If the tokens at index and index+1 are both in
     * {12055, 12056, 12060, 12063, 12064}, both become 12042. A rewritten type leaves its group,
     * so in a caller's left-to-right loop three 12055 tokens end as 12042, 12042, 12055.
     */
    public static void correctPalioHighlighting(TokenSet<ParagraphContext> paragraphFullContext, int index, int tokenType,
            int nextTokenType) {
        if ((tokenType == 12055) || (tokenType == 12056) || (tokenType == 12060) || (tokenType == 12064)
                || (tokenType == 12063)) {
            if ((nextTokenType == 12055) || (nextTokenType == 12056) || (nextTokenType == 12060)
                    || (nextTokenType == 12064) || (nextTokenType == 12063)) {
                paragraphFullContext.setTokenType(index, 12042);
                paragraphFullContext.setTokenType(index + 1, 12042);
            }
        } else if ((tokenType == 42160) || (tokenType == 42158) || (tokenType == 42161)) {
            if ((nextTokenType == 42160) || (nextTokenType == 42158) || (nextTokenType == 42161)) {
                paragraphFullContext.setTokenType(index, 42134);
                paragraphFullContext.setTokenType(index + 1, 42134);
            }
            // Reads the current type at index-1, so a neighbour already rewritten to 42134 by an
            // earlier call no longer matches.
            if (index != 0) {
                int prevTokenType = paragraphFullContext.getTokenType(index - 1);
                if ((prevTokenType == 42160) || (prevTokenType == 42158) || (prevTokenType == 42161)) {
                    paragraphFullContext.setTokenType(index - 1, 42134);
                    paragraphFullContext.setTokenType(index, 42134);
                }
            }
        }
    }

    /**
     * A 38183 token takes type 38185 when the next token is 38185. Otherwise, if the previous
     * token is 38120, it takes 38120; only index is ever written.
     */
    public static void correctGroovyHighlighting(TokenSet<ParagraphContext> paragraphFullContext, int index,
            int tokenType, int nextTokenType) {
        if (tokenType == 38183) {
            if (nextTokenType == 38185) {
                paragraphFullContext.setTokenType(index, 38185);
            } else if (index != 0) {
                int prevTokenType = paragraphFullContext.getTokenType(index - 1);
                if (prevTokenType == 38120) {
                    paragraphFullContext.setTokenType(index, 38120);
                }
            }
        }

    }

    /**
     * A 46212 or 46221 token becomes 46223 when the next token is 46223, 46212, 46221 or 46267, or
     * when the previous token is 46223 or 46267. In a caller's loop over indexes 0 to size-2,
     * types (46223, 46212, 46221) become (46223, 46223, 46221), because the last token is never
     * the index and only index is written.
     */
    public static void correctJavaScriptHighlighting(TokenSet<ParagraphContext> paragraphFullContext, int index,
            int tokenType, int nextTokenType) {
        if ((tokenType == 46212) || (tokenType == 46221)) {
            if ((nextTokenType == 46223)
                    || (nextTokenType == 46221)
                    || (nextTokenType == 46212)
                    || (nextTokenType == 46267)) {
                paragraphFullContext.setTokenType(index, 46223);
            }
            if (index != 0) {
                int prevTokenType = paragraphFullContext.getTokenType(index - 1);
                if ((prevTokenType == 46223)
                        || (prevTokenType == 46267)) {
                    paragraphFullContext.setTokenType(index, 46223);
                }
            }
        }
    }

    /**
     * If the tokens at index and index+1 both belong to {62407, 62440, 62503, 62520, 62529}, both
     * become 62533; the next token may also be 62532 or 62534. Only when that test fails is the
     * pair with the previous token tried.
     */
    public static void correctSqlHighlighting(TokenSet<ParagraphContext> paragraphFullContext, int index, int tokenType,
            int nextTokenType) {
        if ((tokenType == 62407) || (tokenType == 62440)
                || (tokenType == 62503) || (tokenType == 62520)
                || (tokenType == 62529)) {
            if ((nextTokenType == 62407)
                    || (nextTokenType == 62440)
                    || (nextTokenType == 62503)
                    || (nextTokenType == 62520)
                    || (nextTokenType == 62529)
                    || (nextTokenType == 62534) || (nextTokenType == 62532)) {
                paragraphFullContext.setTokenType(index, 62533);
                paragraphFullContext.setTokenType(index + 1, 62533);
            } else if (index != 0) {
                int prevTokenType = paragraphFullContext.getTokenType(index - 1);
                if ((prevTokenType == 62407)
                        || (prevTokenType == 62440)
                        || (prevTokenType == 62503)
                        || (prevTokenType == 62520)
                        || (prevTokenType == 62529)
                        || (prevTokenType == 62534)
                        || (prevTokenType == 62532)) {
                    paragraphFullContext.setTokenType(index, 62533);
                    paragraphFullContext.setTokenType(index - 1, 62533);
                }
            }
        }
    }

    /**
     * Follows the same shape as the SQL rule but writes 76256. A token in the group is merged with
     * a matching next token, or failing that with a matching previous one.
     */
    public static void correctCssHighlighting(TokenSet<ParagraphContext> paragraphFullContext, int index, int tokenType,
            int nextTokenType) {
        if ((tokenType == 76253) || (tokenType == 76260)
                || (tokenType == 78254) || (tokenType == 78369)
                || (tokenType == 78535)) {
            if ((nextTokenType == 76253) || (nextTokenType == 76260)
                    || (nextTokenType == 78254)
                    || (nextTokenType == 78369)
                    || (nextTokenType == 78544)) {
                paragraphFullContext.setTokenType(index, 76256);
                paragraphFullContext.setTokenType(index + 1, 76256);
            } else if (index != 0) {
                int prevTokenType = paragraphFullContext.getTokenType(index - 1);
                if ((prevTokenType == 76253)
                        || (prevTokenType == 76260)
                        || (prevTokenType == 78254)
                        || (prevTokenType == 78369)
                        || (prevTokenType == 78544)) {
                    paragraphFullContext.setTokenType(index, 76256);
                    paragraphFullContext.setTokenType(index - 1, 76256);
                }
            }
        } else if (tokenType == 78546) {
            if ((nextTokenType == 76253) || (nextTokenType == 76260)
                    || (nextTokenType == 78254)
                    || (nextTokenType == 78544)) {
                paragraphFullContext.setTokenType(index, 76256);
                paragraphFullContext.setTokenType(index + 1, 76256);
            } else if (index != 0) {
                int prevTokenType = paragraphFullContext.getTokenType(index - 1);
                if ((prevTokenType == 76253)
                        || (prevTokenType == 76260)
                        || (prevTokenType == 78254)
                        || (prevTokenType == 78369)
                        || (prevTokenType == 78544)) {
                    paragraphFullContext.setTokenType(index, 76256);
                    paragraphFullContext.setTokenType(index - 1, 76256);
                }
            }
        }
    }

    /**
     * Takes the same arguments as the other correctors and leaves the token set unchanged.
     */
    public static void correctPropertiesHighlighting(TokenSet<ParagraphContext> paragraphFullContext, int index,
            int tokenType, int nextTokenType) {
    }

    /**
     * Applies the Groovy rule with the 40184/40186/40126 codes. For example, (40126, 40184, 0)
     * becomes (40126, 40126, 0), while (1, 40184, 40186) becomes (1, 40186, 40186).
     */
    public static void correctJavaHighlighting(TokenSet<ParagraphContext> paragraphFullContext, int index, int tokenType,
            int nextTokenType) {
        if (tokenType == 40184) {
            if (nextTokenType == 40186) {
                paragraphFullContext.setTokenType(index, 40186);
            } else if (index != 0) {
                int prevTokenType = paragraphFullContext.getTokenType(index - 1);
                if (prevTokenType == 40126) {
                    paragraphFullContext.setTokenType(index, 40126);
                }
            }
        }
    }

}
