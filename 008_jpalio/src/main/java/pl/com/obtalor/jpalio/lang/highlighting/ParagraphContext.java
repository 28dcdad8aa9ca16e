/*
 * Holds the lexer state carried between paragraphs of the highlighting editor as two stacks of
 * integer language codes, one for server code and one for browser code. Every push or pop on
 * either stack also appends to or removes the tail of flatContext, which keeps all pushes in one
 * combined order. lastContextType records which stack is current and chooses the stack used by
 * removeContext and getLastContext. An empty stack reports 1 as its top, and the push methods
 * compare against that top.
 */
package pl.com.obtalor.jpalio.lang.highlighting;

import java.util.ArrayList;
import java.util.List;

import torn.editor.syntax.ParagraphState;

/**
 * <b> Context for lexers</b>
 */
public class ParagraphContext implements ParagraphState {

    /**
     * These two constants are the only values lastContextType takes; BROWSER is true, so a plain
     * boolean test on lastContextType means browser.
     */
    public static final boolean BROWSER = true;
    public static final boolean SERVER = false;

    /**
     * Stack of server language codes whose last element is the current top; it is read and changed
     * only at its tail.
     */
    protected List<Integer> serverLexerContext;

    protected List<Integer> browserLexerContext;

    /**
     * Every push onto either stack also appends here and every pop removes the last element. As
     * long as the lists change only through these methods, its length equals the two stack sizes
     * combined.
     */
    protected List<Integer> flatContext;

    protected boolean lastContextType;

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

    public List<Integer> getFlatContext() {
        return flatContext;
    }

    public void setFlatContext(List<Integer> flatContext) {
        this.flatContext = flatContext;
    }

    public final boolean getLastContextType() {
        return lastContextType;
    }

    public final void setLastContextType(boolean lastContextType) {
        this.lastContextType = lastContextType;
    }

    /**
     * Empties all three lists but leaves lastContextType as it was.
     */
    public void clear() {
        serverLexerContext.clear();
        browserLexerContext.clear();
        flatContext.clear();
    }

    /**
     * Stores the given lists themselves without copying, so later changes made by the caller to
     * those lists show up in this context, and the other way round.
     */
    public ParagraphContext(final List<Integer> serverLexerContext, final List<Integer> browserLexerContext, final List<Integer> flatContext, final boolean lastContextType) {
        this.serverLexerContext = serverLexerContext;
        this.browserLexerContext = browserLexerContext;
        this.lastContextType = lastContextType;
        this.flatContext = flatContext;
    }

    /**
     * Copies each list into a new ArrayList, so pushes and pops on the copy do not affect the
     * source context.
     */
    public ParagraphContext(final ParagraphContext paragraphContext) {
        this.serverLexerContext = new ArrayList<Integer>();
        this.serverLexerContext.addAll(paragraphContext.getServerLexerContext());

        this.browserLexerContext = new ArrayList<Integer>();
        this.browserLexerContext.addAll(paragraphContext.getBrowserLexerContext());

        this.flatContext = new ArrayList<Integer>();
        this.flatContext.addAll(paragraphContext.getFlatContext());

        this.lastContextType = paragraphContext.getLastContextType();
    }

    /**
     * Starts with empty stacks and browser as the current side; the numbers are only initial
     * capacities.
     */
    public ParagraphContext() {
        this.serverLexerContext = new ArrayList<Integer>(5);
        this.browserLexerContext = new ArrayList<Integer>(5);
        this.flatContext = new ArrayList<Integer>(10);
        this.lastContextType = BROWSER;
    }

    /**
     * An empty stack reports 1 instead of throwing. A value of 1 is therefore indistinguishable
     * from an actual top of 1, which getLastContext relies on when it falls back to the browser
     * stack.
     */
    public final int getLastContextOnServer() {
        if (serverLexerContext.size() <= 0) {
            return 1;
        }

        return serverLexerContext.get(serverLexerContext.size() - 1);
    }

    public final int getLastContextOnBrowser() {
        if (browserLexerContext.size() <= 0) {
            return 1;
        }

        return browserLexerContext.get(browserLexerContext.size() - 1);
    }

    /**
     * Returns false and changes nothing when the server stack is empty. Otherwise it also drops
     * the last flatContext entry, whichever stack that entry was pushed from.
     */
    public final boolean removeLastContextFromServer() {
        if (serverLexerContext.isEmpty()) {
            return false;
        }

        serverLexerContext.remove(serverLexerContext.size() - 1);
        flatContext.remove(flatContext.size() - 1);

        return true;
    }

