/*
 * Recognizes a token stream of Groovy source and builds an ANTLR CommonTree that keeps almost
 * every token as a flat leaf, while comments and quoted strings are wrapped in imaginary nodes.
 * allRules calls groovyBlockContent repeatedly until EOF. groovyBlockContent picks an alternative
 * from one lookahead token and recurses into itself for bracket, brace and parenthesis groups;
 * pairing is checked while parsing, but the group is spliced flat into the parent's child list.
 * matchDoubleString and matchSingleString drop their quote tokens and gather the content under
 * DOUBLE_QUOTE_STRING_NODE or SINGLE_QUOTE_STRING_NODE, and matchGroovyComments wraps each comment
 * token the same way. All rules share the adaptor field and the inherited RecognizerSharedState,
 * whose follow stack is pushed before and popped after each subrule call. Each rule catches,
 * reports and recovers from its own syntax errors, leaving an error node in the tree instead of
 * throwing to the caller.
 */
package pl.com.obtalor.jpalio.grammar;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.RewriteRuleSubtreeStream;
import org.antlr.runtime.tree.RewriteRuleTokenStream;
import org.antlr.runtime.tree.TreeAdaptor;

public class GroovyParserForAST extends Parser {
    /**
     * Indexed by token type, so each name sits at the position of its constant below; for example
     * index 15 is "DOLLAR", matching DOLLAR = 15. The first four slots are the runtime's reserved
     * types. getTokenNames hands this array to the inherited error reporting, which uses it to
     * print the expected and found tokens.
     */
    public static final String[] tokenNames = new String[]{
            "<invalid>",
            "<EOR>",
            "<DOWN>",
            "<UP>",
            "DOUBLE_QUOTE_STRING_NODE",
            "SINGLE_QUOTE_STRING_NODE",
            "GROOVY_MULTILINE_COMMENT_NODE",
            "GROOVY_SINGLE_LINE_COMMENT_NODE",
            "GROOVY_MULTILINE_COMMENT",
            "GROOVY_SINGLE_LINE_COMMENT",
            "POSITIVE_DIGIT",
            "DIGIT",
            "LETTER",
            "POLISH_LETTER",
            "SYMBOL",
            "DOLLAR",
            "LPAREN",
            "DOLLAR_LPAREN",
            "RPAREN",
            "LBRACE",
            "RBRACE",
            "LBRACKET",
            "RBRACKET",
            "DOUBLE_QUOTE",
            "ESC_DOUBLE_QUOTE",
            "ESC_NEW_LINE",
            "REGULAR_EXPRESSION_CHARACTER_D",
            "REGULAR_EXPRESSION_CHARACTER_DOT",
            "SINGLE_QUOTE",
            "ESC_SINGLE_QUOTE",
            "LT_PERCENT",
            "PERCENT_GT",
            "LT",
            "GT",
            "SEMI",
            "COMMA",
            "DOT",
            "EQ",
            "BANG",
            "TILDE",
            "QUES",
            "COLON",
            "PLUS",
            "SUB",
            "STAR",
            "SLASH",
            "AMP",
            "BAR",
            "CARET",
            "PERCENT",
            "MONKEYS_AT",
            "UNDERSCORE",
            "DOLLAR_DOLLAR",
            "DOLLAR_HASH",
            "HASH",
            "SPACE",
            "TAB",
            "ESCAPE",
            "NEWLINE"
    };
    /**
     * Same value as Token.EOF; allRules matches it so a parse succeeds only when the whole stream
     * has been consumed.
     */
    public static final int EOF = -1;
    /**
     * The numbering is relied on, not just named: lookahead tests use ranges such as DIGIT..SYMBOL
     * (11 to 14, covering DIGIT, LETTER, POLISH_LETTER and SYMBOL) and LT..DOLLAR_DOLLAR (32 to
     * 52). Renumbering a type, or inserting one inside a range, silently changes which tokens each
     * rule accepts, and tokenNames must stay aligned with these values.
     */
    public static final int DOLLAR = 15;
    public static final int SINGLE_QUOTE_STRING_NODE = 5;
    public static final int GROOVY_SINGLE_LINE_COMMENT = 9;
    /**
     * LT through DOLLAR_DOLLAR are 21 consecutive types that are all accepted as plain tokens.
     * LT_PERCENT (30), PERCENT_GT (31) and DOLLAR_HASH (53) sit just outside that range, so no
     * alternative here accepts them.
     */
    public static final int LT = 32;
    public static final int STAR = 44;
    public static final int DOUBLE_QUOTE = 23;
    public static final int LETTER = 12;
    public static final int AMP = 46;
    public static final int LBRACE = 19;
    public static final int SUB = 43;
    public static final int SPACE = 55;
    public static final int ESC_DOUBLE_QUOTE = 24;
    public static final int LPAREN = 16;
    public static final int LBRACKET = 21;
    public static final int SINGLE_QUOTE = 28;
    public static final int RPAREN = 18;
    public static final int ESC_SINGLE_QUOTE = 29;
    public static final int SLASH = 45;
    public static final int ESCAPE = 57;
    /**
     * POSITIVE_DIGIT (10) sits just below the DIGIT..SYMBOL range, so none of the rules in this
     * class match a token of this type.
     */
    public static final int POSITIVE_DIGIT = 10;
    public static final int COMMA = 35;
    public static final int CARET = 48;
    public static final int TILDE = 39;
    public static final int MONKEYS_AT = 50;
    public static final int PLUS = 42;
    public static final int DIGIT = 11;
    public static final int RBRACKET = 22;
    public static final int EQ = 37;
    public static final int DOT = 36;
    /**
     * Types 4 to 7 are never read from the input. The rewrites in matchDoubleString,
     * matchSingleString and matchGroovyComments create nodes of these types to root the tokens
     * they wrap.
     */
    public static final int DOUBLE_QUOTE_STRING_NODE = 4;
    public static final int QUES = 40;
    public static final int ESC_NEW_LINE = 25;
    public static final int PERCENT = 49;
    public static final int RBRACE = 20;
    public static final int SYMBOL = 14;
    public static final int REGULAR_EXPRESSION_CHARACTER_DOT = 27;
    public static final int PERCENT_GT = 31;
    public static final int DOLLAR_HASH = 53;
    public static final int GROOVY_SINGLE_LINE_COMMENT_NODE = 7;
    public static final int HASH = 54;
    public static final int TAB = 56;
    public static final int UNDERSCORE = 51;
    public static final int BANG = 38;
    public static final int GROOVY_MULTILINE_COMMENT_NODE = 6;
    public static final int SEMI = 34;
    public static final int REGULAR_EXPRESSION_CHARACTER_D = 26;
    public static final int LT_PERCENT = 30;
    public static final int COLON = 41;
    public static final int NEWLINE = 58;
    public static final int DOLLAR_DOLLAR = 52;
    public static final int GT = 33;
    public static final int GROOVY_MULTILINE_COMMENT = 8;
    public static final int POLISH_LETTER = 13;
    public static final int DOLLAR_LPAREN = 17;
    public static final int BAR = 47;


