/*
 * Scans a '${ ... }' block tagged 28085, pushing that context on entry and popping it at the
 * matching close, so an unfinished block carries into the next paragraph. A nested '${' or '{'
 * adds a 52157 brace context and another 28085, and each '}' that finds 28085 on top unwinds one
 * level. Only the outer close emits the block and passes the rest to PreviewContextBlockFinder, or
 * to DoubleStringWithPalioBlockFinder when the browser side is in 16049. Comments, '$(' and double
 * quotes end the block early and delegate to their own finders.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.HtmlLanguageBlockFinder;

public class SuperPalioBlockFinder extends BlockFinder {
  @Override
  public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType) {
    int singleBlockStart = offset, singleBlockLength = 0, state = 1;
    LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

    // A block left open on the server side resumes with state 28085; if the range starts with '}'
    // and isAnyNestedLeftBraceUnderSuperPalio reports no open nested brace, that single brace
    // closes it.
    if (!paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == 28085) {
      state = 28085;
      singleBlockStart = offset;
      singleBlockLength = 0;

      if (text[offset] == '}' && !paragraphContext.isAnyNestedLeftBraceUnderSuperPalio()) {
        singleBlockStart = offset;
        singleBlockLength = 1;
        languageBlocks.add(new LanguageBlock(singleBlockStart, singleBlockLength, 28085));
        paragraphContext.removeContext();
        paragraphContext.setPreviewEscapeChar();
        languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, singleBlockStart + singleBlockLength, length - singleBlockLength, objectType));
        return languageBlocks;
      }
    }

    int rightLimit = offset + length;
    for (int i = offset; i < rightLimit; i++) {
      // '${' opens the block with both characters counted; the push is skipped when 28085 is
      // already the last server context, so the same block is not stacked twice.
      if (state == 1 && text[i] == '$' && i + 1 < rightLimit && text[i + 1] == '{') {
        singleBlockStart = i;
        singleBlockLength = 2;
        i++;
        state = 28085;
        paragraphContext.setLastContextType(false);

        if (paragraphContext.getLastContextOnServer() != 28085) {
          paragraphContext.addContext(28085);
        }
      } else if (state == 28085) {
        if (SuperPalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, rightLimit)) {
          languageBlocks.add(new LanguageBlock(singleBlockStart, singleBlockLength, 28085));
          languageBlocks.addAll(new SuperPalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (SuperPalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, rightLimit)) {
          // A single-line comment at the very start of a resumed block leaves length 0, so no
          // empty block is added.
          if (singleBlockLength != 0) {
            languageBlocks.add(new LanguageBlock(singleBlockStart, singleBlockLength, 28085));
          }
          languageBlocks.addAll(new SuperPalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (text[i] == '$' && i + 1 < rightLimit && text[i + 1] == '{') {
          singleBlockLength += 2;
          i++;
          paragraphContext.forceAddBraceContext(52157);
          paragraphContext.addContext(28085);
        } else if (text[i] == '$' && i + 1 < rightLimit && text[i + 1] == '(') {
          singleBlockLength += 2;
          languageBlocks.add(new LanguageBlock(singleBlockStart, singleBlockLength, 28085));
          paragraphContext.setLastContextType(true);
          paragraphContext.addContext(2007);
          i += 2;
          languageBlocks.addAll(new HtmlLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (text[i] == '}') {
          singleBlockLength++;

          // A '}' acts only when 28085 is on top. If popping it reveals 52157 and the browser side
          // is not 16049, a nested level has closed, so both are popped and scanning stays inside
          // the outer block.
          if (paragraphContext.getLastContext() == 28085) {
            paragraphContext.removeContext();
            boolean isDoubleStringContext = paragraphContext.getLastContextOnBrowser() == 16049;
            if (paragraphContext.getLastContext() == 52157 && !isDoubleStringContext) {
              paragraphContext.removeContext();
            } else {
              languageBlocks.add(new LanguageBlock(singleBlockStart, singleBlockLength, 28085));

              if (paragraphContext.getLastContext() == 28085) {
                paragraphContext.removeContext();
              }
              paragraphContext.setPreviewEscapeChar();
              i++;

              // The browser context 16049 is read after the first pop; in that case the rest goes
              // back into the double-quoted string finder with the last-context-type flag set.
              if (!isDoubleStringContext) {
                languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
              } else {
                paragraphContext.setLastContextType(true);
                languageBlocks.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
              }
              return languageBlocks;
            }
          }
        } else if (text[i] == '{') {
          singleBlockLength++;
          paragraphContext.forceAddBraceContext(52157);
          paragraphContext.addContext(28085);
        } else if (text[i] == '"') {
          languageBlocks.add(new LanguageBlock(singleBlockStart, singleBlockLength, 28085));
          languageBlocks.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else {
          singleBlockLength++;
        }
      }
    }

    // The range ended inside the block, so everything from its start is one 28085 block and the
    // context stays pushed for the next paragraph.
    languageBlocks.add(new LanguageBlock(singleBlockStart, singleBlockLength, 28085));

    return languageBlocks;
  }
}
