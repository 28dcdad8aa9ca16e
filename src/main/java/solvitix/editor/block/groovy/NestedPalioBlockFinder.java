/*
 * Marks a dollar-started Palio name inside a string as a block of context 8025 and passes the rest
 * of the range to the finder for whatever ends the name. Before scanning, it handles a single-line
 * comment at offset, and a closing parenthesis at offset when the last server context is 8025 and
 * getContextType() is false. The dollar pushes 8025 and clears the last context type. Whitespace,
 * listed punctuation, either quote or a backslash pops that context and resumes with
 * GroovyLanguageBlockFinder. An opening parenthesis pushes a second 8025 before ParenBlockFinder.
 * Braces and brackets go to BraceBlockFinder or BracketBlockFinder with the context left pushed.
 */
package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

public class NestedPalioBlockFinder extends BlockFinder
{
  @Override
  public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType)
  {
    int start = 0;
    int end = 0;
    int action = 1;
    LanguageBlockContainer blocks = new LanguageBlockContainer();
    // A comment starting right at offset takes the whole range, so no name block is produced.
    if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, offset, length)) {
      blocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
      return blocks;
    }
    // a closing parenthesis that ends a call left open on an earlier line
    if ((text[offset] == ')') && 
      (!paragraphContext.getContextType()) && 
      (paragraphContext.getLastContextOnServer() == 8025)) {
      start = offset;
      end = 1;
      blocks.add(new LanguageBlock(start, end, 8025));
      // Both the paragraph context and its last server context are removed, and the last context
      // type is reset before Groovy scanning resumes.
      paragraphContext.removeContext();
      paragraphContext.removeLastContextFromServer();
      paragraphContext.setLastContextType(false);
      int endOffset = getLastLanguageBlockEndOffset(blocks);
      blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, endOffset, offset + length - endOffset, objectType));
      return blocks;
    }
    int i = offset;
    for (int imax = offset + length; i < imax; i++) {
      // Characters before the first dollar are skipped without producing any block.
      if ((action == 1) && (text[i] == '$')) {
        start = i;
        end = 1;
        action = -5;
        paragraphContext.addContext(8025);
        paragraphContext.setLastContextType(false);
      }
      else if (action == -5) {
        if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, imax)) {
          blocks.add(new LanguageBlock(start, end, 8025));
          blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }if ((Character.isWhitespace(text[i])) || (text[i] == ';') || (text[i] == ',') || (text[i] == ')') || (text[i] == ':') || (text[i] == '$') || (text[i] == '<') || (text[i] == '>') || (text[i] == '\\'))
        {
          // Any of these delimiters ends the name, and Groovy resumes at the delimiter itself: in
          // $ab; the block has end 3 and the Groovy scan starts at the semicolon.
          blocks.add(new LanguageBlock(start, end, 8025));
          paragraphContext.removeContext();
          blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }if (text[i] == '(') {
          // Pushing 8025 again leaves two such entries while the call's arguments are scanned.
          blocks.add(new LanguageBlock(start, end, 8025));
          paragraphContext.addContext(8025);
          blocks.addAll(new ParenBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        // Braces and brackets hand off without popping, so the name's 8025 stays pushed.
        if (text[i] == '}') {
          blocks.add(new LanguageBlock(start, end, 8025));
          blocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        if (text[i] == '"') {
          paragraphContext.removeContext();
          blocks.add(new LanguageBlock(start, end, 8025));
          blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        // A single quote also clears the last context type, which the double-quote case leaves as
        // it is.
        if (text[i] == '\'') {
          paragraphContext.removeContext();
          paragraphContext.setLastContextType(false);
          blocks.add(new LanguageBlock(start, end, 8025));
          blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        if (text[i] == '[') {
          blocks.add(new LanguageBlock(start, end, 8025));
          blocks.addAll(new BracketBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        if (text[i] == ']') {
          blocks.add(new LanguageBlock(start, end, 8025));
          blocks.addAll(new BracketBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        end++;
      }
    }
    // If the range ends inside the name or has no dollar, no block is emitted, unlike the string
    // finders, and any pushed 8025 stays.
    return blocks;
  }
}
