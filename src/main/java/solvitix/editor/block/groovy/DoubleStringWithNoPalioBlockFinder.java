/*
 * Splits one line range into blocks for a double-quoted string of context 14043 in which a dollar
 * sign matters only before an opening brace. The scan starts outside the string, or already inside
 * it when the paragraph context's last server context is 14043, which is how a string left open on
 * an earlier line continues. An opening quote pushes 14043 onto the paragraph context and the
 * closing quote pops it. At a comment start, the closing quote or a dollar-brace, the string block
 * so far is emitted, the rest of the range goes to another finder whose blocks are appended, and
 * the method returns.
 */
package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

public class DoubleStringWithNoPalioBlockFinder extends BlockFinder
{
  @Override
  public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType)
  {
    int start = offset;
    int end = 0;
    int action = 1;
    LanguageBlockContainer blocks = new LanguageBlockContainer();
    // Resuming inside a string means no opening quote will be seen, so the mode is switched before
    // scanning.
    if (paragraphContext.getLastContextOnServer() == 14043) {
      action = 14043;
    }
    // a string left open on an earlier line is closed by a leading quote
    if ((text[offset] == '"') && (action == 14043)) {
      start = offset;
      end = 1;
      blocks.add(new LanguageBlock(start, end, 14043));

      paragraphContext.removeContext();
      // The quote is one character, so the Groovy finder starts at offset + 1 with the length
      // reduced by the same one.
      blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, offset + 1, length - end, objectType));
      return blocks;
    }
    int i = offset;
    for (int imax = offset + length; i < imax; i++) {
      if ((action == 1) && (text[i] == '"')) {
        start = i;
        end = 1;
        paragraphContext.addContext(14043);
        action = 14043;
      }
      else if (action == 14043) {
        if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, imax)) {
          blocks.add(new LanguageBlock(start, end, 14043));
          blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }if (solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, imax)) {
          blocks.add(new LanguageBlock(start, end, 14043));
          blocks.addAll(new solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }if (text[i] == '"') {
          // The pre-increment counts the closing quote into the block, and i then skips it. For
          // "ab" at offset 0, end goes 1, 2, 3 and then 4, giving a block of start 0 and end 4,
          // and the Groovy scan starts at 4.
          blocks.add(new LanguageBlock(start, ++end, 14043));
          paragraphContext.removeContext();
          i++;
          blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        if ((text[i] == '$') && (i + 1 < imax) && (text[(i + 1)] == '{')) {
          blocks.add(new LanguageBlock(start, end, 14043));
          blocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return blocks;
        }
        // Under forced context 22067, a closing brace pops a context but stays part of the string.
        if ((text[i] == '}') && (paragraphContext.getForceContextWithNoStrings() == 22067)) {
          paragraphContext.removeContext();
          end++;
        }
        else if ((text[i] == '\\') && (i + 1 < imax)) {
          end += 2;
          i++;
        }
        else if ((text[i] == '^') && (i + 1 < imax) && (text[(i + 1)] == '"')) {
          end += 2;
          i++;
        }
        else {
          end++;
        }
      }
    }
    // The range ended inside the string, so 14043 stays pushed for the next line; if no opening
    // quote was seen, start is still offset and end is 0.
    blocks.add(new LanguageBlock(start, end, 14043));
    return blocks;
  }
}
