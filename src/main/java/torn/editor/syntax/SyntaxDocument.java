/*
 * Keeps a syntax token set on every line of a plain text document and brings it up to date as the
 * text changes. Each line is a TokenizedLineElement whose DefaultTokenSet ends in a tokenizer
 * state. On an insert or a remove, the document retokenizes from the line before the edit and
 * stops once a line at or past the edit ends in the same state it had before. It then fires the
 * normal event, followed by a TokenSetUpdateEvent for the retokenized span. Token data is read
 * back through TokenInfo and TokenWalker objects built on the line elements. While any document
 * listener is registered, the document also listens to the StyleContext and to each of its styles,
 * and fires a whole-document change whenever a style changes.
 */
package torn.editor.syntax;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import torn.editor.common.SegmentCache;

/**
 * X is the tokenizer state type. With a null tokenizer, lines get their token sets from
 * InitialTokenSetCache instead of being tokenized.
 */
public class SyntaxDocument<X extends ParagraphState> extends PlainDocument
{
	/**
	 * Key under which a line element's getAttribute returns its token set rather than a stored
	 * attribute.
	 */
	public static final String TokenSetAttribute = "TokenSet";
	public static final String TabSizeAttribute = "TabSize";
	public static final String TextConversionAttribute = "TextConversion";
	public static final String SemanticAttribute = "SemanticAnalyzer";
	public static final String SemanticModelAttribute = "SemanticModelAnalyzer";
    
    private InitialTokenSetCache<X> initialTokenSetCache;
    protected StyleContext styleContext;
    protected Tokenizer<X> tokenizer;
    /**
     * These listeners are told of inserts and removals before any line is retokenized and before
     * ordinary document listeners run.
     */
    protected final List<DocumentPreTokenizerListener> preTokenizerListers;
    private ChangeListener styleChangeListener;
    private ChangeListener styleContextChangeListener;
    /**
     * Holds the styles that currently carry styleChangeListener; it is also the lock for all the
     * listener bookkeeping below.
     */
    private final ArrayList listeningStyles = new ArrayList();
    
    /**
     * The cache is created on first use rather than in a field initializer, because
     * PlainDocument's constructor calls createDefaultRoot, which reaches createLeafElement and
     * needs this cache before the subclass fields are assigned.
     */
    public InitialTokenSetCache<X> getInitialTokenSetCache(){
    	if(initialTokenSetCache==null) initialTokenSetCache = new InitialTokenSetCache<X>();
    	return initialTokenSetCache;
    }
    
    public void addPreTokenizerLister(DocumentPreTokenizerListener listener){
    	preTokenizerListers.add(listener);
    }

    public void removePreTokenizerLister(DocumentPreTokenizerListener listener){
    	preTokenizerListers.remove(listener);
    }

    public SyntaxDocument(){
    	this(new StyleContext(), null);
    }

    public SyntaxDocument(StyleContext context){
    	this(context, null);
    }

    public SyntaxDocument(Tokenizer<X> tokenizer){
    	this(new StyleContext(), tokenizer);
    }

    /**
     * A null tokenizer is allowed; every line then gets an initial token set from the cache.
     */
    public SyntaxDocument(StyleContext styleContext, Tokenizer<X> tokenizer){
    	// The super constructor builds the default root through createDefaultRoot, so that runs
    	// before tokenizer and preTokenizerListers are assigned below.
    	super(new GapContent());
        if(styleContext==null) throw new IllegalArgumentException("Null context");
        this.styleContext = styleContext;
        this.tokenizer = tokenizer;
        this.preTokenizerListers = new ArrayList<DocumentPreTokenizerListener>(1);
    }

    /**
     * Order matters here. Pre-tokenizer listeners see the event first, the lines are retokenized
     * next, ordinary listeners then get the insert event with the token sets already current, and
     * last comes the TokenSetUpdateEvent, when one was built.
     */
    protected void fireInsertUpdate(DocumentEvent event)
    {
        int offset = event.getOffset();
        int length = event.getLength();
        for(DocumentPreTokenizerListener listener : preTokenizerListers){
        	listener.insertUpdate(event);
        }
        DocumentEvent tokenEvent = updateTokensAfterInsert(offset, length);
        super.fireInsertUpdate(event);
        if(tokenEvent!=null) fireChangedUpdate(tokenEvent);
    }

