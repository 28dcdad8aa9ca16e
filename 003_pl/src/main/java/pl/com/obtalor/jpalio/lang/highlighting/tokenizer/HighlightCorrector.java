/*
 * Rewrites token types in a TokenSet after tokenizing, using one static method per language that
 * the caller picks. Each method gets the token's index, its type and the next token's type. Some
 * methods also read the previous token's type straight from the set. All changes go through
 * setTokenType. The rules are fixed groups of numeric types: when two members of a group sit side
 * by side, both get one shared type. The class keeps no state of its own.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.TokenSet;

/**
 * Highlight token corrector. Do not change contexts.
 */
public class HighlightCorrector {

    /**
     * Correct html token.
     */
    public static void correctHtmlHighlighting(TokenSet<ParagraphContext> ps,
            int tindex, int tokenType, int nextToken) {
        // Type 2159 becomes 2156 unless the next token is 2297 or 2035, and no neighbour is
        // changed.
        if (tokenType == 2159 && nextToken != 2297 && nextToken != 2035) {
            ps.setTokenType(tindex, 2156);
        }
    }

    /**
     * Correct palio token.
     */
    public static void correctPalioHighlighting(TokenSet<ParagraphContext> ps,
            int tindex, int tokenType, int nextToken) {
        // Two adjacent tokens from 42182, 42183 and 42184 both become 42134. The next and previous
        // checks both run, so seen from the middle of a run of three such tokens, all three are
        // retyped.
        if (tokenType == 42184 || tokenType == 42182 || tokenType == 42183) {
            if (nextToken == 42184
                    || nextToken == 42182
                    || nextToken == 42183) {
                ps.setTokenType(tindex, 42134);
                ps.setTokenType(tindex + 1, 42134);
            }
            // Index 0 has no previous token, so the backward check is skipped there.
            if (tindex != 0) {
                // The previous type is read from the set at call time, so it reflects any rewrite
                // already made at tindex - 1. Once that token is 42134, it no longer counts as a
                // group member.
                int prevToken = ps.getTokenType(tindex - 1);
                if (prevToken == 42184
                        || prevToken == 42182
                        || prevToken == 42183) {
                    ps.setTokenType(tindex - 1, 42134);
                    ps.setTokenType(tindex, 42134);
                }
            }
        } else if (tokenType == 12096 || tokenType == 12097 || tokenType == 12095) {
            // Types 12095 to 12097 pair with each other or with a following 12092 or 12094, and
            // both tokens become 12042. Only the next token is checked here.
            if (nextToken == 12096 || nextToken == 12097 || nextToken == 12095
                    || nextToken == 12092 || nextToken == 12094) {
                ps.setTokenType(tindex, 12042);
                ps.setTokenType(tindex + 1, 12042);
            }
        } else if (tokenType == 12094) {
            // 12094 and 12092 pair only with a following 12095, 12096 or 12097, so 12092 followed
            // by 12094 is left as it is.
            if (nextToken == 12096
                    || nextToken == 12097
                    || nextToken == 12095) {
                ps.setTokenType(tindex, 12042);
                ps.setTokenType(tindex + 1, 12042);
            }
        } else if (tokenType == 12092) {
            if (nextToken == 12096
                    || nextToken == 12097
                    || nextToken == 12095) {
                ps.setTokenType(tindex, 12042);
                ps.setTokenType(tindex + 1, 12042);
            }
        }
    }

    /**
     * Correct groovy token.
     */
    public static void correctGroovyHighlighting(TokenSet<ParagraphContext> ps,
            int tindex, int tokenType, int nextToken) {
        // Example: types [38120, 38177, 5] at index 1 give next 5 and previous 38120, so index 1
        // becomes 38120. Only the current token ever changes.
        if (tokenType == 38177) {
            if (nextToken == 38233 || nextToken == 38177) {
                ps.setTokenType(tindex, 38233);
            } else if (tindex != 0) {
                int prevToken = ps.getTokenType(tindex - 1);
                if (prevToken == 38120 || prevToken == 38233
                        || prevToken == 38177) {
                    ps.setTokenType(tindex, 38120);
                }
            }
        }
    }

