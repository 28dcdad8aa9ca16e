/*
 * Holds the nesting state a mixed-language highlighter carries between paragraphs: two stacks of
 * TokenIDCorrector ids, each with its top at the end of the list, and a BROWSER/SERVER flag.
 * addContext routes each id to a stack, removeContext pops the stack the flag selects, and
 * emptying the server stack turns the flag back to BROWSER. The isBrowserContextAfter methods scan
 * the server stack downward to choose the mode after a closing token. getLastContext and the
 * force-context getters read the tops. Copies get their own lists, and equals compares both stacks
 * and the flag.
 */
package pl.com.obtalor.jpalio.lang.highlighting;

import java.util.ArrayList;
import java.util.List;

import torn.editor.syntax.ParagraphState;

/**
 * BROWSER is true and SERVER is false, so a true context flag means the browser side.
 */
public class ParagraphContext implements ParagraphState {
    /**
     * Kontekst ustawiony na BROWSER jeśli aktualnie nie mamy do czynienia z wykonywanym Palio Kodem
     */
    public static final boolean BROWSER = true;

    /**
     * Kontekst ustawiony na SERVER jeśli aktualnie mamy do czynienia z wykonywanym Palio Kodem (czyli jesteśmy na Palio Serwerze)
     */
    public static final boolean SERVER = false;


    /**
     * Server stack. In either mode, addContext sends Palio, Palio comment, parameter, brace, paren
     * and triple-string ids here. It also receives JAVA_ID and any id added while the flag is
     * SERVER.
     */
    protected List<Integer> serverLexerContext;

    /**
     * Browser stack. It gets only ids added in BROWSER mode that are neither JAVA_ID nor
     * server-only, and popping it never changes the flag.
     */
    protected List<Integer> browserLexerContext;

    /**
     * Zmienna informująca nas czy interpreter HTML jest na Server Side czy Client Side
     */
    protected boolean lastContextType;//BROWSER  lub SERWER


    /**
     * Reset to null by clear() and, once the server stack is empty, by setPreviewEscapeChar;
     * equals ignores it.
     */
    protected char[] escapeChar;//Wartosc NULL oznacza ze jeszcze nie ma potrzeby okreslować tego znaku


    public List<Integer> getServerLexerContext() {
        return serverLexerContext;
    }

    public void setServerLexerContext(List<Integer> serverLexerContext) {
        this.serverLexerContext = serverLexerContext;
    }

    public List<Integer> getBrowserLexerContext() {
        return browserLexerContext;
    }

    public void setBrowserLexerContext(List<Integer> browserLexerContext) {
        this.browserLexerContext = browserLexerContext;
    }

    public final boolean getLastContextType() {
        return lastContextType;
    }

    public final void setLastContextType(boolean lastContextType) {
        this.lastContextType = lastContextType;
    }





    /**
     * Pushes with no duplicate-top check and no flag change, unlike addContext. Every
     * TokenIDCorrector id is at least 1, so only other numbers trip the check.
     */
    public void addServerLexerContext(int type) {
        if (type <= 0)
            throw new IllegalArgumentException("Token context must be > 0");
        serverLexerContext.add(type);
    }


    public void addBrowserLexerContext(int type) {
        if (type <= 0)
            throw new IllegalArgumentException("Token context must be > 0");
        browserLexerContext.add(type);
    }

    /**
     * Keeps the flag, so a context cleared in SERVER mode stays SERVER.
     */
    public void clear() {
        serverLexerContext.clear();
        browserLexerContext.clear();
        escapeChar = null;
    }


    /**
     * Counts matches anywhere in the stack, not just at the top. Each Integer is unboxed against
     * the int constant, so values are compared, not identities.
     */
    @SuppressWarnings({"ConstantConditions"})
    public final int getNumberOfJavaBrackets() {
        int numberOfJavaParen=0;
        for(int i =0,j=serverLexerContext.size(); i<j; i++)
        {
            if(serverLexerContext.get(i) == TokenIDCorrector.JAVA_BRACKET_ID)
                numberOfJavaParen++;
        }
        return numberOfJavaParen;
    }

    @SuppressWarnings({"ConstantConditions"})
    public final int getNumberOfPalioParen() {
        int numberOfPalioParen=0;
        for(int i =0,j=serverLexerContext.size(); i<j; i++)
        {
            if(serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID)
                numberOfPalioParen++;
        }
        return numberOfPalioParen;
    }