    /**
     * Same order as fireInsertUpdate. When this runs, the text and line structure already reflect
     * the removal.
     */
    protected void fireRemoveUpdate(DocumentEvent event){
        int offset = event.getOffset();
        int length = event.getLength();
        for(DocumentPreTokenizerListener listener : preTokenizerListers){
        	listener.removeUpdate(event);
        }
        DocumentEvent tokenEvent = updateTokensAfterRemove(offset, length);
        super.fireRemoveUpdate(event);
        if(tokenEvent!=null) fireChangedUpdate(tokenEvent);
    }

    private DocumentEvent updateTokensAfterInsert(int offset, int length){
        Element root = getDefaultRootElement();
        int changeStart = -1;
        int changeEnd = -1;
        int firstIndex = root.getElementIndex(offset);
        // When the edit begins exactly at a line start, the loop starts one line earlier, so the
        // preceding line is retokenized as well.
        if(firstIndex>0 && offset==root.getElement(firstIndex).getStartOffset()) firstIndex--;
        int lastIndex = root.getElementIndex(offset + length);
        // State on entry to the first line: the end state of the line before it, or null for the
        // first line of the document.
        X state = firstIndex != 0 ? getLineLastContext(root.getElement(firstIndex - 1)) : null;
        // retokenize until a paragraph past the change ends in the same state as before
        for(int index = firstIndex; index < root.getElementCount();){
        	Element paragraphElement = root.getElement(index++); 
            // Read before updateParagraph replaces the line's token set, so it is the end state
            // from the previous tokenization.
            X oldState = getLineLastContext(root.getElement(index-1));
            state = updateParagraph(paragraphElement, state);
            // Stops only when the old end state is non-null and equal to the new one, and the line
            // is at or past lastIndex (index has already been advanced). A null old state never
            // stops the loop, so retokenizing then runs to the last line. The line that triggers
            // the stop is not added to the reported span.
            if(oldState!=null && oldState.equals(state) && lastIndex < index) break;
            if(changeStart < 0) changeStart = paragraphElement.getStartOffset();
            changeEnd = paragraphElement.getEndOffset();
        }

        if(changeStart<0) return null;
        return new TokenSetUpdateEvent(changeStart, changeEnd - changeStart, DocumentEvent.EventType.CHANGE);
    }

    /**
     * Same loop as updateTokensAfterInsert, run on the text after the removal.
     */
    private DocumentEvent updateTokensAfterRemove(int offset, int length){
        Element root = getDefaultRootElement();
        int changeStart = -1;
        int changeEnd = -1;
        int firstIndex = root.getElementIndex(offset);
        if(firstIndex>0 && offset==root.getElement(firstIndex).getStartOffset()) firstIndex--;
        int lastIndex = root.getElementIndex(offset + length);
        X state = firstIndex != 0 ? getLineLastContext(root.getElement(firstIndex-1)) : null;
        for(int index = firstIndex; index < root.getElementCount();){
        	Element paragraphElement = root.getElement(index++); 
            X oldState = getLineLastContext(root.getElement(index-1));
            state = updateParagraph(paragraphElement, state);
            if(oldState!=null && oldState.equals(state) && lastIndex < index) break;
            if(changeStart < 0) changeStart = paragraphElement.getStartOffset();
            changeEnd = paragraphElement.getEndOffset();
        }

        if(changeStart < 0) return null;
        return new TokenSetUpdateEvent(changeStart, changeEnd - changeStart, DocumentEvent.EventType.CHANGE);
    }

    private DocumentEvent updateTokens(){
        writeLock();
        try{
            if(getLength()<=1) return null;
            Element element = getDefaultRootElement();
            int i = element.getElementCount();
            X state = null;
            for(int j = 0; j < i; j++){
            	Element paragraphElement = element.getElement(j);
                state = updateParagraph(paragraphElement, state);
            }

            return new TokenSetUpdateEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
        }finally{
            writeUnlock();
        }
    }

