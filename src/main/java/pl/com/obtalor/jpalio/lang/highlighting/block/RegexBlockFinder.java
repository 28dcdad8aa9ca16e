/*
 * Scans for a slash-delimited literal: the literal from its opening '/' through its closing '/'
 * becomes one block of context 64193, and the rest of the range goes back to
 * PreviewContextBlockFinder. A Palio multi-line comment start inside the literal ends it there and
 * passes the rest to the comment finder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;

public class RegexBlockFinder extends BlockFinder {
  @Override
  public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType) {
    int start = offset;
    int singleBlockLength = 0;
    int state = 1;
    LanguageBlockContainer languageBlocks = new LanguageBlockContainer();
    int rightLimit = offset + length;
    for (int i = offset; i < rightLimit; i++) {
      // State 1 means no literal is open yet; characters before the first '/' get no block of
      // their own.
      if (state == 1 && text[i] == '/') {
        start = i;
        singleBlockLength = 1;
        state = 64193;
      } else if (state == 64193) {
        if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, rightLimit)) {
          languageBlocks.add(new LanguageBlock(start, singleBlockLength, 64193));
          languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (text[i] == '\\' && i + 1 < rightLimit) {
          singleBlockLength += 2;
          i++;
        } else if (text[i] == '/') {
          languageBlocks.add(new LanguageBlock(start, ++singleBlockLength, 64193));
          i++;
          languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else {
          singleBlockLength++;
        }
      }
    }

    // Reached when no closing '/' was found, whether or not one opened: the first character takes
    // the inherited context and scanning resumes one character later, so offset 10 and length 5
    // continue at 11 with length 4.
    languageBlocks.add(new LanguageBlock(offset, 1, paragraphContext.getLastContext()));
    languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, offset + 1, length - 1, objectType));
    return languageBlocks;
  }
}
