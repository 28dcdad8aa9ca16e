/*
 * Finds HTML-like tags in a SyntaxDocument by walking its tokens: "TagMarker" tokens hold the
 * brackets "<", "</", ">" and "/>", and an "HtmlTag" token holds the name. nextTag and previousTag
 * each build one tag as a DefaultTagInfo of document offsets and move the shared TokenWalker
 * across it. Walker wraps them in a cursor that moves both ways and remembers the bounds of its
 * current tag. matchClosingTagToInsert and findComplementaryTag walk that cursor and pair start
 * and end tags by name, ignoring case, using a stack of names. Every name on the stack and every
 * scratch Segment is borrowed from SegmentCache and returned in finally blocks.
 */
package torn.editor.syntax.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import torn.editor.common.SegmentCache;
import torn.editor.common.SegmentUtilities;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

/**
 *    Utility for locating and matching tags.
 */
public class TagParser {

    public static TagWalker getTagWalkerForPosition(final SyntaxDocument doc, int pos) {
        return new Walker(doc, pos);
    }

    /**
     * The cursor's position is the current tag's offset range. One TokenWalker is reused for every
     * step, so each step continues from where the previous scan left the token.
     */
    final static class Walker extends TagWalker {
        final SyntaxDocument document;
        final Segment text = new Segment();
        final TokenWalker token;
        /**
         * When no tag was found at the starting position, currentTag is null and both bounds equal
         * that position. next and previous then skip tokens relative to that point.
         */
        TagInfo currentTag;
        int currentTagStart;
        int currentTagEnd;

        Walker(SyntaxDocument doc, int pos) {
            this.document = doc;
            this.token = doc.getTokenWalkerForPosition(pos);
            // After a successful parse the token walker rests on the tag's closing marker, which
            // is where next() starts scanning from.
            this.currentTag = getTagForPosition(document, token, text);
            if (currentTag == null) {
                currentTagStart = currentTagEnd = pos;
            } else {
                currentTagStart = currentTag.getTagStartOffset();
                currentTagEnd = currentTag.getTagEndOffset();
            }
        }

        public TagInfo current() {
            return currentTag;
        }

        public boolean next() {
            // skip tokens that are still inside current tag
            while (token.getTokenStartOffset() < currentTagEnd) {
                if (!token.next()) {
                    return false;
                }
            }

            // find next tag
            DefaultTagInfo info = new DefaultTagInfo(document);
            // nextTag stops at the first marker it reaches, so a stray ">" before the next "<"
            // ends the walk with false. On false the current tag is kept, but the token walker has
            // already moved.
            if (!nextTag(token, text, info)) {
                return false;
            } else {
                currentTag = info;
                currentTagStart = info.startOffset;
                currentTagEnd = info.endOffset;
                return true;
            }
        }
        
        public boolean previous() {
            // skip tokens that are still inside current tag
            while (token.getTokenEndOffset() > currentTagStart) {
                if (!token.previous()) {
                    return false;
                }
            }

            // find previous tag
            DefaultTagInfo info = new DefaultTagInfo(document);
            if (!previousTag(token, text, info)) {
                return false;
            } else {
                currentTag = info;
                currentTagStart = info.startOffset;
                currentTagEnd = info.endOffset;
                return true;
            }
        }
    }

    
    /**
     * The borrowed segment only holds marker text during parsing. The returned TagInfo keeps
     * offsets and the document, so releasing the segment afterwards leaves the result usable.
     */
    public static TagInfo getTagForPosition(final SyntaxDocument doc, int pos) {
        final Segment segmentCache = SegmentCache.getSegment();
        try {
            TokenWalker token = doc.getTokenWalkerForPosition(pos);
            return getTagForPosition(doc, token, segmentCache);
        } finally {
            SegmentCache.releaseSegment(segmentCache);
        }
    }