    /**
     * Correct javascript token.
     */
    public static void correctJavaScriptHighlighting(TokenSet<ParagraphContext> ps,
            int tindex, int tokenType, int nextToken) {
        // A following 48275, 48274, 48216 or 48222, or a preceding 48275 or 48274, sets this token
        // to 48275. Both checks write the same value, and the neighbours keep their types.
        if (tokenType == 48216
                || tokenType == 48222) {
            if (nextToken == 48275
                    || nextToken == 48222
                    || nextToken == 48216
                    || nextToken == 48274) {
                ps.setTokenType(tindex, 48275);
            }
            if (tindex != 0) {
                int prevToken = ps.getTokenType(tindex - 1);
                if (prevToken == 48275 || prevToken == 48274) {
                    ps.setTokenType(tindex, 48275);
                }
            }
        }
    }

    /**
     * Correct sql token.
     */
    public static void correctSqlHighlighting(TokenSet<ParagraphContext> ps,
            int tindex, int tokenType, int nextToken) {
        if (tokenType == 64302
                || tokenType == 64318
                || tokenType == 64527
                || tokenType == 64444
                || tokenType == 64449) {
            // The next token may be one of the five group types or 64585 or 64237; if so, this
            // token and the next become 64233. Only when that fails is the previous token tested
            // against the same seven types.
            if (nextToken == 64302
                    || nextToken == 64318
                    || nextToken == 64527
                    || nextToken == 64444
                    || nextToken == 64449
                    || nextToken == 64585
                    || nextToken == 64237) {
                ps.setTokenType(tindex, 64233);
                ps.setTokenType(tindex + 1, 64233);
            } else if (tindex != 0) {
                int prevToken = ps.getTokenType(tindex - 1);
                if (prevToken == 64302
                        || prevToken == 64318
                        || prevToken == 64527
                        || prevToken == 64444
                        || prevToken == 64449
                        || prevToken == 64585
                        || prevToken == 64237) {
                    ps.setTokenType(tindex, 64233);
                    ps.setTokenType(tindex - 1, 64233);
                }
            }
        }
    }

    /**
     * Correct Css token.
     */
    public static void correctCssHighlighting(TokenSet<ParagraphContext> ps,
            int tindex, int tokenType, int nextToken) {

        if (tokenType == 78268
                || tokenType == 78271
                || tokenType == 80326
                || tokenType == 80386
                || tokenType == 80392) {
            // The next token is checked first, and the previous token only if the next does not
            // match. A match turns both tokens into 78283.
            if (nextToken == 78268
                    || nextToken == 78271
                    || nextToken == 80326
                    || nextToken == 80386
                    || nextToken == 80472) {
                ps.setTokenType(tindex, 78283);
                ps.setTokenType(tindex + 1, 78283);
            } else if (tindex != 0) {
                int prevToken = ps.getTokenType(tindex - 1);
                if (prevToken == 78268
                        || prevToken == 78271
                        || prevToken == 80326
                        || prevToken == 80386
                        || prevToken == 80472) {
                    ps.setTokenType(tindex, 78283);
                    ps.setTokenType(tindex - 1, 78283);
                }
            }
        }
        // 80349 is not in the first group, so at most one of the two rules applies per call. Here
        // a listed next token retypes this token and the next. Otherwise the previous token
        // decides.
        if (tokenType == 80349) {
            if (nextToken != 78268
                    && nextToken != 78271
                    && nextToken != 80326
                    && nextToken != 80472) {
                if (tindex != 0) {
                    int prevToken = ps.getTokenType(tindex - 1);

                    if (prevToken == 78268
                            || prevToken == 78271
                            || prevToken == 80326
                            || prevToken == 80386
                            || prevToken == 80472) {
                        ps.setTokenType(tindex, 78283);
                        ps.setTokenType(tindex - 1, 78283);
                    }
                }
            } else {
                ps.setTokenType(tindex, 78283);
                ps.setTokenType(tindex + 1, 78283);
            }
        }
    }

    /**
     * Correct Properties token.
     */
    public static void correctPropertiesHighlighting(TokenSet<ParagraphContext> ps,
            int tindex, int tokenType, int nextToken) {
    }

    /**
     * Correct Java token.
     */
    public static void correctJavaHighlighting(TokenSet<ParagraphContext> ps,
            int tindex, int tokenType, int nextToken) {
        // 40181 becomes 40234 when followed by 40234, or otherwise 40126 when preceded by 40126.
        if (tokenType == 40181) {
            if (nextToken == 40234) {
                ps.setTokenType(tindex, 40234);
            } else if (tindex != 0) {
                int prevToken = ps.getTokenType(tindex - 1);
                if (prevToken == 40126) {
                    ps.setTokenType(tindex, 40126);
                }
            }
        }
    }
}