    public final boolean removeLastContextFromBrowser() {
        if (browserLexerContext.isEmpty()) {
            return false;
        }

        browserLexerContext.remove(browserLexerContext.size() - 1);
        flatContext.remove(flatContext.size() - 1);

        return true;
    }

    public final boolean getContextType() {
        return this.lastContextType;
    }

    /**
     * Two contexts are equal only when all three lists hold the same codes in the same order and
     * the current side matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParagraphContext that = (ParagraphContext) o;

        return getBrowserLexerContext().equals(that.getBrowserLexerContext()) &&
               getServerLexerContext().equals(that.getServerLexerContext()) &&
               getFlatContext().equals(that.getFlatContext()) &&
               getLastContextType() == that.getLastContextType();

    }

    /**
     * The assert is checked only when assertions are enabled with -ea; without them any code is
     * accepted. A push happens only when the code differs from the current top, so the same
     * language never appears twice in a row, and the return value tells the caller whether
     * anything was pushed.
     */
    public final boolean addServerContext(int language) {
        assert language == 12037 ||
               language == 46143 ||
               language == 48149 ||
               language == 70219 ||
               language == 72225 ||
               language == 14043 ||
               language == 42129 ||
               language == 16049 ||
               language == 18055 ||
               language == 36109 ||
               language == 34103 ||
               language == 44135 ||
               language == 46141 ||
               language == 88273 ||
               language == 38115 ||
               language == 52163 ||
               language == 54169 ||
               language == 26079 ||
               language == 28085 ||
               language == 56175 ||
               language == 40121 ||
               language == 42127 ||
               language == 56177 ||
               language == 58183 ||
               language == 30091 ||
               language == 64201 ||
               language == 66207 ||
               language == 68213 ||
               language == 74231 ||
               language == 76237 :
                "Incorrect language added to server context";

        boolean addedLanguageOnStack = false;

        // For example, if the server top is 12037, adding 12037 again returns false and changes
        // nothing, while adding 46143 pushes it onto both lists and returns true.
        if (language != getLastContextOnServer()) {
            serverLexerContext.add(language);
            flatContext.add(language);

            addedLanguageOnStack = true;
        }

        return addedLanguageOnStack;
    }

    /**
     * Same push-if-different rule as the server version, but no set of allowed codes is checked
     * here.
     */
    public final boolean addBrowserContext(int language) {
        boolean addedLanguageOnStack = false;

        if (language != getLastContextOnBrowser()) {
            browserLexerContext.add(language);
            flatContext.add(language);

            addedLanguageOnStack = true;
        }

        return addedLanguageOnStack;
    }

    /**
     * Unlike addServerContext, this always pushes, even when the code equals the current top, so
     * repeated entries record nesting depth. Codes outside the accepted set throw a
     * RuntimeException whether or not assertions are enabled.
     */
    public final void addServerCountingContext(int language) {
        if (language != 98303 &&
            language != 100309 &&
            language != 102315 &&
            language != 104321 &&
            language != 106327 &&
            language != 108333 &&
            language != 128393 &&
            language != 130399 &&
            language != 132405 &&
            language != 122375 &&
            language != 124381 &&
            language != 126387 &&
            language != 134411 &&
            language != 136417 &&
            language != 138423){
            throw new RuntimeException("Incorrect language added to server context");
        }

        serverLexerContext.add(language);
        flatContext.add(language);
    }

    public final void addBrowserCountingContext(int language) {
        if (language != 110339 &&
            language != 112345 &&
            language != 114351 &&
            language != 116357 &&
            language != 118363 &&
            language != 120369 &&
            language != 140429 &&
            language != 142435 &&
            language != 144441) {
            throw new RuntimeException("Incorrect language added to browser context");
        }

        browserLexerContext.add(language);
        flatContext.add(language);
    }

    /**
     * Pops from the stack named by lastContextType; an empty stack is ignored because the boolean
     * result of the pop is discarded.
     */
    public final void removeContext() {
        if (lastContextType == BROWSER) {
            removeLastContextFromBrowser();
        } else {
            removeLastContextFromServer();
        }
    }

    /**
     * With SERVER current, the server top is used unless it reports 1, in which case the browser
     * top is taken instead; with BROWSER current, the browser top is used directly. For example,
     * with SERVER current, an empty server stack and a browser stack of [110339], the result is
     * 110339.
     */
    public final int getLastContext() {
        int lastContext = 1;
        if (lastContextType != BROWSER) {
            lastContext = getLastContextOnServer();
        }

        if (lastContext == 1) {
            lastContext = getLastContextOnBrowser();
        }

        return lastContext;
    }
}