    /**
     * Counts parameter entries that have a PAREN_BLOCK_ID directly above them; the i+1<j test
     * keeps the lookahead in range. Example: [PALIO_PARAMETER, PAREN_BLOCK, PALIO_PARAMETER] gives
     * 1.
     */
    @SuppressWarnings({"ConstantConditions"})
    public final int getNumberOfPalioParameterParen() {
        int numberOfPalioParameterParen=0;

        for(int j=serverLexerContext.size(), i =0; i<j; i++)
        {

            if(serverLexerContext.get(i) == TokenIDCorrector.PALIO_PARAMETER_ID)
            {
                if( (i+1 <j) && (serverLexerContext.get(i+1)== TokenIDCorrector.PAREN_BLOCK_ID) )
                    numberOfPalioParameterParen++;
            }
        }
        return numberOfPalioParameterParen;
    }

    @SuppressWarnings({"ConstantConditions"})
    public final int getNumberOfBraces() {
        int numberOfBraces=0;

        for(int j=serverLexerContext.size(), i =0; i<j; i++)
        {

            if(serverLexerContext.get(i) == TokenIDCorrector.BRACE_BLOCK_ID)
            {
                numberOfBraces++;
            }
        }
        return numberOfBraces;
    }

    public final char[] getEscapeChar() {
        return escapeChar;
    }

    /**
     * Stores a clone, so the caller's later edits do not reach this context; getEscapeChar returns
     * the stored array itself.
     */
    public void setEscapeChar(char[] escapeChar) {
        this.escapeChar = escapeChar != null ? escapeChar.clone() : null;
    }

    /**
     * Keeps the given lists without copying. They must be non-null and mutable, since the push,
     * pop and clear methods change them in place.
     */
    public ParagraphContext(List<Integer> jetLexerContext, List<Integer> htmlLexerContext, boolean lastContextType, char[] escapeChar) {
        this.serverLexerContext = jetLexerContext;
        this.browserLexerContext = htmlLexerContext;
        this.lastContextType = lastContextType;
        this.escapeChar = escapeChar;
    }

    /**
     * New ArrayLists mean pushes and pops on the copy leave the source untouched.
     */
    public ParagraphContext(ParagraphContext paragraphContext) {
        serverLexerContext = new ArrayList<Integer>();
        serverLexerContext.addAll(paragraphContext.getServerLexerContext());

        browserLexerContext = new ArrayList<Integer>();
        browserLexerContext.addAll(paragraphContext.getBrowserLexerContext());
        lastContextType = paragraphContext.getLastContextType();
        escapeChar = paragraphContext.getEscapeChar();
    }

    public ParagraphContext() {
        this.serverLexerContext = new ArrayList<Integer>(1);
        this.browserLexerContext = new ArrayList<Integer>(1);
        this.lastContextType = BROWSER;
        this.escapeChar = null;
    }

    public final int getLastContextOnServer() {
        if (serverLexerContext.size() <= 0)
            return TokenIDCorrector.NO_LANGUAGE_ID;
        return serverLexerContext.get(serverLexerContext.size() - 1);
    }

    public final int getLastContextOnBrowser() {
        if (browserLexerContext.size() <= 0)
            return TokenIDCorrector.NO_LANGUAGE_ID;
        return browserLexerContext.get(browserLexerContext.size() - 1);
    }

    /**
     * On an empty stack, returns false and leaves the flag untouched. Removing the last entry
     * switches the flag to BROWSER.
     */
    public final boolean removeLastContextFromServer() {
        if (serverLexerContext.isEmpty())
            return false;
        serverLexerContext.remove(serverLexerContext.size() - 1);
        if(serverLexerContext.isEmpty())//Nie mamy juz nic co by zabralo nam miejsce dla Kodu Palio
            lastContextType = BROWSER;
        return true;
    }

    public final boolean removeLastContextFromBrowser() {
        if (browserLexerContext.isEmpty())
            return false;
        browserLexerContext.remove(browserLexerContext.size() - 1);
        return true;
    }

    public final boolean getContextType() {
        return lastContextType;
    }