    /**
     * Walks backward to the nearest opening marker and then parses the tag forward from it.
     * Example: with pos on the ">" of "<b>", that first ">" is passed over, the walk reaches "<",
     * and nextTag returns the whole "<b>".
     */
    private static TagInfo getTagForPosition(final Document doc, final TokenWalker token, final Segment text) {
        boolean atFirst = true;
        do {
            // look for a tag marker token
            if (token.getTokenStyle() == "TagMarker") {
                // only "<" or "</" opens a tag
                token.getTokenText(text);
                if (isStartTagOpenMarker(text) || isEndTagOpenMarker(text)) {
                    // find rest of the tag
                    DefaultTagInfo tag = new DefaultTagInfo(doc);
                    return nextTag(token, text, tag) ? tag : null;
                } else if (!atFirst) {
                    return null;
                }
            }
            atFirst = false;
        } while (token.previous());
        return null;
    }

    /**
     * Returns the name of the innermost start tag before insertOffset that is still open, or null.
     * Example: for "<div><br><span></span>" with "br" in voidElements, </span> is pushed, <span>
     * pops it, <br> is skipped as void, and "div" is returned.
     */
    public static String matchClosingTagToInsert(final SyntaxDocument doc, final int insertOffset, final Collection voidElements) {
        // get initial tag that is just before position
        TagWalker tag = getTagWalkerForPosition(doc, insertOffset - 1);
        // The position just before the insert point may be outside any tag; in that case the
        // search starts from the nearest complete tag behind it.
        if (tag.current() == null && !tag.previous()) {
            return null;
        } else {
            // find the first unclosed tag
            final Stack stack = new Stack();
            final Segment segment = SegmentCache.getSegment();
            try {
                do {
                    final TagInfo info = tag.current();
                    // Types 3 and 4 (tags closed with "/>") match no case, so they never open or
                    // close anything here.
                    switch (info.getTagType()) {
                        case 1: { // start tag
                            if (stack.isEmpty()) {
                                if (!containsIgnoreCase(voidElements, info.getTagName(segment))) {
                                    // toString copies the name out before the segment is returned
                                    // to the cache in the finally block.
                                    return segment.toString();
                                }
                            } else {
                                // A start tag that does not match the innermost pending end tag is
                                // treated as never closed and skipped; the stack is left as it is.
                                Segment match = peekTag(stack);
                                if (SegmentUtilities.equalsIgnoreCase(info.getTagName(segment), match)) {
                                    popTag(stack);
                                }
                            }
                            break;
                        }

                        case 2: { // end tag
                            pushTag(stack, info);
                            break;
                        }
                    }
                } while (tag.previous());
            } finally {
                disposeTagStack(stack);
                SegmentCache.releaseSegment(segment);
            }
            return null;
        }    
    }