    /**
     * Starts with fresh shared state, so the follow stack, the syntax error count and the recovery
     * flag all begin empty.
     */
    public GroovyParserForAST(TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    /**
     * Passing an existing state lets several recognizers share one follow stack and error count.
     * The tree adaptor is still the default CommonTreeAdaptor until setTreeAdaptor is called.
     */
    public GroovyParserForAST(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }

    /**
     * Builds every node the rules produce. Each rule casts the adaptor's results to CommonTree, so
     * a replacement adaptor must create CommonTree instances or subclasses, or parsing fails with
     * a ClassCastException.
     */
    protected TreeAdaptor adaptor = new CommonTreeAdaptor();

    /**
     * Call this before invoking a rule. The field is read on every node creation, so swapping it
     * partway through a parse would mix node kinds in one tree.
     */
    public void setTreeAdaptor(TreeAdaptor adaptor) {
        this.adaptor = adaptor;
    }

    public TreeAdaptor getTreeAdaptor() {
        return adaptor;
    }

    /**
     * Overrides the inherited accessor so that error messages print names from tokenNames instead
     * of bare type numbers.
     */
    public String[] getTokenNames() {
        return tokenNames;
    }

    /**
     * Returns a fixed string naming the grammar source; no code in this class reads it.
     */
    public String getGrammarFileName() {
        return "/home/developer/IdeaProjects/solvitix-core/src/pl/com/obtalor/jpalio/grammar/GroovyParserForAST.g";
    }


    public void initParser() {

    }


    /**
     * Result holder for allRules: the start and stop tokens come from ParserRuleReturnScope, and
     * tree holds the built subtree. Every rule has a holder of this same shape, and callers read
     * the result through getTree, which is typed Object and needs a cast to CommonTree.
     */
    public static class allRules_return extends ParserRuleReturnScope {
        /**
         * Set exactly once per call, either from rulePostProcessing on success or from errorNode
         * on failure.
         */
        CommonTree tree;

        public Object getTree() {
            return tree;
        }
    }


    // $ANTLR start "allRules"
    // allRules : ( groovyBlockContent )* EOF ;
    public final allRules_return allRules() throws RecognitionException {
        // Entry rule. It builds a nil list root, adds one subtree per groovyBlockContent, and adds
        // the EOF token as the last child. For the tokens LETTER, PLUS, DIGIT the result is a nil
        // root with four children, the last being EOF. For an empty stream EOF is the only child,
        // and rulePostProcessing collapses a one-child nil root into that child, so getTree
        // returns the EOF node itself.
        allRules_return retval = new allRules_return();
        // LT(1) is peeked, not consumed, so start is the first token of this rule even if the rule
        // later fails.
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token EOF2 = null;
        groovyBlockContent_return groovyBlockContent1 = null;


        CommonTree EOF2_tree = null;

        try {
            {
                // A nil node acts as a list head. Children added to it, including the nil lists
                // returned by subrules, are flattened into one sibling list.
                root_0 = (CommonTree) adaptor.nil();

                loop1:
                while (true) {
                    // The default of 2 means "leave the loop"; only a token that can begin
                    // groovyBlockContent switches it to 1.
                    int alt1 = 2;
                    int LA1_0 = input.LA(1);

                    // This set is exactly the set of types that groovyBlockContent's switch
                    // accepts. Closing RBRACKET, RBRACE and RPAREN are not in it, so a stray
                    // closer at top level ends the loop and then fails the EOF match below. Types
                    // that start no alternative, such as DOLLAR or NEWLINE, end the loop the same
                    // way.
                    if (((LA1_0 >= GROOVY_MULTILINE_COMMENT && LA1_0 <= GROOVY_SINGLE_LINE_COMMENT) || (LA1_0 >= DIGIT && LA1_0 <= SYMBOL) || LA1_0 == LPAREN || LA1_0 == LBRACE || LA1_0 == LBRACKET || LA1_0 == DOUBLE_QUOTE || LA1_0 == SINGLE_QUOTE || (LA1_0 >= LT && LA1_0 <= DOLLAR_DOLLAR) || LA1_0 == HASH)) {
                        alt1 = 1;
                    }


                    switch (alt1) {
                        case 1:
                        {
                            // pushFollow records what may follow this call, so recovery inside
                            // groovyBlockContent can resynchronise on a token that lets this loop
                            // continue. The state._fsp-- after the call pops that entry, and every
                            // push must stay paired with a pop or later recovery reads stale sets.
                            pushFollow(FOLLOW_groovyBlockContent_in_allRules71);
                            groovyBlockContent1 = groovyBlockContent();

                            // The callee catches its own RecognitionException, so one never
                            // escapes it and this pop is not skipped on a syntax error.
                            state._fsp--;

                            // For groups, groovyBlockContent returns a nil list, so adding it
                            // splices the bracket tokens and their contents in as siblings rather
                            // than nesting them.
                            adaptor.addChild(root_0, groovyBlockContent1.getTree());

                        }
                        break;

                        default:
                            break loop1;
                    }
                }

                // match consumes EOF. If another token is next, it first tries the runtime's
                // single-token deletion or insertion recovery, and throws only when neither
                // applies.
                EOF2 = (Token) match(input, EOF, FOLLOW_EOF_in_allRules74);
                // EOF is kept in the tree as the final leaf, so a walker of the top-level children
                // meets it last.
                EOF2_tree = (CommonTree) adaptor.create(EOF2);
                adaptor.addChild(root_0, EOF2_tree);


            }

            // LT(-1) is the last token consumed. Together with start it gives the token index span
            // that setTokenBoundaries stores on the tree.
            retval.stop = input.LT(-1);

            // rulePostProcessing turns a childless nil list into null and a one-child nil list
            // into that child; otherwise it returns the list unchanged.
            retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (RecognitionException re) {
            // reportError counts and prints the error unless the parser is already recovering.
            // recover then consumes tokens until it reaches one in the current follow sets. The
            // tree becomes an error node spanning the skipped tokens, so the caller always gets a
            // result object back.
            reportError(re);
            recover(input, re);
            retval.tree = (CommonTree) adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }
    // $ANTLR end "allRules"

    public static class groovyBlockContent_return extends ParserRuleReturnScope {
        /**
         * Like the other holders: for groups this is a nil list that is spliced into the parent,
         * and for the other alternatives it is a single leaf or subtree.
         */
        CommonTree tree;

        public Object getTree() {
            return tree;
        }
    }


    // $ANTLR start "groovyBlockContent"
    // groovyBlockContent : ( matchGroovyComments | LBRACKET ( groovyBlockContent )* RBRACKET | LBRACE ( groovyBlockContent )* RBRACE | LPAREN ( groovyBlockContent )* RPAREN | matchDoubleString | matchSingleString | matchGroovySafeToken );
    public final groovyBlockContent_return groovyBlockContent() throws RecognitionException {
        // Chooses one of seven alternatives from a single lookahead token and returns a nil list
        // for each. Groups are parsed recursively, so nesting depth is limited only by the Java
        // stack. For the tokens LPAREN LBRACKET LETTER RBRACKET RPAREN the calls nest three deep,
        // and the returned list holds those five tokens as flat siblings: pairing is enforced
        // while parsing but is not recorded as tree structure.
        groovyBlockContent_return retval = new groovyBlockContent_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token LBRACKET4 = null;
        Token RBRACKET6 = null;
        Token LBRACE7 = null;
        Token RBRACE9 = null;
        Token LPAREN10 = null;
        Token RPAREN12 = null;
        matchGroovyComments_return matchGroovyComments3 = null;

        groovyBlockContent_return groovyBlockContent5 = null;

        groovyBlockContent_return groovyBlockContent8 = null;

        groovyBlockContent_return groovyBlockContent11 = null;

        matchDoubleString_return matchDoubleString13 = null;

        matchSingleString_return matchSingleString14 = null;

        matchGroovySafeToken_return matchGroovySafeToken15 = null;


        CommonTree LBRACKET4_tree = null;
        CommonTree RBRACKET6_tree = null;
        CommonTree LBRACE7_tree = null;
        CommonTree RBRACE9_tree = null;
        CommonTree LPAREN10_tree = null;
        CommonTree RPAREN12_tree = null;

        try {
            int alt5 = 7;
            // Each alternative begins with a distinct token type, so one lookahead token decides.
            // Either comment type selects alternative 1, and any of the 26 plain types selects 7.
            switch (input.LA(1)) {
                case GROOVY_MULTILINE_COMMENT:
                case GROOVY_SINGLE_LINE_COMMENT: {
                    alt5 = 1;
                }
                break;
                case LBRACKET: {
                    alt5 = 2;
                }
                break;
                case LBRACE: {
                    alt5 = 3;
                }
                break;
                case LPAREN: {
                    alt5 = 4;
                }
                break;
                case DOUBLE_QUOTE: {
                    alt5 = 5;
                }
                break;
                case SINGLE_QUOTE: {
                    alt5 = 6;
                }
                break;
                case DIGIT:
                case LETTER:
                case POLISH_LETTER:
                case SYMBOL:
                case LT:
                case GT:
                case SEMI:
                case COMMA:
                case DOT:
                case EQ:
                case BANG:
                case TILDE:
                case QUES:
                case COLON:
                case PLUS:
                case SUB:
                case STAR:
                case SLASH:
                case AMP:
                case BAR:
                case CARET:
                case PERCENT:
                case MONKEYS_AT:
                case UNDERSCORE:
                case DOLLAR_DOLLAR:
                case HASH: {
                    alt5 = 7;
                }
                break;
                default:
                    // Any other type, including the three closers, DOLLAR and NEWLINE, leads here.
                    // The loops that call this rule test the same set first, so this branch is
                    // reached only when the rule is invoked directly on an unexpected token; the
                    // catch below then reports it and consumes input.
                    NoViableAltException nvae =
                            new NoViableAltException("", 5, 0, input);

                    throw nvae;

            }

            switch (alt5) {
                case 1:
                {
                    // Each alternative starts its own nil list, so the result is either that list
                    // or, after rulePostProcessing, its only child.
                    root_0 = (CommonTree) adaptor.nil();


                    pushFollow(FOLLOW_matchGroovyComments_in_groovyBlockContent97);
                    matchGroovyComments3 = matchGroovyComments();

                    state._fsp--;

                    adaptor.addChild(root_0, matchGroovyComments3.getTree());

                }
                break;
                case 2:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    // The opening bracket stays in the tree as a leaf, unlike string quotes, which
                    // the string rules drop.
                    LBRACKET4 = (Token) match(input, LBRACKET, FOLLOW_LBRACKET_in_groovyBlockContent107);
                    LBRACKET4_tree = (CommonTree) adaptor.create(LBRACKET4);
                    adaptor.addChild(root_0, LBRACKET4_tree);

                    loop2:
                    while (true) {
                        int alt2 = 2;
                        int LA2_0 = input.LA(1);

                        // Same start set as in allRules. The loop ends at the first token that
                        // cannot begin content, which for well-formed input is the matching
                        // RBRACKET.
                        if (((LA2_0 >= GROOVY_MULTILINE_COMMENT && LA2_0 <= GROOVY_SINGLE_LINE_COMMENT) || (LA2_0 >= DIGIT && LA2_0 <= SYMBOL) || LA2_0 == LPAREN || LA2_0 == LBRACE || LA2_0 == LBRACKET || LA2_0 == DOUBLE_QUOTE || LA2_0 == SINGLE_QUOTE || (LA2_0 >= LT && LA2_0 <= DOLLAR_DOLLAR) || LA2_0 == HASH)) {
                            alt2 = 1;
                        }


                        switch (alt2) {
                            case 1:
                            {
                                pushFollow(FOLLOW_groovyBlockContent_in_groovyBlockContent109);
                                groovyBlockContent5 = groovyBlockContent();

                                state._fsp--;

                                adaptor.addChild(root_0, groovyBlockContent5.getTree());

                            }
                            break;

                            default:
                                break loop2;
                        }
                    }

                    // If the loop stopped at a different closer, for example RBRACE after
                    // LBRACKET, this match fails and recovery begins. That is how mismatched pairs
                    // are detected.
                    RBRACKET6 = (Token) match(input, RBRACKET, FOLLOW_RBRACKET_in_groovyBlockContent112);
                    RBRACKET6_tree = (CommonTree) adaptor.create(RBRACKET6);
                    adaptor.addChild(root_0, RBRACKET6_tree);


                }
                break;
                case 3:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    // Same shape as the bracket alternative, with RBRACE as the only accepted
                    // terminator.
                    LBRACE7 = (Token) match(input, LBRACE, FOLLOW_LBRACE_in_groovyBlockContent122);
                    LBRACE7_tree = (CommonTree) adaptor.create(LBRACE7);
                    adaptor.addChild(root_0, LBRACE7_tree);

                    loop3:
                    while (true) {
                        int alt3 = 2;
                        int LA3_0 = input.LA(1);

                        if (((LA3_0 >= GROOVY_MULTILINE_COMMENT && LA3_0 <= GROOVY_SINGLE_LINE_COMMENT) || (LA3_0 >= DIGIT && LA3_0 <= SYMBOL) || LA3_0 == LPAREN || LA3_0 == LBRACE || LA3_0 == LBRACKET || LA3_0 == DOUBLE_QUOTE || LA3_0 == SINGLE_QUOTE || (LA3_0 >= LT && LA3_0 <= DOLLAR_DOLLAR) || LA3_0 == HASH)) {
                            alt3 = 1;
                        }


                        switch (alt3) {
                            case 1:
                            {
                                pushFollow(FOLLOW_groovyBlockContent_in_groovyBlockContent124);
                                groovyBlockContent8 = groovyBlockContent();

                                state._fsp--;

                                adaptor.addChild(root_0, groovyBlockContent8.getTree());

                            }
                            break;

                            default:
                                break loop3;
                        }
                    }

                    // Only RBRACE closes this group; an RPAREN or RBRACKET here fails the match.
                    RBRACE9 = (Token) match(input, RBRACE, FOLLOW_RBRACE_in_groovyBlockContent127);
                    RBRACE9_tree = (CommonTree) adaptor.create(RBRACE9);
                    adaptor.addChild(root_0, RBRACE9_tree);


                }
                break;
                case 4:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    // Parenthesis group, handled like the other two; the parentheses themselves
                    // become leaves around the content.
                    LPAREN10 = (Token) match(input, LPAREN, FOLLOW_LPAREN_in_groovyBlockContent137);
                    LPAREN10_tree = (CommonTree) adaptor.create(LPAREN10);
                    adaptor.addChild(root_0, LPAREN10_tree);

                    loop4:
                    while (true) {
                        int alt4 = 2;
                        int LA4_0 = input.LA(1);

                        if (((LA4_0 >= GROOVY_MULTILINE_COMMENT && LA4_0 <= GROOVY_SINGLE_LINE_COMMENT) || (LA4_0 >= DIGIT && LA4_0 <= SYMBOL) || LA4_0 == LPAREN || LA4_0 == LBRACE || LA4_0 == LBRACKET || LA4_0 == DOUBLE_QUOTE || LA4_0 == SINGLE_QUOTE || (LA4_0 >= LT && LA4_0 <= DOLLAR_DOLLAR) || LA4_0 == HASH)) {
                            alt4 = 1;
                        }


                        switch (alt4) {
                            case 1:
                            {
                                pushFollow(FOLLOW_groovyBlockContent_in_groovyBlockContent139);
                                groovyBlockContent11 = groovyBlockContent();

                                state._fsp--;

                                adaptor.addChild(root_0, groovyBlockContent11.getTree());

                            }
                            break;

                            default:
                                break loop4;
                        }
                    }

                    // Only RPAREN closes this group, so a sequence such as LPAREN LBRACE RPAREN
                    // fails inside the inner brace group first.
                    RPAREN12 = (Token) match(input, RPAREN, FOLLOW_RPAREN_in_groovyBlockContent142);
                    RPAREN12_tree = (CommonTree) adaptor.create(RPAREN12);
                    adaptor.addChild(root_0, RPAREN12_tree);


                }
                break;
                case 5:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    // Quoted strings have their own rules because their content set differs:
                    // brackets lose their grouping role and the other quote character is an
                    // ordinary token there.
                    pushFollow(FOLLOW_matchDoubleString_in_groovyBlockContent152);
                    matchDoubleString13 = matchDoubleString();

                    state._fsp--;

                    adaptor.addChild(root_0, matchDoubleString13.getTree());

                }
                break;
                case 6:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    // The single-quoted counterpart of alternative 5, with the same splicing of
                    // its one string node into the list.
                    pushFollow(FOLLOW_matchSingleString_in_groovyBlockContent162);
                    matchSingleString14 = matchSingleString();

                    state._fsp--;

                    adaptor.addChild(root_0, matchSingleString14.getTree());

                }
                break;
                case 7:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    // A plain token becomes a single leaf; matchGroovySafeToken's one-child nil
                    // list has already collapsed to that leaf.
                    pushFollow(FOLLOW_matchGroovySafeToken_in_groovyBlockContent172);
                    matchGroovySafeToken15 = matchGroovySafeToken();

                    state._fsp--;

                    adaptor.addChild(root_0, matchGroovySafeToken15.getTree());

                }
                break;

            }
            // The boundaries cover the whole alternative, for example from LBRACKET through
            // RBRACKET for a group.
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = (CommonTree) adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }
    // $ANTLR end "groovyBlockContent"

    public static class matchGroovyComments_return extends ParserRuleReturnScope {
        /**
         * Holds the one comment subtree built by the rewrite, or an error node.
         */
        CommonTree tree;

        public Object getTree() {
            return tree;
        }
    }


    // $ANTLR start "matchGroovyComments"
    // matchGroovyComments : ( GROOVY_MULTILINE_COMMENT -> ^( GROOVY_MULTILINE_COMMENT_NODE GROOVY_MULTILINE_COMMENT ) | GROOVY_SINGLE_LINE_COMMENT -> ^( GROOVY_SINGLE_LINE_COMMENT_NODE GROOVY_SINGLE_LINE_COMMENT ) );
    public final matchGroovyComments_return matchGroovyComments() throws RecognitionException {
        // Wraps a comment token in an imaginary node. A GROOVY_MULTILINE_COMMENT token becomes the
        // two-level subtree ^(GROOVY_MULTILINE_COMMENT_NODE comment), and a single-line comment is
        // wrapped the same way under its own node type, so the root's type tells which kind of
        // comment the leaf holds.
        matchGroovyComments_return retval = new matchGroovyComments_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token GROOVY_MULTILINE_COMMENT16 = null;
        Token GROOVY_SINGLE_LINE_COMMENT17 = null;

        CommonTree GROOVY_MULTILINE_COMMENT16_tree = null;
        CommonTree GROOVY_SINGLE_LINE_COMMENT17_tree = null;
        // Rewrite streams buffer matched tokens so the rewrite below can place them under a new
        // root. nextNode later creates a fresh node from the buffered token.
        RewriteRuleTokenStream stream_GROOVY_SINGLE_LINE_COMMENT = new RewriteRuleTokenStream(adaptor, "token GROOVY_SINGLE_LINE_COMMENT");
        RewriteRuleTokenStream stream_GROOVY_MULTILINE_COMMENT = new RewriteRuleTokenStream(adaptor, "token GROOVY_MULTILINE_COMMENT");

        try {
            int alt6 = 2;
            int LA6_0 = input.LA(1);

            // Only these two types are accepted; any other lookahead throws NoViableAltException,
            // which the catch below handles.
            if ((LA6_0 == GROOVY_MULTILINE_COMMENT)) {
                alt6 = 1;
            } else if ((LA6_0 == GROOVY_SINGLE_LINE_COMMENT)) {
                alt6 = 2;
            } else {
                NoViableAltException nvae =
                        new NoViableAltException("", 6, 0, input);

                throw nvae;

            }
            switch (alt6) {
                case 1:
                {
                    GROOVY_MULTILINE_COMMENT16 = (Token) match(input, GROOVY_MULTILINE_COMMENT, FOLLOW_GROOVY_MULTILINE_COMMENT_in_matchGroovyComments191);
                    // The token is not added to the tree here; it waits in the stream until the
                    // rewrite.
                    stream_GROOVY_MULTILINE_COMMENT.add(GROOVY_MULTILINE_COMMENT16);


                    // AST REWRITE
                    // elements: GROOVY_MULTILINE_COMMENT
                    // rule labels: retval
                    retval.tree = root_0;
                    RewriteRuleSubtreeStream stream_retval =
                            new RewriteRuleSubtreeStream(adaptor, "rule retval", retval != null ? retval.tree : null);

                    // root_0 is restarted as an empty list and becomes the returned tree, holding
                    // the single comment subtree.
                    root_0 = (CommonTree) adaptor.nil();
                    // -> ^( GROOVY_MULTILINE_COMMENT_NODE GROOVY_MULTILINE_COMMENT )
                    {
                        {
                            CommonTree root_1 = (CommonTree) adaptor.nil();
                            // becomeRoot makes the new imaginary node the root in place of the nil
                            // root_1, giving a one-node subtree to which the comment leaf is added
                            // next.
                            root_1 = (CommonTree) adaptor.becomeRoot((CommonTree) adaptor.create(GROOVY_MULTILINE_COMMENT_NODE, "GROOVY_MULTILINE_COMMENT_NODE"), root_1);

                            adaptor.addChild(root_1, stream_GROOVY_MULTILINE_COMMENT.nextNode());

                            adaptor.addChild(root_0, root_1);
                        }

                    }


                    retval.tree = root_0;

                }
                break;
                case 2:
                {
                    GROOVY_SINGLE_LINE_COMMENT17 = (Token) match(input, GROOVY_SINGLE_LINE_COMMENT, FOLLOW_GROOVY_SINGLE_LINE_COMMENT_in_matchGroovyComments210);
                    stream_GROOVY_SINGLE_LINE_COMMENT.add(GROOVY_SINGLE_LINE_COMMENT17);


                    // AST REWRITE
                    // elements: GROOVY_SINGLE_LINE_COMMENT
                    // rule labels: retval
                    retval.tree = root_0;
                    RewriteRuleSubtreeStream stream_retval =
                            new RewriteRuleSubtreeStream(adaptor, "rule retval", retval != null ? retval.tree : null);

                    root_0 = (CommonTree) adaptor.nil();
                    // -> ^( GROOVY_SINGLE_LINE_COMMENT_NODE GROOVY_SINGLE_LINE_COMMENT )
                    {
                        {
                            CommonTree root_1 = (CommonTree) adaptor.nil();
                            // Same construction as the multiline case, differing only in node type
                            // and in which stream supplies the leaf.
                            root_1 = (CommonTree) adaptor.becomeRoot((CommonTree) adaptor.create(GROOVY_SINGLE_LINE_COMMENT_NODE, "GROOVY_SINGLE_LINE_COMMENT_NODE"), root_1);

                            adaptor.addChild(root_1, stream_GROOVY_SINGLE_LINE_COMMENT.nextNode());

                            adaptor.addChild(root_0, root_1);
                        }

                    }


                    retval.tree = root_0;

                }
                break;

            }
            retval.stop = input.LT(-1);

            // The nil list has exactly one child, so rulePostProcessing returns the comment
            // subtree itself.
            retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = (CommonTree) adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }
    // $ANTLR end "matchGroovyComments"

    public static class matchDoubleString_return extends ParserRuleReturnScope {
        /**
         * After a successful parse this is the DOUBLE_QUOTE_STRING_NODE subtree, never the quotes.
         */
        CommonTree tree;

        public Object getTree() {
            return tree;
        }
    }


    // $ANTLR start "matchDoubleString"
    // matchDoubleString : DOUBLE_QUOTE ( doubleQuoteStringContent )* DOUBLE_QUOTE -> ^( DOUBLE_QUOTE_STRING_NODE ( doubleQuoteStringContent )* ) ;
    public final matchDoubleString_return matchDoubleString() throws RecognitionException {
        // Consumes an opening DOUBLE_QUOTE, any number of content items and a closing
        // DOUBLE_QUOTE, and returns ^(DOUBLE_QUOTE_STRING_NODE items...). Both quote tokens are
        // buffered but never emitted, so the tree keeps only the content. For an empty string the
        // node has no children, and for content LETTER SINGLE_QUOTE LETTER it has three leaves.
        matchDoubleString_return retval = new matchDoubleString_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token DOUBLE_QUOTE18 = null;
        Token DOUBLE_QUOTE20 = null;
        doubleQuoteStringContent_return doubleQuoteStringContent19 = null;


        CommonTree DOUBLE_QUOTE18_tree = null;
        CommonTree DOUBLE_QUOTE20_tree = null;
        // Collects both quote tokens. The rewrite never reads this stream, which is what leaves
        // the quotes out of the tree.
        RewriteRuleTokenStream stream_DOUBLE_QUOTE = new RewriteRuleTokenStream(adaptor, "token DOUBLE_QUOTE");
        // Holds each content subtree, in input order, until the rewrite moves them under the
        // string node.
        RewriteRuleSubtreeStream stream_doubleQuoteStringContent = new RewriteRuleSubtreeStream(adaptor, "rule doubleQuoteStringContent");
        try {
            {
                DOUBLE_QUOTE18 = (Token) match(input, DOUBLE_QUOTE, FOLLOW_DOUBLE_QUOTE_in_matchDoubleString238);
                stream_DOUBLE_QUOTE.add(DOUBLE_QUOTE18);

                loop7:
                while (true) {
                    int alt7 = 2;
                    int LA7_0 = input.LA(1);

                    // The content set excludes DOUBLE_QUOTE itself, so the first unescaped double
                    // quote ends the loop; an escaped one arrives as ESC_DOUBLE_QUOTE and is kept
                    // as content. Comment token types are also outside this set, so one appearing
                    // here ends the loop and must then match the closing quote.
                    if (((LA7_0 >= DIGIT && LA7_0 <= SYMBOL) || LA7_0 == LPAREN || (LA7_0 >= RPAREN && LA7_0 <= RBRACKET) || (LA7_0 >= ESC_DOUBLE_QUOTE && LA7_0 <= REGULAR_EXPRESSION_CHARACTER_D) || LA7_0 == SINGLE_QUOTE || (LA7_0 >= LT && LA7_0 <= DOLLAR_DOLLAR) || LA7_0 == HASH)) {
                        alt7 = 1;
                    }


                    switch (alt7) {
                        case 1:
                        {
                            pushFollow(FOLLOW_doubleQuoteStringContent_in_matchDoubleString240);
                            doubleQuoteStringContent19 = doubleQuoteStringContent();

                            state._fsp--;

                            // Subtrees go into the rewrite stream, not into root_0, because they
                            // are reattached under the string node later.
                            stream_doubleQuoteStringContent.add(doubleQuoteStringContent19.getTree());

                        }
                        break;

                        default:
                            break loop7;
                    }
                }

                // The closing quote is required; if the loop stopped on anything else, this match
                // fails and recovery begins.
                DOUBLE_QUOTE20 = (Token) match(input, DOUBLE_QUOTE, FOLLOW_DOUBLE_QUOTE_in_matchDoubleString243);
                stream_DOUBLE_QUOTE.add(DOUBLE_QUOTE20);


                // AST REWRITE
                // elements: doubleQuoteStringContent
                // rule labels: retval
                retval.tree = root_0;
                RewriteRuleSubtreeStream stream_retval =
                        new RewriteRuleSubtreeStream(adaptor, "rule retval", retval != null ? retval.tree : null);

                root_0 = (CommonTree) adaptor.nil();
                // -> ^( DOUBLE_QUOTE_STRING_NODE ( doubleQuoteStringContent )* )
                {
                    {
                        CommonTree root_1 = (CommonTree) adaptor.nil();
                        // A fresh imaginary node of type DOUBLE_QUOTE_STRING_NODE replaces the nil
                        // root_1 as the subtree root.
                        root_1 = (CommonTree) adaptor.becomeRoot((CommonTree) adaptor.create(DOUBLE_QUOTE_STRING_NODE, "DOUBLE_QUOTE_STRING_NODE"), root_1);

                        // Moves the buffered content subtrees under the node in input order; zero
                        // iterations leave an empty string node.
                        while (stream_doubleQuoteStringContent.hasNext()) {
                            adaptor.addChild(root_1, stream_doubleQuoteStringContent.nextTree());

                        }
                        // Rewinds the stream's cursor; nothing in this rule reads the stream again
                        // afterwards.
                        stream_doubleQuoteStringContent.reset();

                        adaptor.addChild(root_0, root_1);
                    }

                }


                retval.tree = root_0;

            }

            retval.stop = input.LT(-1);

            // The nil root has exactly one child, the string node, so that node is what getTree
            // returns.
            retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = (CommonTree) adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }
    // $ANTLR end "matchDoubleString"

    public static class matchSingleString_return extends ParserRuleReturnScope {
        /**
         * After a successful parse this is the SINGLE_QUOTE_STRING_NODE subtree.
         */
        CommonTree tree;

        public Object getTree() {
            return tree;
        }
    }


    // $ANTLR start "matchSingleString"
    // matchSingleString : SINGLE_QUOTE ( singleQuoteStringContent )* SINGLE_QUOTE -> ^( SINGLE_QUOTE_STRING_NODE ( singleQuoteStringContent )* ) ;
    public final matchSingleString_return matchSingleString() throws RecognitionException {
        // Mirror of matchDoubleString with the quote roles swapped: the content may include
        // DOUBLE_QUOTE and ESC_SINGLE_QUOTE but not SINGLE_QUOTE or ESC_DOUBLE_QUOTE, and the
        // result root is SINGLE_QUOTE_STRING_NODE. For content LETTER DOUBLE_QUOTE LETTER between
        // single quotes, the result is that node with those three leaves.
        matchSingleString_return retval = new matchSingleString_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token SINGLE_QUOTE21 = null;
        Token SINGLE_QUOTE23 = null;
        singleQuoteStringContent_return singleQuoteStringContent22 = null;


        CommonTree SINGLE_QUOTE21_tree = null;
        CommonTree SINGLE_QUOTE23_tree = null;
        RewriteRuleTokenStream stream_SINGLE_QUOTE = new RewriteRuleTokenStream(adaptor, "token SINGLE_QUOTE");
        RewriteRuleSubtreeStream stream_singleQuoteStringContent = new RewriteRuleSubtreeStream(adaptor, "rule singleQuoteStringContent");
        try {
            {
                SINGLE_QUOTE21 = (Token) match(input, SINGLE_QUOTE, FOLLOW_SINGLE_QUOTE_in_matchSingleString276);
                stream_SINGLE_QUOTE.add(SINGLE_QUOTE21);

                loop8:
                while (true) {
                    int alt8 = 2;
                    int LA8_0 = input.LA(1);

                    // RPAREN..DOUBLE_QUOTE (18 to 23) covers the closers, LBRACE, LBRACKET and
                    // DOUBLE_QUOTE. ESC_NEW_LINE..REGULAR_EXPRESSION_CHARACTER_D (25 to 26) skips
                    // ESC_DOUBLE_QUOTE at 24, so an ESC_DOUBLE_QUOTE inside single quotes ends the
                    // loop.
                    if (((LA8_0 >= DIGIT && LA8_0 <= SYMBOL) || LA8_0 == LPAREN || (LA8_0 >= RPAREN && LA8_0 <= DOUBLE_QUOTE) || (LA8_0 >= ESC_NEW_LINE && LA8_0 <= REGULAR_EXPRESSION_CHARACTER_D) || LA8_0 == ESC_SINGLE_QUOTE || (LA8_0 >= LT && LA8_0 <= DOLLAR_DOLLAR) || LA8_0 == HASH)) {
                        alt8 = 1;
                    }


                    switch (alt8) {
                        case 1:
                        {
                            pushFollow(FOLLOW_singleQuoteStringContent_in_matchSingleString278);
                            singleQuoteStringContent22 = singleQuoteStringContent();

                            state._fsp--;

                            // Buffered rather than added, so they can be reparented under the
                            // string node by the rewrite.
                            stream_singleQuoteStringContent.add(singleQuoteStringContent22.getTree());

                        }
                        break;

                        default:
                            break loop8;
                    }
                }

                // Both quote tokens go into stream_SINGLE_QUOTE, which the rewrite never reads.
                SINGLE_QUOTE23 = (Token) match(input, SINGLE_QUOTE, FOLLOW_SINGLE_QUOTE_in_matchSingleString281);
                stream_SINGLE_QUOTE.add(SINGLE_QUOTE23);


                // AST REWRITE
                // elements: singleQuoteStringContent
                // rule labels: retval
                retval.tree = root_0;
                RewriteRuleSubtreeStream stream_retval =
                        new RewriteRuleSubtreeStream(adaptor, "rule retval", retval != null ? retval.tree : null);

                root_0 = (CommonTree) adaptor.nil();
                // -> ^( SINGLE_QUOTE_STRING_NODE ( singleQuoteStringContent )* )
                {
                    {
                        CommonTree root_1 = (CommonTree) adaptor.nil();
                        root_1 = (CommonTree) adaptor.becomeRoot((CommonTree) adaptor.create(SINGLE_QUOTE_STRING_NODE, "SINGLE_QUOTE_STRING_NODE"), root_1);

                        // Zero iterations give a childless SINGLE_QUOTE_STRING_NODE for an empty
                        // string.
                        while (stream_singleQuoteStringContent.hasNext()) {
                            adaptor.addChild(root_1, stream_singleQuoteStringContent.nextTree());

                        }
                        stream_singleQuoteStringContent.reset();

                        adaptor.addChild(root_0, root_1);
                    }

                }


                retval.tree = root_0;

            }

            retval.stop = input.LT(-1);

            // One child under the nil root, so the string node itself is returned.
            retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = (CommonTree) adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }
    // $ANTLR end "matchSingleString"

    public static class doubleQuoteStringContent_return extends ParserRuleReturnScope {
        CommonTree tree;

        public Object getTree() {
            return tree;
        }
    }


    // $ANTLR start "doubleQuoteStringContent"
    // doubleQuoteStringContent : ( matchSafeTokenForString | matchGroovySafeToken | ESC_DOUBLE_QUOTE | SINGLE_QUOTE | matchRegularExpressionCharacters );
    public final doubleQuoteStringContent_return doubleQuoteStringContent() throws RecognitionException {
        // Classifies one token inside a double-quoted string into five cases. Brackets, braces and
        // parentheses go through matchSafeTokenForString as single leaves with no pairing, so a
        // string holding only LPAREN is accepted, while the same token outside a string would need
        // its partner. ESC_DOUBLE_QUOTE and SINGLE_QUOTE are copied as leaves, and ESC_NEW_LINE
        // and REGULAR_EXPRESSION_CHARACTER_D go through matchRegularExpressionCharacters.
        doubleQuoteStringContent_return retval = new doubleQuoteStringContent_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token ESC_DOUBLE_QUOTE26 = null;
        Token SINGLE_QUOTE27 = null;
        matchSafeTokenForString_return matchSafeTokenForString24 = null;

        matchGroovySafeToken_return matchGroovySafeToken25 = null;

        matchRegularExpressionCharacters_return matchRegularExpressionCharacters28 = null;


        CommonTree ESC_DOUBLE_QUOTE26_tree = null;
        CommonTree SINGLE_QUOTE27_tree = null;

        try {
            int alt9 = 5;
            // The cases cover exactly the set that matchDoubleString's loop tests, so the throwing
            // default is reached only when this rule is called directly.
            switch (input.LA(1)) {
                case LPAREN:
                case RPAREN:
                case LBRACE:
                case RBRACE:
                case LBRACKET:
                case RBRACKET: {
                    alt9 = 1;
                }
                break;
                case DIGIT:
                case LETTER:
                case POLISH_LETTER:
                case SYMBOL:
                case LT:
                case GT:
                case SEMI:
                case COMMA:
                case DOT:
                case EQ:
                case BANG:
                case TILDE:
                case QUES:
                case COLON:
                case PLUS:
                case SUB:
                case STAR:
                case SLASH:
                case AMP:
                case BAR:
                case CARET:
                case PERCENT:
                case MONKEYS_AT:
                case UNDERSCORE:
                case DOLLAR_DOLLAR:
                case HASH: {
                    alt9 = 2;
                }
                break;
                case ESC_DOUBLE_QUOTE: {
                    alt9 = 3;
                }
                break;
                case SINGLE_QUOTE: {
                    alt9 = 4;
                }
                break;
                case ESC_NEW_LINE:
                case REGULAR_EXPRESSION_CHARACTER_D: {
                    alt9 = 5;
                }
                break;
                default:
                    NoViableAltException nvae =
                            new NoViableAltException("", 9, 0, input);

                    throw nvae;

            }

            switch (alt9) {
                case 1:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    pushFollow(FOLLOW_matchSafeTokenForString_in_doubleQuoteStringContent314);
                    // Grouping tokens are not matched here through groovyBlockContent, so no
                    // closer is expected after an opener.
                    matchSafeTokenForString24 = matchSafeTokenForString();

                    state._fsp--;

                    adaptor.addChild(root_0, matchSafeTokenForString24.getTree());

                }
                break;
                case 2:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    pushFollow(FOLLOW_matchGroovySafeToken_in_doubleQuoteStringContent324);
                    // The same plain-token rule used outside strings, so a change to its set
                    // affects code and string content alike.
                    matchGroovySafeToken25 = matchGroovySafeToken();

                    state._fsp--;

                    adaptor.addChild(root_0, matchGroovySafeToken25.getTree());

                }
                break;
                case 3:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    // ESC_DOUBLE_QUOTE is kept as a leaf with the token's own text; no unescaping
                    // happens here.
                    ESC_DOUBLE_QUOTE26 = (Token) match(input, ESC_DOUBLE_QUOTE, FOLLOW_ESC_DOUBLE_QUOTE_in_doubleQuoteStringContent334);
                    ESC_DOUBLE_QUOTE26_tree = (CommonTree) adaptor.create(ESC_DOUBLE_QUOTE26);
                    adaptor.addChild(root_0, ESC_DOUBLE_QUOTE26_tree);


                }
                break;
                case 4:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    // Inside double quotes a single quote is ordinary content.
                    SINGLE_QUOTE27 = (Token) match(input, SINGLE_QUOTE, FOLLOW_SINGLE_QUOTE_in_doubleQuoteStringContent344);
                    SINGLE_QUOTE27_tree = (CommonTree) adaptor.create(SINGLE_QUOTE27);
                    adaptor.addChild(root_0, SINGLE_QUOTE27_tree);


                }
                break;
                case 5:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    pushFollow(FOLLOW_matchRegularExpressionCharacters_in_doubleQuoteStringContent354);
                    // ESC_NEW_LINE and REGULAR_EXPRESSION_CHARACTER_D arrive here as one leaf
                    // each.
                    matchRegularExpressionCharacters28 = matchRegularExpressionCharacters();

                    state._fsp--;

                    adaptor.addChild(root_0, matchRegularExpressionCharacters28.getTree());

                }
                break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = (CommonTree) adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }
    // $ANTLR end "doubleQuoteStringContent"

    public static class singleQuoteStringContent_return extends ParserRuleReturnScope {
        CommonTree tree;

        public Object getTree() {
            return tree;
        }
    }


    // $ANTLR start "singleQuoteStringContent"
    // singleQuoteStringContent : ( matchSafeTokenForString | matchGroovySafeToken | ESC_SINGLE_QUOTE | DOUBLE_QUOTE | matchRegularExpressionCharacters );
    public final singleQuoteStringContent_return singleQuoteStringContent() throws RecognitionException {
        // Same five-way split as doubleQuoteStringContent, with ESC_SINGLE_QUOTE and DOUBLE_QUOTE
        // in the quote slots. Both rules share matchSafeTokenForString, matchGroovySafeToken and
        // matchRegularExpressionCharacters, so changing one of those alters both string kinds, and
        // for matchGroovySafeToken it also alters code outside strings.
        singleQuoteStringContent_return retval = new singleQuoteStringContent_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token ESC_SINGLE_QUOTE31 = null;
        Token DOUBLE_QUOTE32 = null;
        matchSafeTokenForString_return matchSafeTokenForString29 = null;

        matchGroovySafeToken_return matchGroovySafeToken30 = null;

        matchRegularExpressionCharacters_return matchRegularExpressionCharacters33 = null;


        CommonTree ESC_SINGLE_QUOTE31_tree = null;
        CommonTree DOUBLE_QUOTE32_tree = null;

        try {
            int alt10 = 5;
            // The cases mirror matchSingleString's loop test, so a token reaching this switch from
            // that loop always finds a case.
            switch (input.LA(1)) {
                case LPAREN:
                case RPAREN:
                case LBRACE:
                case RBRACE:
                case LBRACKET:
                case RBRACKET: {
                    alt10 = 1;
                }
                break;
                case DIGIT:
                case LETTER:
                case POLISH_LETTER:
                case SYMBOL:
                case LT:
                case GT:
                case SEMI:
                case COMMA:
                case DOT:
                case EQ:
                case BANG:
                case TILDE:
                case QUES:
                case COLON:
                case PLUS:
                case SUB:
                case STAR:
                case SLASH:
                case AMP:
                case BAR:
                case CARET:
                case PERCENT:
                case MONKEYS_AT:
                case UNDERSCORE:
                case DOLLAR_DOLLAR:
                case HASH: {
                    alt10 = 2;
                }
                break;
                case ESC_SINGLE_QUOTE: {
                    alt10 = 3;
                }
                break;
                case DOUBLE_QUOTE: {
                    alt10 = 4;
                }
                break;
                case ESC_NEW_LINE:
                case REGULAR_EXPRESSION_CHARACTER_D: {
                    alt10 = 5;
                }
                break;
                default:
                    NoViableAltException nvae =
                            new NoViableAltException("", 10, 0, input);

                    throw nvae;

            }

            switch (alt10) {
                case 1:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    pushFollow(FOLLOW_matchSafeTokenForString_in_singleQuoteStringContent373);
                    matchSafeTokenForString29 = matchSafeTokenForString();

                    state._fsp--;

                    adaptor.addChild(root_0, matchSafeTokenForString29.getTree());

                }
                break;
                case 2:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    pushFollow(FOLLOW_matchGroovySafeToken_in_singleQuoteStringContent383);
                    matchGroovySafeToken30 = matchGroovySafeToken();

                    state._fsp--;

                    adaptor.addChild(root_0, matchGroovySafeToken30.getTree());

                }
                break;
                case 3:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    // The escaped single quote is kept as one leaf with its token text unchanged.
                    ESC_SINGLE_QUOTE31 = (Token) match(input, ESC_SINGLE_QUOTE, FOLLOW_ESC_SINGLE_QUOTE_in_singleQuoteStringContent393);
                    ESC_SINGLE_QUOTE31_tree = (CommonTree) adaptor.create(ESC_SINGLE_QUOTE31);
                    adaptor.addChild(root_0, ESC_SINGLE_QUOTE31_tree);


                }
                break;
                case 4:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    // A double quote inside single quotes is a plain leaf.
                    DOUBLE_QUOTE32 = (Token) match(input, DOUBLE_QUOTE, FOLLOW_DOUBLE_QUOTE_in_singleQuoteStringContent403);
                    DOUBLE_QUOTE32_tree = (CommonTree) adaptor.create(DOUBLE_QUOTE32);
                    adaptor.addChild(root_0, DOUBLE_QUOTE32_tree);


                }
                break;
                case 5:
                {
                    root_0 = (CommonTree) adaptor.nil();


                    pushFollow(FOLLOW_matchRegularExpressionCharacters_in_singleQuoteStringContent413);
                    matchRegularExpressionCharacters33 = matchRegularExpressionCharacters();

                    state._fsp--;

                    adaptor.addChild(root_0, matchRegularExpressionCharacters33.getTree());

                }
                break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = (CommonTree) adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }
    // $ANTLR end "singleQuoteStringContent"

    public static class matchGroovySafeToken_return extends ParserRuleReturnScope {
        CommonTree tree;

        public Object getTree() {
            return tree;
        }
    }


    // $ANTLR start "matchGroovySafeToken"
    // matchGroovySafeToken : ( DIGIT | LETTER | POLISH_LETTER | SYMBOL | LT | GT | SEMI | COMMA | DOT | EQ | BANG | TILDE | QUES | COLON | PLUS | SUB | STAR | SLASH | AMP | BAR | CARET | PERCENT | MONKEYS_AT | UNDERSCORE | DOLLAR_DOLLAR | HASH );
    public final matchGroovySafeToken_return matchGroovySafeToken() throws RecognitionException {
        // Matches one token from a set of 26 types using a single range test instead of a switch,
        // and returns it as a leaf. It serves as the plain-token rule for code, for double-quoted
        // content and for single-quoted content.
        matchGroovySafeToken_return retval = new matchGroovySafeToken_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token set34 = null;

        CommonTree set34_tree = null;

        try {
            {
                root_0 = (CommonTree) adaptor.nil();


                // The token is captured before it is consumed so the leaf can be built from it.
                set34 = input.LT(1);
                // DIGIT..SYMBOL (11 to 14), LT..DOLLAR_DOLLAR (32 to 52) and HASH (54) give the 26
                // types: 4 + 21 + 1. DOLLAR_HASH at 53 lies between the last two parts and is
                // excluded.
                if ((input.LA(1) >= DIGIT && input.LA(1) <= SYMBOL) || (input.LA(1) >= LT && input.LA(1) <= DOLLAR_DOLLAR) || input.LA(1) == HASH) {
                    input.consume();
                    adaptor.addChild(root_0, (CommonTree) adaptor.create(set34));
                    // Clears the recovery flag, as a successful match does, so the next syntax
                    // error is reported instead of being suppressed as a follow-on error.
                    state.errorRecovery = false;
                } else {
                    // With a null set the exception carries only the stream position; the catch
                    // below reports it and recovers.
                    MismatchedSetException mse = new MismatchedSetException(null, input);
                    throw mse;
                }


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = (CommonTree) adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }
    // $ANTLR end "matchGroovySafeToken"

    public static class matchSafeTokenForString_return extends ParserRuleReturnScope {
        CommonTree tree;

        public Object getTree() {
            return tree;
        }
    }


    // $ANTLR start "matchSafeTokenForString"
    // matchSafeTokenForString : ( LPAREN | RPAREN | LBRACE | RBRACE | LBRACKET | RBRACKET );
    public final matchSafeTokenForString_return matchSafeTokenForString() throws RecognitionException {
        // Matches one of the six grouping tokens as a leaf with no pairing. Only the two string
        // content rules call it, which is why grouping tokens inside strings need no partner.
        matchSafeTokenForString_return retval = new matchSafeTokenForString_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token set35 = null;

        CommonTree set35_tree = null;

        try {
            {
                root_0 = (CommonTree) adaptor.nil();


                set35 = input.LT(1);
                // LPAREN (16) is tested on its own and RPAREN..RBRACKET (18 to 22) as a range,
                // which skips DOLLAR_LPAREN at 17.
                if (input.LA(1) == LPAREN || (input.LA(1) >= RPAREN && input.LA(1) <= RBRACKET)) {
                    input.consume();
                    adaptor.addChild(root_0, (CommonTree) adaptor.create(set35));
                    // Resetting the flag after a good token ends any recovery in progress, so the
                    // next error is reported.
                    state.errorRecovery = false;
                } else {
                    MismatchedSetException mse = new MismatchedSetException(null, input);
                    throw mse;
                }


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = (CommonTree) adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }
    // $ANTLR end "matchSafeTokenForString"

    public static class matchRegularExpressionCharacters_return extends ParserRuleReturnScope {
        CommonTree tree;

        public Object getTree() {
            return tree;
        }
    }


    // $ANTLR start "matchRegularExpressionCharacters"
    // matchRegularExpressionCharacters : ( ESC_NEW_LINE | REGULAR_EXPRESSION_CHARACTER_D );
    public final matchRegularExpressionCharacters_return matchRegularExpressionCharacters() throws RecognitionException {
        // Accepts ESC_NEW_LINE or REGULAR_EXPRESSION_CHARACTER_D, the adjacent types 25 and 26, as
        // a leaf. REGULAR_EXPRESSION_CHARACTER_DOT at 27 is outside the range, and no rule in this
        // class accepts it.
        matchRegularExpressionCharacters_return retval = new matchRegularExpressionCharacters_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token set36 = null;

        CommonTree set36_tree = null;

        try {
            {
                root_0 = (CommonTree) adaptor.nil();


                set36 = input.LT(1);
                if ((input.LA(1) >= ESC_NEW_LINE && input.LA(1) <= REGULAR_EXPRESSION_CHARACTER_D)) {
                    input.consume();
                    // The leaf keeps the token's type, so consumers can tell the two accepted
                    // kinds apart.
                    adaptor.addChild(root_0, (CommonTree) adaptor.create(set36));
                    state.errorRecovery = false;
                } else {
                    MismatchedSetException mse = new MismatchedSetException(null, input);
                    throw mse;
                }


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree) adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = (CommonTree) adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }
    // $ANTLR end "matchRegularExpressionCharacters"


    public static final BitSet FOLLOW_groovyBlockContent_in_allRules71 = new BitSet(new long[]{27021593748798208L});
    /**
     * Follow sets, one per call site or matched element, passed to pushFollow or match. Recovery
     * combines the sets on the follow stack to decide where to resynchronise. Their members are
     * token types, so they go stale if the constants above are renumbered.
     */
    public static final BitSet FOLLOW_EOF_in_allRules74 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchGroovyComments_in_groovyBlockContent97 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * The same set is used after the opening bracket and after each nested item, since both
     * positions are followed by more content or the closer.
     */
    public static final BitSet FOLLOW_LBRACKET_in_groovyBlockContent107 = new BitSet(new long[]{27021593752992512L});
    public static final BitSet FOLLOW_groovyBlockContent_in_groovyBlockContent109 = new BitSet(new long[]{27021593752992512L});
    public static final BitSet FOLLOW_RBRACKET_in_groovyBlockContent112 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LBRACE_in_groovyBlockContent122 = new BitSet(new long[]{27021593749846784L});
    public static final BitSet FOLLOW_groovyBlockContent_in_groovyBlockContent124 = new BitSet(new long[]{27021593749846784L});
    public static final BitSet FOLLOW_RBRACE_in_groovyBlockContent127 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LPAREN_in_groovyBlockContent137 = new BitSet(new long[]{27021593749060352L});
    public static final BitSet FOLLOW_groovyBlockContent_in_groovyBlockContent139 = new BitSet(new long[]{27021593749060352L});
    public static final BitSet FOLLOW_RPAREN_in_groovyBlockContent142 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchDoubleString_in_groovyBlockContent152 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchSingleString_in_groovyBlockContent162 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchGroovySafeToken_in_groovyBlockContent172 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_GROOVY_MULTILINE_COMMENT_in_matchGroovyComments191 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_GROOVY_SINGLE_LINE_COMMENT_in_matchGroovyComments210 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * The same set follows the opening quote and each content item, as both are followed by more
     * content or the closing quote.
     */
    public static final BitSet FOLLOW_DOUBLE_QUOTE_in_matchDoubleString238 = new BitSet(new long[]{27021593871743744L});
    public static final BitSet FOLLOW_doubleQuoteStringContent_in_matchDoubleString240 = new BitSet(new long[]{27021593871743744L});
    public static final BitSet FOLLOW_DOUBLE_QUOTE_in_matchDoubleString243 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Single-quoted counterpart of the sets above: the same set is used after the opening quote
     * and after each content item.
     */
    public static final BitSet FOLLOW_SINGLE_QUOTE_in_matchSingleString276 = new BitSet(new long[]{27021594408614656L});
    public static final BitSet FOLLOW_singleQuoteStringContent_in_matchSingleString278 = new BitSet(new long[]{27021594408614656L});
    public static final BitSet FOLLOW_SINGLE_QUOTE_in_matchSingleString281 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchSafeTokenForString_in_doubleQuoteStringContent314 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchGroovySafeToken_in_doubleQuoteStringContent324 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ESC_DOUBLE_QUOTE_in_doubleQuoteStringContent334 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_SINGLE_QUOTE_in_doubleQuoteStringContent344 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchRegularExpressionCharacters_in_doubleQuoteStringContent354 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchSafeTokenForString_in_singleQuoteStringContent373 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchGroovySafeToken_in_singleQuoteStringContent383 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ESC_SINGLE_QUOTE_in_singleQuoteStringContent393 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DOUBLE_QUOTE_in_singleQuoteStringContent403 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchRegularExpressionCharacters_in_singleQuoteStringContent413 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_matchGroovySafeToken0 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_matchSafeTokenForString0 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_matchRegularExpressionCharacters0 = new BitSet(new long[]{0x0000000000000002L});

}