    /**
     * Palio, Palio comment, paren, parameter, brace and triple-string ids go to the server stack
     * without touching the flag. JAVA_ID in BROWSER mode flips the flag to SERVER and is always
     * pushed. Any other id goes to the stack the flag selects. Outside the JAVA_ID branch, an id
     * equal to the current top is dropped, so consecutive brace blocks collapse into one entry.
     * Example: on a fresh context, HTML_ID goes to the browser stack, JAVA_ID flips the flag to
     * SERVER, and a later HTML_ID lands on the server stack.
     */
    public final void addContext(int language) {
        if (language == TokenIDCorrector.PALIO_ID || language == TokenIDCorrector.PALIO_MULTILINE_COMMENT_ID
                || language == TokenIDCorrector.PALIO_SINGLELINE_COMMENT_ID || language == TokenIDCorrector.PAREN_BLOCK_ID
                || language == TokenIDCorrector.PALIO_PARAMETER_ID || language == TokenIDCorrector.BRACE_BLOCK_ID
                || language == TokenIDCorrector.TRIPLE_STRING_ID) {
            if (language != getLastContextOnServer())
                serverLexerContext.add(language);
        } else if (lastContextType == BROWSER && language == TokenIDCorrector.JAVA_ID) {
            lastContextType = SERVER;
            serverLexerContext.add(language);
        } else if (lastContextType == BROWSER) {
            if (language != getLastContextOnBrowser())
                browserLexerContext.add(language);
        } else {
            if (language != getLastContextOnServer())
                serverLexerContext.add(language);
        }
    }

    /**
     * Pushes even over an equal top, which addContext would drop; the assert runs only when
     * assertions are enabled.
     */
    public final void forceAddBraceContext(int language) {
        assert language == TokenIDCorrector.BRACE_BLOCK_ID : "Incorrect language";
        serverLexerContext.add(language);
    }

    /**
     * Puts SUPER_PALIO_ID on the server stack in either mode, whereas addContext would send it to
     * the browser stack in BROWSER mode.
     */
    public final void forceAddSuperPalioContext(int language) {
        assert language == TokenIDCorrector.SUPER_PALIO_ID : "Incorrect language";
        serverLexerContext.add(language);
    }


    /**
     * In BROWSER mode, server entries such as PALIO_ID are not popped here;
     * removeLastContextFromServer removes them.
     */
    public final void removeContext() {
        if (lastContextType == BROWSER) {
            removeLastContextFromBrowser();
        } else {//SERVER
            removeLastContextFromServer();
        }
    }


