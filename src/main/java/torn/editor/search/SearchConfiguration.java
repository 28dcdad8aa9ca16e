package torn.editor.search;

/**
 * The pattern and options of one search, from which search processes are started.
 */
public interface SearchConfiguration {
    public SearchProcess startSearch();

    public MatchedTextResolver getMatchedText();
}