    /**
     * Treats a null collection as empty, so every start tag then counts as needing a closing tag.
     * Each element is cast to String.
     */
    private static boolean containsIgnoreCase(Collection col, Segment seg) {
        if (col == null) {
            return false;
        } else {
            for (Iterator it = col.iterator(); it.hasNext(); ) {
                final String s = (String)it.next();
                if (SegmentUtilities.equalsIgnoreCase(seg, s)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static TagInfo findComplementaryTag(final SyntaxDocument doc, int pos) {
        return findComplementaryTag(getTagWalkerForPosition(doc, pos));
    }

    /**
     * Returns the end tag that closes a start tag, or the start tag that an end tag closes, or
     * null. When the current tag is of type 3 or 4, neither search runs.
     */
    public static TagInfo findComplementaryTag(TagWalker tag) {
        TagInfo t = tag.current();
        if (t == null) {
            return null;
        }
        // complementary tag needs to have the same tag name
        Stack stack = new Stack();
        // The stack holds names that are still waiting for a match. Each branch checks for
        // emptiness after every pop, so peekTag is only called on a non-empty stack.
        pushTag(stack, t);

        final int type = t.getTagType();
        final Segment segment = SegmentCache.getSegment();
        try {
            if (type == 1) { // start tag: search forward
                loop:
                while (tag.next()) {
                    t = tag.current();
                    switch (t.getTagType()) {
                        case 2: {
                            // The same end tag is compared against deeper stack entries until one
                            // matches. Example: in "<ul><li>x</ul>" the stack is [ul, li]; </ul>
                            // pops li as implicitly closed, then matches ul and is returned.
                            while (true) {
                                if (SegmentUtilities.equalsIgnoreCase(t.getTagName(segment), peekTag(stack))) {
                                    popTag(stack);
                                    if (stack.isEmpty()) {
                                        return t;
                                    } else {
                                        continue loop;
                                    }
                                } else {
                                    // If popping empties the stack, the end tag closed a tag
                                    // outside the starting one, which means the starting tag was
                                    // implicitly closed and has no partner.
                                    popTag(stack);
                                    if (stack.isEmpty()) {
                                        return null;
                                    }
                                }
                            }
                        }

                        case 1:
                            pushTag(stack, t);                               
                            break;
                    }
                }
            } else if (type == 2) { // end tag: search backward
                // When searching backward, unmatched start tags are simply passed over. Only a
                // start tag whose name matches the innermost pending end tag pops the stack.
                while (tag.previous()) {
                    t = tag.current();
                    switch (t.getTagType()) {
                        case 2:
                            pushTag(stack, t);
                            break;

                        case 1:
                            if (SegmentUtilities.equalsIgnoreCase(t.getTagName(segment), peekTag(stack))) {
                                popTag(stack);
                                if (stack.isEmpty()) {
                                    return t;
                                }
                            }
                            break;
                    }
                }
            }
            return null;
        } finally {
            disposeTagStack(stack);
            SegmentCache.releaseSegment(segment);
        }
    }

    /**
     * The pushed segment is borrowed from SegmentCache and now belongs to the stack. It must leave
     * the stack through popTag or disposeTagStack so that it is returned.
     */
    private static void pushTag(Stack stack, TagInfo t) {
        Segment copy = t.getTagName(SegmentCache.getSegment());
        stack.push(copy);
    }

    private static void popTag(Stack stack) {
        SegmentCache.releaseSegment((Segment)stack.pop());
    }
    
    private static Segment peekTag(Stack stack) {
        return (Segment)stack.peek();
    }
    
    /**
     * Returns every remaining segment to the cache but leaves the stack itself unchanged; callers
     * drop the stack afterwards.
     */
    private static void disposeTagStack(Stack stack) {
        for (int i=0,sz=stack.size(); i<sz; i++) {
            SegmentCache.releaseSegment((Segment)stack.get(i));
        }
    }

    /**
     * Skips forward to the first marker, which must be "<" (type 1) or "</" (type 2). It then
     * scans on until ">" or "/>" and leaves the walker on that closing marker. On false, the
     * fields of tag may be partly filled.
     */
    private static boolean nextTag(TokenWalker tok, Segment text, DefaultTagInfo tag) {
        do {
            if (tok.getTokenStyle() == "TagMarker") {
                // find out whether it is a start or an end tag
                tok.getTokenText(text);
                if (isStartTagOpenMarker(text)) {
                    tag.startOffset = tok.getTokenStartOffset();
                    tag.type = 1;
                } else if (isEndTagOpenMarker(text)) {
                    tag.startOffset = tok.getTokenStartOffset();
                    tag.type = 2;
                } else {
                    return false;
                }
                // find out tag name and end
                while (tok.next()) {
                    String tokStyle = tok.getTokenStyle();
                    // When several name tokens occur, the last one wins. Tokens of other styles,
                    // such as attributes, are passed over without effect.
                    if (tokStyle == "HtmlTag") {
                        tag.nameOffset = tok.getTokenStartOffset();
                        tag.nameLength = tok.getTokenEndOffset() - tag.nameOffset;
                    } else if (tokStyle == "TagMarker") {
                        tok.getTokenText(text);
                        if (isTagEndMarker(text)) {
                            tag.endOffset = tok.getTokenEndOffset();
                            return true;    
                        } else if (isEmptyTagEndMarker(text)) {
                            if (tag.type == 1) {
                                tag.type = 3;
                            } else {
                                tag.type = 4;
                            }
                            tag.endOffset = tok.getTokenEndOffset();
                            return true;
                        } else {
                            return false;
                        }
                    } 
                } // while
                // The tokens ran out before a closing marker was found, so the tag is left
                // unfinished.
                return false;
            }
        } while (tok.next());
        return false;
    }
    
    /**
     * Mirror of nextTag: the first marker found going backward must be ">" or "/>". The scan then
     * continues back to the opening marker and leaves the walker on it. The final type depends on
     * both ends: ">" with "</" gives 2, "/>" with "</" gives 4.
     */
    private static boolean previousTag(TokenWalker tok, Segment text, DefaultTagInfo tag) {
        do {            
            if (tok.getTokenStyle() == "TagMarker") {
                // find out how the tag is closed
                tok.getTokenText(text);
                if (isTagEndMarker(text)) {
                    tag.type = 1;
                    tag.endOffset = tok.getTokenEndOffset();
                } else if (isEmptyTagEndMarker(text)) {
                    tag.type = 3;
                    tag.endOffset = tok.getTokenEndOffset();
                } else {
                    return false;
                }
                // find out tag name and start
                while (true) {
                    if (tok.previous()) {
                        String tokStyle = tok.getTokenStyle();
                        if (tokStyle == "HtmlTag") {
                            tag.nameOffset = tok.getTokenStartOffset();
                            tag.nameLength = tok.getTokenEndOffset() - tag.nameOffset;
                        } else if (tokStyle == "TagMarker") {
                            tok.getTokenText(text);
                            if (isStartTagOpenMarker(text)) {
                                tag.startOffset = tok.getTokenStartOffset();
                                return true;    
                            } else if (isEndTagOpenMarker(text)) {
                                if (tag.type == 1) {
                                    tag.type = 2;
                                } else {
                                    tag.type = 4;
                                }
                                tag.startOffset = tok.getTokenStartOffset();
                                return true;
                            } else {
                                return false;
                            }
                        } 
                    } else {
                        return false;
                    }
                } // while 
            }
        } while (tok.previous());
        return false;
    }

    /**
     * Only the exact marker text matches; count is checked first so that the array reads stay
     * within the segment.
     */
    private static boolean isStartTagOpenMarker(Segment text) {
        return text.count == 1 && text.array[text.offset] == '<';
    }
    
    private static boolean isEndTagOpenMarker(Segment text) {
        return text.count == 2 && text.array[text.offset] == '<' && text.array[text.offset + 1] == '/';
    }
    
    private static boolean isTagEndMarker(Segment text) {
        return text.count == 1 && text.array[text.offset] == '>';
    }
    
    private static boolean isEmptyTagEndMarker(Segment text) {
        return text.count == 2 && text.array[text.offset] == '/' && text.array[text.offset + 1] == '>';
    }

    /**
     * Stores offsets taken when the tag was parsed. After the document is edited they can point at
     * the wrong text or out of range, and the name getters then throw IllegalStateException.
     */
    static final class DefaultTagInfo extends TagInfo {
        final Document document;
        int startOffset;
        int endOffset;
        int nameOffset;
        int nameLength;
        /**
         * 1 is a start tag, 2 an end tag, 3 a start tag closed with "/>", and 4 an end tag closed
         * with "/>".
         */
        int type;

        DefaultTagInfo(Document d) {
            document = d;
        }

        /**
         * Covers the whole tag including the brackets; for "<br/>" starting at offset 10,
         * endOffset is 15 and the length is 5.
         */
        public int getTagLength() {
            return endOffset - startOffset;
        }

        public String getTagName() {
            try {
                return document.getText(nameOffset, nameLength);
            } catch (BadLocationException ble) {
                // should not normally happen
                throw new IllegalStateException("Stale data");
            }
        }

        /**
         * Fills the caller's segment with the name text and returns that same segment, so a reused
         * segment is overwritten by each call.
         */
        public Segment getTagName(Segment segment) {
            try {
                document.getText(nameOffset, nameLength, segment);
                return segment;
            } catch (BadLocationException ble) {
                // should not normally happen
                throw new IllegalStateException("Stale data");
            }
        }

        public int getTagStartOffset() {
            return startOffset;
        }

        public int getTagEndOffset() {
            return endOffset;
        }

        public int getTagType() {
            return type;
        }

    }
    
}