    /**
     * Scanning from the top, the first PALIO_ID or PALIO_PARAMETER_ID gives BROWSER, a
     * SUPER_PALIO_ID met first gives SERVER, and neither gives BROWSER. Example: [PALIO,
     * SUPER_PALIO, BRACE_BLOCK] skips the brace, meets SUPER_PALIO and returns SERVER.
     */
    public boolean isBrowserContextAfterBraceOpen() {
        boolean contextOnBrowser = BROWSER;
        if (!serverLexerContext.isEmpty())
            for (int i = getServerLexerContext().size() - 1; i >= 0; i--) {
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID || serverLexerContext.get(i) == TokenIDCorrector.PALIO_PARAMETER_ID)
                    break;
                if (serverLexerContext.get(i) == TokenIDCorrector.SUPER_PALIO_ID) {
                    contextOnBrowser = SERVER;
                    break;
                }
            }
        return contextOnBrowser;
    }

    /**
     * Scanning from the top, the nearest BRACE_BLOCK_ID gives BROWSER, and a PALIO_ID or
     * SUPER_PALIO_ID before it gives SERVER. isBrowserContextAfterSemicolon and
     * isBrowserContextAfterParenClose repeat this rule in their own loops. Example: [BRACE_BLOCK,
     * PALIO] gives SERVER.
     */
    public boolean isBrowserContextAfterBraceClose() {
        boolean contextOnBrowser = BROWSER;
        if (!serverLexerContext.isEmpty()) {
            for (int i = getServerLexerContext().size() - 1; i >= 0; i--) {
                if (serverLexerContext.get(i) == TokenIDCorrector.BRACE_BLOCK_ID)
                    break;
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID || serverLexerContext.get(i) == TokenIDCorrector.SUPER_PALIO_ID) {
                    contextOnBrowser = SERVER;
                    break;
                }
            }
        }
        return contextOnBrowser;
    }

    /**
     * Only PALIO_ID gives SERVER here and SUPER_PALIO_ID is passed over, so [SUPER_PALIO] gives
     * BROWSER, unlike after a brace close.
     */
    public boolean isBrowserContextAfterBracketClose() {
        boolean contextOnBrowser = BROWSER;
        if (!serverLexerContext.isEmpty()) {
            for (int i = getServerLexerContext().size() - 1; i >= 0; i--) {
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID) {
                    contextOnBrowser = SERVER;
                    break;
                }
                if (serverLexerContext.get(i) == TokenIDCorrector.BRACE_BLOCK_ID)
                    break;
            }
        }
        return contextOnBrowser;
    }

    public boolean isBrowserContextAfterSemicolon() {
        boolean contextOnBrowser = BROWSER;
        if (!serverLexerContext.isEmpty()) {
            for (int i = getServerLexerContext().size() - 1; i >= 0; i--) {
                if (serverLexerContext.get(i) == TokenIDCorrector.BRACE_BLOCK_ID)
                    break;
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID || serverLexerContext.get(i) == TokenIDCorrector.SUPER_PALIO_ID) {
                    contextOnBrowser = SERVER;
                    break;
                }
            }
        }
        return contextOnBrowser;
    }

    public boolean isBrowserContextAfterParenClose() {
        boolean contextOnBrowser = BROWSER;
        if (!serverLexerContext.isEmpty()) {
            for (int i = getServerLexerContext().size() - 1; i >= 0; i--) {
                if (serverLexerContext.get(i) == TokenIDCorrector.BRACE_BLOCK_ID)
                    break;
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID || serverLexerContext.get(i) == TokenIDCorrector.SUPER_PALIO_ID) {
                    contextOnBrowser = SERVER;
                    break;
                }
            }
        }
        return contextOnBrowser;
    }

    public boolean isBrowserContextAfterDoubleQuoteClose() {
        boolean contextOnBrowser = BROWSER;
        return contextOnBrowser;
    }


    /**
     * SERVER mode reads the server top, falling back to the browser top when the server stack is
     * empty. BROWSER mode reads only the browser top, even with Palio ids on the server stack.
     * Both stacks empty gives NO_LANGUAGE_ID.
     */
    public final int getLastContext() {
        int lastContext = TokenIDCorrector.NO_LANGUAGE_ID;

        if (lastContextType == SERVER)
            lastContext = getLastContextOnServer();
        if (lastContext == TokenIDCorrector.NO_LANGUAGE_ID)
            lastContext = getLastContextOnBrowser();


        return lastContext;
    }

    public final int getLastContextForGroovyObject() {
        return getLastContextOnServer();
    }

    public final int getLastContextForSqlObject() {
        return getLastContextOnServer();
    }

    /**
     * If isBrowserContextAfterBraceOpen says SERVER, returns the topmost server id that is not a
     * Palio, parameter, brace, Palio single-line comment or NO_LANGUAGE_ID entry, and leaves the
     * flag alone. Otherwise it returns the topmost browser id other than NO_LANGUAGE_ID. If a loop
     * finds no match, the result is the bottom entry it examined, or NO_LANGUAGE_ID for an empty
     * stack. Every path that reaches the end sets the flag to BROWSER. Example: [PALIO,
     * SUPER_PALIO, BRACE_BLOCK] returns SUPER_PALIO_ID.
     */
    public final int getForceContext() {
        int language = TokenIDCorrector.NO_LANGUAGE_ID;
        if (!isBrowserContextAfterBraceOpen()) {
            for (int i = serverLexerContext.size(); i > 0; i--) {
                language = serverLexerContext.get(i - 1);
                if (language != TokenIDCorrector.PALIO_ID && language != TokenIDCorrector.PALIO_PARAMETER_ID
                        && language != TokenIDCorrector.BRACE_BLOCK_ID
                        && language != TokenIDCorrector.PALIO_SINGLELINE_COMMENT_ID
                        && language != TokenIDCorrector.NO_LANGUAGE_ID)
                    return language;
            }
        } else {
            for (int i = browserLexerContext.size(); i > 0; i--)
            {
                language = browserLexerContext.get(i - 1);
                if (language != TokenIDCorrector.NO_LANGUAGE_ID) {
                    lastContextType = BROWSER;
                    break;
                }
            }
        }
        lastContextType = BROWSER;
        return language;
    }

    /**
     * Returns the first id below any BRACE_BLOCK_ID entries at the top. It returns BRACE_BLOCK_ID
     * if every entry is a brace and NO_LANGUAGE_ID if the stack is empty. Example: [JAVA,
     * BRACE_BLOCK, BRACE_BLOCK] gives JAVA_ID.
     */
    public final int getLastContextForBraceInGroovyObject() {
        int language = TokenIDCorrector.NO_LANGUAGE_ID;
        for (int i = serverLexerContext.size(); i > 0; i--) {
            language = serverLexerContext.get(i - 1);
            if (language != TokenIDCorrector.BRACE_BLOCK_ID)
                break;
        }
        return language;
    }




    /**
     * Works like getForceContext's server scan, with the string ids also skipped, and never
     * changes the flag. The browser stack is read only when the server stack is empty, or when no
     * server entry qualifies and the bottom one is NO_LANGUAGE_ID. So server [PALIO] returns
     * PALIO_ID, while an empty server stack with browser [HTML, DOUBLE_QUOTE_STRING_WITH_PALIO]
     * returns HTML_ID.
     */
    public final int getForceContextWithNoStrings() {
        int language = TokenIDCorrector.NO_LANGUAGE_ID;
        for (int i = serverLexerContext.size(); i > 0; i--) {
            language = serverLexerContext.get(i - 1);
            if (language != TokenIDCorrector.PALIO_ID && language != TokenIDCorrector.PALIO_PARAMETER_ID
                    && language != TokenIDCorrector.BRACE_BLOCK_ID
                    && language != TokenIDCorrector.PALIO_SINGLELINE_COMMENT_ID
                    && language != TokenIDCorrector.DOUBLE_QUOTE_STRING_NO_PALIO_ID
                    && language != TokenIDCorrector.DOUBLE_QUOTE_STRING_WITH_PALIO_ID
                    && language != TokenIDCorrector.SINGLE_QUOTE_STRING_ID
                    && language != TokenIDCorrector.NO_LANGUAGE_ID)
                break;
        }
        if (language == TokenIDCorrector.NO_LANGUAGE_ID)
            for (int i = browserLexerContext.size(); i > 0; i--) {
                language = browserLexerContext.get(i - 1);
                if (language != TokenIDCorrector.DOUBLE_QUOTE_STRING_NO_PALIO_ID
                        && language != TokenIDCorrector.DOUBLE_QUOTE_STRING_WITH_PALIO_ID
                        && language != TokenIDCorrector.SINGLE_QUOTE_STRING_ID
                        && language != TokenIDCorrector.NO_LANGUAGE_ID)
                    break;
            }
        return language;
    }

    /**
     * Depends only on the browser top: true for HTML_ID, HTML_TAG_ID, JAVA_SCRIPT_ID or
     * DOUBLE_QUOTE_STRING_WITH_PALIO_ID, and false for any other top or an empty stack.
     */
    public final boolean getSuperPalioCommentContextTypeInPalioObject() {
        return !browserLexerContext.isEmpty() &&
                (getLastContextOnBrowser() == TokenIDCorrector.HTML_ID
                        || getLastContextOnBrowser() == TokenIDCorrector.HTML_TAG_ID
                        || getLastContextOnBrowser() == TokenIDCorrector.JAVA_SCRIPT_ID
                        || getLastContextOnBrowser() == TokenIDCorrector.DOUBLE_QUOTE_STRING_WITH_PALIO_ID)

                || serverLexerContext.isEmpty()
                && (getLastContextOnBrowser() == TokenIDCorrector.HTML_ID
                || getLastContextOnBrowser() == TokenIDCorrector.HTML_TAG_ID
                || getLastContextOnBrowser() == TokenIDCorrector.JAVA_SCRIPT_ID);

    }


    /**
     * Needs more than two entries, with SUPER_PALIO_ID on top of BRACE_BLOCK_ID. [PALIO,
     * BRACE_BLOCK, SUPER_PALIO] is true; [BRACE_BLOCK, SUPER_PALIO] is false.
     */
    public final boolean isAnyNestedLeftBraceUnderSuperPalio() {
        return serverLexerContext.size() > 2 && serverLexerContext.get(serverLexerContext.size() - 1) == TokenIDCorrector.SUPER_PALIO_ID
                && serverLexerContext.get(serverLexerContext.size() - 2) == TokenIDCorrector.BRACE_BLOCK_ID;
    }

    public final void setPreviewEscapeChar() {
        if (serverLexerContext.isEmpty())
            escapeChar = null;
    }

    /**
     * Requires the same runtime class, equal stacks in the same order and equal flags; the escape
     * char is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParagraphContext that = (ParagraphContext) o;

        if (!getBrowserLexerContext().equals(that.getBrowserLexerContext())) return false;
        if (!getServerLexerContext().equals(that.getServerLexerContext())) return false;
        if (getLastContextType() != that.getLastContextType()) return false;

        return true;
    }
}