    /**
     * Tokenizes one line, including its trailing newline, starting in the given state. It stores
     * the resulting token set on the element and returns the set's end state, which is the input
     * state for the next line.
     */
    private X updateParagraph(Element element, X state){
        int i = element.getStartOffset();
        int j = element.getEndOffset();
        // The segment from SegmentCache is released in the finally block, even when getText fails,
        // so its array is read only during tokenizeLine.
        Segment segment = SegmentCache.getSegment();
        DefaultTokenSet<X> tokens;
        try{
        	getText(i, j-i, segment);
	        // tokenizeLine receives the line's characters, the line's start offset in the document
	        // and this document. With no tokenizer, the line gets an initial token set spanning i
	        // to j.
	        tokens = tokenizer!=null ?
	        		(DefaultTokenSet<X>)tokenizer.tokenizeLine(state, segment.array, segment.offset, segment.count, i, this) :
	        		getInitialTokenSetCache().createInitialLineFullContext(i, j);
        }catch(BadLocationException ex){
            throw new IllegalStateException("Bad location : "+i+", "+j);
        }finally{
        	SegmentCache.releaseSegment(segment);
        }

        int tcount = tokens.getTokenCount();
        // Token sets must cover the whole line: at least one token, and a last token whose end,
        // relative to the line start, equals the line length. Example: a line from offset 40 to 46
        // holds 6 characters with its newline, so its last token must end at 6.
        if(tcount==0) throw new IllegalStateException("Invalid tokenization : no tokens");
        int lastLen = tokens.getTokenEndOffset(tcount-1);
        if(lastLen!=j-i) throw new IllegalStateException(
        		"Invalid tokenization : expected tokens of length "+(j-i)+", received "+lastLen);
        ((TokenizedLineElement)element).setLineFullContext(tokens);
        return tokens.getState();
    }

    /**
     * End state of a line's current token set; like updateParagraph, it relies on every line being
     * a TokenizedLineElement.
     */
    private X getLineLastContext(Element element){
        return ((TokenizedLineElement)element).getLineFullContext().getState();
    }

    /**
     * Swapping tokenizers retokenizes every line and fires a whole-document change; setting the
     * same instance again does nothing.
     */
    public void setTokenizer(Tokenizer newTokenizer){
        if(tokenizer!=newTokenizer){
            tokenizer = newTokenizer;
            revalidateDocument();
        }
    }

