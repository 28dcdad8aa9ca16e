/*
 * Marks a dollar-started Palio name in ordinary Groovy code as a block of context 8025 and passes
 * the rest of the range to the finder for whatever ends the name. Unlike NestedPalioBlockFinder,
 * it pushes no context for the name itself. Only an opening parenthesis or bracket pushes 8025,
 * before ParenBlockFinder or BracketBlockFinder takes over. Whitespace, listed punctuation, a
 * single quote or a backslash returns to GroovyLanguageBlockFinder, and a closing brace goes to
 * BraceBlockFinder.
 */
package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

public class PalioBlockFinder extends BlockFinder
{
  @Override
  public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType)
  {
    int start = 0;
    int end = 0;
    int action = 1;
    LanguageBlockContainer blocks = new LanguageBlockContainer();
    // The last context type is cleared on every call, even when the range holds no dollar.
    paragraphContext.setLastContextType(false);
    int i = offset;
    for (int imax = offset + length; i < imax; i++) {
      if ((action == 1) && (text[i] == '$')) {
        start = i;
        end = 1;
        action = -5;
      }
      else if (action == -5) {
        if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, imax)) {
          blocks.add(new LanguageBlock(start, end, 8025));
          blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }if ((Character.isWhitespace(text[i])) || (text[i] == ';') || (text[i] == ',') || (text[i] == '\'') || (text[i] == '<') || (text[i] == '>') || (text[i] == '$') || (text[i] == '\\'))
        {
          // The delimiter is not part of the name: for $x y the block has end 2 and the Groovy
          // scan starts at the space.
          blocks.add(new LanguageBlock(start, end, 8025));
          blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }if (text[i] == '}') {
          blocks.add(new LanguageBlock(start, end, 8025));
          blocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        if (text[i] == '(') {
          blocks.add(new LanguageBlock(start, end, 8025));
          paragraphContext.addContext(8025);
          blocks.addAll(new ParenBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        // a closing parenthesis is skipped without being counted
        if (text[i] == ')') {
          continue;
        }
        if (text[i] == '[') {
          blocks.add(new LanguageBlock(start, end, 8025));
          paragraphContext.addContext(8025);
          blocks.addAll(new BracketBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        end++;
      }
    }
    // Ending the range inside the name, or never finding a dollar, emits no block.
    return blocks;
  }
}
