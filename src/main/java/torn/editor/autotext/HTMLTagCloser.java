/*
 * Generates the rest of an HTML closing tag once "</" has just been typed in a SyntaxDocument.
 * getAutoText checks the token before the caret, asks TagParser which tag to close while skipping
 * the configured unclosed tags, and returns that name followed by '>'. The unclosed-tag collection
 * is the only state, and it is replaced through setUnclosedTags.
 */
package torn.editor.autotext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import torn.editor.common.SegmentCache;
import torn.editor.common.SegmentUtilities;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.editor.syntax.util.TagParser;

/**
 * A simple generator of auto-text that generates the matching HTML closing tag
 * when the closing tag opener <code>&lt;/</code> is typed. Tags that are never
 * closed can be configured with <code>setUnclosedTags</code>.
 *
 * @see AutoText
 *
 */
public class HTMLTagCloser implements AutoTextGenerator {

    private static final Collection DEFAULT_UNCLOSED_TAGS = Arrays.asList(new String[]{
        "br", "image",
        "meta", "hr",
        "img", "input"
    });

    /**
     * Holds the shared default list until setUnclosedTags assigns a new one.
     */
    private Collection unclosedTags = DEFAULT_UNCLOSED_TAGS;



    public String getAutoText(Document doc, int insertOffset) {
        if (insertOffset <= 3 && insertOffset >= doc.getLength()) return null;
        
        // only syntax documents are supported at the moment
        if (!(doc instanceof SyntaxDocument)) return null;
        
        // The pooled segment is released in the finally block, so every early return also gives it
        // back.
        Segment segment = SegmentCache.getSegment();
        try
        {
          SyntaxDocument tokenDoc = (SyntaxDocument) doc;
          TokenInfo tokenBeforeCaret = tokenDoc.getTokenInfoForPosition(insertOffset - 1);
          
          // Returns null unless the token starts two characters back, has style "TagMarker", reads
          // "</", and is not followed by a letter; for "<p>x</" with the caret at 6, the token
          // starts at 4 and passes.
          if (
      
               (
                 (tokenBeforeCaret.getTokenStartOffset() != insertOffset - 2)
             ||
               !tokenBeforeCaret.getTokenStyle().equals("TagMarker")
             ||
               !SegmentUtilities.equals(tokenBeforeCaret.getTokenText(segment), "</")
               )
               || (
                (insertOffset < tokenDoc.getLength())
                && Character.isLetter(getChar(tokenDoc, insertOffset, segment))
        ))
                   
                   {
                     return null;
                                                                }
          
          // Offset insertOffset - 3 is the character just before the "</" marker.
          String matchingTag = TagParser.matchClosingTagToInsert(tokenDoc, insertOffset - 3, unclosedTags);
          if (matchingTag == null) return null;
          
          StringBuffer sb = new StringBuffer(matchingTag.length() + 1);
          sb.append(matchingTag);
          sb.append('>');
          return sb.toString();
        }
        finally
        {
          SegmentCache.releaseSegment(segment);
        }
    }

    /**
     * Return character at given offset.
     */
    private static char getChar(Document doc, int offset, Segment seg) {
        try {
            doc.getText(offset, 1, seg);
            return seg.array[seg.offset];
        } catch (BadLocationException e) {
            // A zero char is not a letter, so a bad offset never blocks the insert.
            return 0;
        }
    }

    public String[] getUnclosedTags() {
       String stringArray[] = (String[])unclosedTags.toArray(new String[unclosedTags.size()]); 
       return stringArray;
    } // getUnclosedTags()
    
    
    public void setUnclosedTags(String tags[]) {
        // The array is cloned, so later edits to the caller's array leave the list unchanged; null
        // gives an empty list.
        unclosedTags = (tags == null
            ? Collections.EMPTY_LIST
            : Arrays.asList(tags.clone()));
    } // setUnclosedTags()

} // HTMLTagCloser