    /**
     * Retokenizes the whole document, then fires one CHANGE event over all of it.
     */
    public void revalidateDocument(){        
        updateTokens();
        fireChangedUpdate(new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE));
    }

    public Tokenizer getTokenizer(){
        return tokenizer;
    }

    /**
     * Initial structure: one section holding one line over offsets 0 to 1, which is the newline
     * every Swing document keeps at its end. This runs from the super constructor, before
     * tokenizer or preTokenizerListers are set.
     */
    protected AbstractDocument.AbstractElement createDefaultRoot(){
        writeLock();
        try{
            SectionElement section = new SectionElement(null);
            Element line = createLeafElement(section, null, 0, 1);
            section.replace(0, 0, new Element[] {
                line
            });
            return section;
        }finally{
            writeUnlock();
        }
    }

    /**
     * Returns the line containing offset i, found through the root's child index.
     */
    public Element getParagraphElement(int i){
        Element element = getDefaultRootElement();
        return element.getElement(element.getElementIndex(i));
    }

    /**
     * Every line element is a TokenizedLineElement, seeded with an initial token set for its span,
     * so getLineLastContext and token queries find a set before any tokenizing has happened.
     */
    protected Element createLeafElement(Element element, AttributeSet attributes, int i, int j){
        TokenizedLineElement line = new TokenizedLineElement(element, attributes, i, j);
        line.setLineFullContext(getInitialTokenSetCache().createInitialLineFullContext(i, j));
        return line;
    }

    public StyleContext getStyleContext(){
        return styleContext;
    }

    /**
     * Whatever style changed, one CHANGE event over the whole document is fired. The event is
     * ended first, so it is complete when listeners receive it.
     */
    private void styleChanged(Style style){
        DefaultDocumentEvent documentevent = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
        documentevent.end();
        fireChangedUpdate(documentevent);
    }

    /**
     * Brings the per-style listeners in line with the styles now in the StyleContext. Styles that
     * are new since the last call get styleChangeListener, styles still present are taken off the
     * copy, and whatever is left in the copy has left the context and loses the listener. Example:
     * previous [a, b], now [b, c]: c gains the listener, b keeps it, a loses it.
     */
    private void updateStylesListeningTo(){
        synchronized(listeningStyles){
        	StyleContext sc = getStyleContext();
            if(styleChangeListener==null) styleChangeListener = new StyleChangeHandler();
            ArrayList previousStyles = (ArrayList)listeningStyles.clone();
            listeningStyles.clear();
            for(Enumeration names = sc.getStyleNames(); names.hasMoreElements();){
                Style style = sc.getStyle((String)names.nextElement());
                listeningStyles.add(style);
                int index = previousStyles.indexOf(style);
                if(index==-1) style.addChangeListener(styleChangeListener);
                else previousStyles.remove(index);
            }

            for(int i = 0, len=previousStyles.size(); i < len; i++)
                ((Style)previousStyles.get(i)).removeChangeListener(styleChangeListener);

            // With no styles at all, the listener is dropped, and a new one is made on the next
            // sync.
            if(listeningStyles.size()==0) styleChangeListener = null;
        }
    }

    /**
     * Detaches from every tracked style; does nothing if no style listener exists.
     */
    private void removeStylesListeningTo(){
        synchronized(listeningStyles){
            if(styleChangeListener!=null){
                for(int i = 0, len=listeningStyles.size(); i < len; i++)
                    ((Style)listeningStyles.get(i)).removeChangeListener(styleChangeListener);

                listeningStyles.clear();
                styleChangeListener = null;
            }
        }
    }

    /**
     * Style listening is tied to having document listeners. The first document listener installs
     * it, under the same lock as the style bookkeeping.
     */
    public void addDocumentListener(DocumentListener listener){
        synchronized(listeningStyles){
            if(listenerList.getListenerCount(DocumentListener.class)==0)
                installStyleContextListener();
            super.addDocumentListener(listener);
        }
    }

    /**
     * Removing the last document listener uninstalls the context listener and every style
     * listener.
     */
    public void removeDocumentListener(DocumentListener listener){
        synchronized(listeningStyles){
            super.removeDocumentListener(listener);
            if(listenerList.getListenerCount(DocumentListener.class)==0)
                uninstallStyleContextListener();
        }
    }

    /**
     * The guard keeps repeated installs to one context listener; the first sync then attaches to
     * all current styles.
     */
    private void installStyleContextListener(){
        if(styleContextChangeListener==null){
            styleContextChangeListener = new StyleContextChangeHandler();
            getStyleContext().addChangeListener(styleContextChangeListener);
            updateStylesListeningTo();
        }
    }

    private void uninstallStyleContextListener(){
        if(styleContextChangeListener!=null){
            getStyleContext().removeChangeListener(styleContextChangeListener);
            styleContextChangeListener = null;
            removeStylesListeningTo();
        }
    }

    /**
     * With replace set, the element's existing attributes are cleared before the new ones are
     * added; otherwise the new ones are merged in.
     */
    private static void setElementAttributes(Element element, AttributeSet attributes, boolean replace){
    	AbstractDocument.AbstractElement absel = (AbstractDocument.AbstractElement)element;
        if(replace) absel.removeAttributes(absel.getAttributes());
        absel.addAttributes(attributes);
    }

    /**
     * Root attributes change at once under the write lock. The change event is posted to the Swing
     * event thread and fired there under a read lock, after this method has returned.
     */
    public void setRootAttributes(AttributeSet attributes, boolean replace){
        writeLock();
        try{
            setElementAttributes(getDefaultRootElement(), attributes, replace);
            final DefaultDocumentEvent dde = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    readLock();
                    try{
                        fireChangedUpdate(dde);
                    }finally{
                        readUnlock();
                    }
                }
            });
        }finally{
            writeUnlock();
        }
    }

    public void setParagraphAttributes(int i, int j, AttributeSet attributes, boolean replace){
        writeLock();
        try{
        	Element e = getDefaultRootElement();
            int first = e.getElementIndex(i);
            do{
            	Element paragraph = e.getElement(first++);
                setElementAttributes(paragraph, attributes, replace);
                if(paragraph.getEndOffset()>=i+j) break;
            }while(true);
            fireChangedUpdate(new AbstractDocument.DefaultDocumentEvent(i, j, DocumentEvent.EventType.CHANGE));
        }finally{
            writeUnlock();
        }
    }
	
	/**
	 * Snapshot of the token at a position: the line's start offset, its token set and the token
	 * index are fixed when the object is built, and the getters turn line-relative offsets into
	 * document offsets. If later edits push the stored range outside the text, getText fails and
	 * the text getters throw IllegalStateException.
	 */
	public TokenInfo getTokenInfoForPosition(final int positon){
    	final Tokenizer tk = getTokenizer();
    	if(tk==null) throw new IllegalStateException("Cannot access token data when tokenizer is null");
	    class Info extends TokenInfo{
	        final int paragraphStartOffset;
	        final TokenSet tokens;
	        final int token;
	        Info(int position){
	        	TokenizedLineElement paragraph = (TokenizedLineElement)getParagraphElement(position);
	            paragraphStartOffset = paragraph.getStartOffset();
	            tokens = paragraph.getLineFullContext();
	            token = tokens.getTokenIndexAtPosition(position-paragraphStartOffset);
	        }
	
	        @Override
	        public String getTokenStyle(){
	            return tk.getStyleName(tokens.getTokenType(token));
	        }
	
	        @Override
	        public int getTokenType(){
	            return tokens.getTokenType(token);
	        }
	
	        @Override
	        public int getTokenLength(){
	            return tokens.getTokenLength(token);
	        }
	
	        @Override
	        public int getTokenStartOffset(){
	            return paragraphStartOffset+tokens.getTokenStartOffset(token);
	        }
	
	        @Override
	        public int getTokenEndOffset(){
	            return paragraphStartOffset+tokens.getTokenEndOffset(token);
	        }
	
	        @Override
	        public String getTokenText(){
	            try{
	                int start = paragraphStartOffset+tokens.getTokenStartOffset(token);
	                int end = paragraphStartOffset+tokens.getTokenEndOffset(token);
	                return getText(start, end-start);
	            }catch(BadLocationException e){
	                throw new IllegalStateException("Stale data");
	            }
	        }
	
	        @Override
	        public Segment getTokenText(Segment seg){
	            try{
	                int start = paragraphStartOffset+tokens.getTokenStartOffset(token);
	                int end = paragraphStartOffset+tokens.getTokenEndOffset(token);
	                getText(start, end-start, seg);
	            }catch(BadLocationException e){
	                throw new IllegalStateException("Stale data");
	            }
	            return seg;
	        }
	
	    }
	    return new Info(positon);
	}

	/**
	 * Cursor over tokens across lines, starting at the token that holds position. The line count
	 * is fixed when the walker is built. next and previous step one token at a time and cross line
	 * boundaries, reloading the cached line data through update.
	 */
	public TokenWalker getTokenWalkerForPosition(final int position){
	    final Tokenizer tk = getTokenizer();
	    if(tk==null) throw new IllegalStateException("Cannot access token data when tokenizer is null");
	    final class Walker extends TokenWalker{
	        final Element root = getDefaultRootElement();
	        int paragraphIndex;
	        int paragraphStartOffset;
	        final int paragraphCount;
	        TokenSet tokens;
	        int tokenCount;
	        int token;
	
	        Walker(int position){
	            paragraphCount = root.getElementCount();
	            paragraphIndex = root.getElementIndex(position);
	            update();
	            token = tokens.getTokenIndexAtPosition(position-paragraphStartOffset);
	        }
	
	        @Override
	        public boolean next(){
	            token++;
	            if(token>=tokenCount){
	                paragraphIndex++;
	                if(paragraphIndex>=paragraphCount){
	                    paragraphIndex--;
	                    token--;
	                    return false;
	                }
	                update();
	                token = 0;
	            }
	            return true;
	        }
	
	        @Override
	        public boolean previous(){
	            token--;
	            if(token<0){
	                paragraphIndex--;
	                if(paragraphIndex<0){
	                    paragraphIndex = 0;
	                    token = 0;
	                    return false;
	                }
	                update();
	                token = tokenCount-1;
	            }
	            return true;
	        }
	
	        /**
	         * Reloads the start offset, token set and token count for the line at paragraphIndex.
	         * Every line change needs this, since all the getters read these fields.
	         */
	        void update(){
	            TokenizedLineElement paragraph = (TokenizedLineElement)root.getElement(paragraphIndex);
	            paragraphStartOffset = paragraph.getStartOffset();
	            tokens = paragraph.getLineFullContext();
	            tokenCount = tokens.getTokenCount();
	        }
	
	        @Override
	        public String getTokenStyle(){
	            return tk.getStyleName(tokens.getTokenType(token));
	        }
	        @Override
	        public int getTokenType(){
	            return tokens.getTokenType(token);
	        }
	        @Override
	        public int getTokenLength(){
	            return tokens.getTokenLength(token);
	        }
	        @Override
	        public int getTokenStartOffset(){
	            return paragraphStartOffset+tokens.getTokenStartOffset(token);
	        }
	        @Override
	        public int getTokenEndOffset(){
	            return paragraphStartOffset+tokens.getTokenEndOffset(token);
	        }
	        @Override
	        public String getTokenText(){
	            try{
	                int start = paragraphStartOffset+tokens.getTokenStartOffset(token);
	                int end = paragraphStartOffset+tokens.getTokenEndOffset(token);
	                return getText(start, end-start);
	            }catch(BadLocationException e){
	                throw new IllegalStateException("Stale data");
	            }
	        }
	        @Override
	        public Segment getTokenText(Segment seg){
	            try{
	                int start = paragraphStartOffset+tokens.getTokenStartOffset(token);
	                int end = paragraphStartOffset+tokens.getTokenEndOffset(token);
	                getText(start, end-start, seg);
	            }catch(BadLocationException e){
	                throw new IllegalStateException("Stale data");
	            }
	            return seg;
	        }
	    }
	    return new Walker(position);
	}

	/**
	 * A separate subclass of DefaultDocumentEvent, used for the CHANGE events fired after
	 * retokenizing, so a listener can tell those events apart from other CHANGE events by type.
	 */
	public class TokenSetUpdateEvent extends AbstractDocument.DefaultDocumentEvent
    {

        public TokenSetUpdateEvent(int i, int j, EventType evType){
            super(i, j, evType);
        }
    }

    /**
     * Runs when the StyleContext changes, and brings the per-style listeners back in line with the
     * current styles.
     */
    final class StyleContextChangeHandler implements ChangeListener
    {
        public void stateChanged(ChangeEvent changeevent){
            updateStylesListeningTo();
        }

    }

    /**
     * Passes the changed style on when the event source is a Style, and null otherwise.
     */
    final class StyleChangeHandler implements ChangeListener
    {
        public void stateChanged(ChangeEvent changeevent){
            Object source = changeevent.getSource();
            styleChanged(source!=null && (source instanceof Style) ? (Style)source : null);
        }
    }

    /**
     * Line element that holds the line's current token set. Its name, content, is what
     * SyntaxEditorKit's view factory matches to make line views.
     */
    public class TokenizedLineElement extends AbstractDocument.LeafElement
    {
    	DefaultTokenSet<X> lineFullContext;
    	
        public TokenizedLineElement( Element element, AttributeSet attributes, int start,
                int end){
            super(element, attributes, start, end);
        }

        @Override
        public Object getAttribute(Object obj){
            // The token set is exposed under TokenSetAttribute without being stored in the
            // attribute set.
            if(TokenSetAttribute.equals(obj)) return lineFullContext;
            return super.getAttribute(obj);
        }

        public void setLineFullContext(DefaultTokenSet<X> tokenset){
            lineFullContext = tokenset;
        }

        public DefaultTokenSet<X> getLineFullContext(){
            return lineFullContext;
        }

        public String getName(){
            return "content";
        }
    }
	
    /**
     * Root element named section, which the view factory maps to a vertical BoxView.
     */
    protected class SectionElement extends AbstractDocument.BranchElement
    {

        public String getName(){
            return "section";
        }

        /**
         * Every incoming line is reset to an initial token set before it is added, so lines
         * created by an edit hold placeholder tokens until fireInsertUpdate or fireRemoveUpdate
         * retokenizes them.
         */
        public void replace(int i, int j, Element elements[]){
            for(int k = 0; k < elements.length; k++){
                TokenizedLineElement line = (TokenizedLineElement)elements[k];
                line.setLineFullContext(getInitialTokenSetCache().createInitialLineFullContext(line.getStartOffset(), line.getEndOffset()));
            }

            super.replace(i, j, elements);
        }

        public SectionElement(AttributeSet attributes){
            super(null, attributes);
        }
    }

}
