/*
 * Keeps the lexer state carried across paragraphs during highlighting as two stacks of language
 * codes, one for server-side and one for browser-side languages, plus a flat stack that records
 * every push from either side in order. Each push method adds to one side stack and to the flat
 * stack together, and each pop removes from both. The lastContextType flag chooses which side
 * removeContext pops and which side getLastContext reads first. The value 1 is returned in place
 * of the top of an empty stack.
 */
package pl.com.obtalor.jpalio.lang.highlighting;

import java.util.ArrayList;
import java.util.List;

import torn.editor.syntax.ParagraphState;

public class ParagraphContext implements ParagraphState {
    /**
     * Flag values for lastContextType: true means browser, false means server.
     */
    public static final boolean BROWSER = true;
    public static final boolean SERVER = false;
    protected List<Integer> serverLexerContext;
    protected List<Integer> browserLexerContext;
    protected List<Integer> flatContext;
    /**
     * None of the push or pop methods change this flag; only the setter and the constructors write
     * it.
     */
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
     * Empties the lists in place, so any list handed in through a setter or the four-argument
     * constructor is emptied for its owner too. The flag keeps its value.
     */
    public void clear() {
        serverLexerContext.clear();
        browserLexerContext.clear();
        flatContext.clear();
    }

    /**
     * Stores the given lists themselves, so the caller and this object share them.
     */
    public ParagraphContext(List<Integer> serverLexerContext, List<Integer> browserLexerContext, List<Integer> flatContext, boolean lastContextType) {
        this.serverLexerContext = serverLexerContext;
        this.browserLexerContext = browserLexerContext;
        this.lastContextType = lastContextType;
        this.flatContext = flatContext;
    }

    /**
     * Copies the elements into new ArrayLists, so pushes and pops on the copy never reach the
     * source's lists.
     */
    public ParagraphContext(ParagraphContext paragraphContext) {
        serverLexerContext = new ArrayList<>();
        serverLexerContext.addAll(paragraphContext.getServerLexerContext());

        browserLexerContext = new ArrayList<>();
        browserLexerContext.addAll(paragraphContext.getBrowserLexerContext());
        flatContext = new ArrayList<>();
        flatContext.addAll(paragraphContext.getFlatContext());

        lastContextType = paragraphContext.getLastContextType();
    }

    /**
     * Starts with all three stacks empty and the browser side active.
     */
    public ParagraphContext() {
        serverLexerContext = new ArrayList<>(5);
        browserLexerContext = new ArrayList<>(5);
        flatContext = new ArrayList<>(10);
        lastContextType = BROWSER;
    }

    /**
     * Returns 1 for an empty stack, so on an empty stack a push of 1 counts as a repeat of the top
     * and is skipped.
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
     * Also drops the flat top, which only matches this pop when pops come in reverse order of
     * pushes. Returns false and changes nothing when the server stack is empty.
     */
    public final boolean removeLastContextFromServer() {
        if (serverLexerContext.isEmpty())
            return false;
        serverLexerContext.remove(serverLexerContext.size() - 1);
        flatContext.remove(flatContext.size() - 1);
        return true;
    }

    public final boolean removeLastContextFromBrowser() {
        if (browserLexerContext.isEmpty())
            return false;
        browserLexerContext.remove(browserLexerContext.size() - 1);
        flatContext.remove(flatContext.size() - 1);
        return true;
    }

    public final boolean getContextType() {
        return lastContextType;
    }

    /**
     * Compares the three lists element by element plus the flag. An instance of a subclass is
     * never equal to a plain ParagraphContext.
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
     * The allowed codes are checked only by assert, so with assertions off any value is pushed.
     */
    public final boolean addServerContext(int language) {
        assert ((language == 12037)
                || (language == 46143)
                || (language == 48149)
                || (language == 70219)
                || (language == 72225)
                || (language == 14043)
                || (language == 42129)
                || (language == 16049)
                || (language == 18055)
                || (language == 36109)
                || (language == 34103)
                || (language == 44135)
                || (language == 46141)
                || (language == 88273)
                || (language == 38115)
                || (language == 52163)
                || (language == 54169)
                || (language == 26079)
                || (language == 28085)
                || (language == 56175)
                || (language == 40121)
                || (language == 42127)
                || (language == 56177)
                || (language == 58183)
                || (language == 30091)
                || (language == 64201)
                || (language == 66207)
                || (language == 68213)
                || (language == 74231)
                || (language == 76237)) : "Incorrect language added to server context";

        // Pushing the current top again is skipped and returns false. For example, two calls with
        // 12037 leave a single entry.
        boolean addedLanguageOnStack = false;
        if (language != getLastContextOnServer()) {
            serverLexerContext.add(language);
            flatContext.add(language);
            addedLanguageOnStack = true;
        }
        return addedLanguageOnStack;
    }

    /**
     * Same repeat rule as the server side, with no check on the code.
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
     * Invalid codes are rejected even with assertions off. Unlike addServerContext, every call
     * pushes, so repeated codes stack up and each one needs its own pop.
     */
    public final void addServerCountingContext(int language) {
        if ((language != 96297)
                && (language != 98303)
                && (language != 100309)
                && (language != 102315)
                && (language != 104321)
                && (language != 106327)
                && (language != 126387)
                && (language != 128393)
                && (language != 130399)
                && (language != 120369)
                && (language != 122375)
                && (language != 124381)
                && (language != 132405)
                && (language != 134411)
                && (language != 136417)
                ) {
            throw new RuntimeException("Incorrect language added to server context");
        }

        serverLexerContext.add(language);
        flatContext.add(language);
    }

    /**
     * Same as the server counting push, for the browser stack.
     */
    public final void addBrowserCountingContext(int language) {
        if ((language != 108333)
                && (language != 110339)
                && (language != 112345)
                && (language != 114351)
                && (language != 116357)
                && (language != 118363)
                && (language != 138423)
                && (language != 140429)
                && (language != 142435)
                ) {
            throw new RuntimeException("Incorrect language added to browser context");
        }

        browserLexerContext.add(language);
        flatContext.add(language);
    }

    /**
     * Pops the side named by the flag; an empty side is left as it is.
     */
    public final void removeContext() {
        if (lastContextType == BROWSER) {
            removeLastContextFromBrowser();
        } else {
            removeLastContextFromServer();
        }
    }

    /**
     * With the flag on server and server stack [12037], this returns 12037. With an empty server
     * stack, or the flag on browser, it returns the browser top. When both stacks are empty it
     * returns 1.
     */
    public final int getLastContext() {
        int lastContext = 1;
        if (lastContextType == SERVER) {
            lastContext = getLastContextOnServer();
        }
        if (lastContext == 1) {
            lastContext = getLastContextOnBrowser();
        }
        return lastContext;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
