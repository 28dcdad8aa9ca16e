/*
 * Scans a single-quoted string, tracked as context 20061 on the ParagraphContext. A string carried
 * over from the previous paragraph either closes at once on a leading quote or continues. Inside
 * the string, '$' sequences, braces and Palio comment starts end the string block early and hand
 * the remainder to the finder for that construct, while escape pairs are counted into the string.
 * A closing quote pops 20061 and returns the rest to PreviewContextBlockFinder; a range that ends
 * inside the string leaves 20061 pushed.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder;

public class SingleStringBlockFinder extends BlockFinder {
  @Override
  public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType) {
    int start = offset, singleBlockLength = 0, state = 1;
    LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

    // The context is read from the browser or server side according to getContextType, so a string
    // opened on either side resumes with state already set to 20061.
    if ((paragraphContext.getContextType() &&
        paragraphContext.getLastContextOnBrowser() == 20061)
        || (!paragraphContext.getContextType() &&
        paragraphContext.getLastContextOnServer() == 20061)) {
      state = 20061;
    }

    // A carried-over string that closes on the first character yields a one-character block and
    // pops 20061 before the rest is scanned.
    if (text[offset] == '\'' && state == 20061) {
      start = offset;
      singleBlockLength = 1;
      languageBlocks.add(new LanguageBlock(start, singleBlockLength, 20061));
      paragraphContext.removeContext();
      languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, offset + 1, length - singleBlockLength, objectType));
      return languageBlocks;
    }

    int rightLimit = offset + length;
    for (int i = offset; i < rightLimit; i++) {
      if (state == 1 && text[i] == '\'') {
        start = i;
        singleBlockLength = 1;
        // Pushing 20061 on the opening quote is what lets a string that spans paragraphs be picked
        // up by the resume check above.
        paragraphContext.addContext(20061);
        state = 20061;
      } else if (state == 20061) {
        if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, rightLimit)) {
          languageBlocks.add(new LanguageBlock(start, singleBlockLength, 20061));
          languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, rightLimit)) {
          // Here the text so far is tagged 14043 rather than 20061 before the single-line comment
          // finder takes over.
          languageBlocks.add(new LanguageBlock(start, singleBlockLength, 14043));
          languageBlocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (text[i] == '\'') {
          languageBlocks.add(new LanguageBlock(start, ++singleBlockLength, 20061));
          paragraphContext.removeContext();
          i++;
          languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (text[i] == '$' && i + 1 < rightLimit && text[i + 1] == '/') {
          singleBlockLength += 2;
          i++;
        } else if (text[i] == '$' && i + 1 < rightLimit && text[i + 1] == '$') {
          singleBlockLength += 2;
          i++;
        } else if (text[i] == '$' && i + 1 < rightLimit && text[i + 1] == '\\') {
          singleBlockLength += 2;
          i++;
        } else if (text[i] == '$' && i + 1 < rightLimit && text[i + 1] == '{') {
          languageBlocks.add(new LanguageBlock(start, singleBlockLength, 20061));
          languageBlocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (text[i] == '$') {
          languageBlocks.add(new LanguageBlock(start, singleBlockLength, 20061));
          languageBlocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (text[i] == '{' && paragraphContext.getForceContextWithNoStrings() == 22067) {
          paragraphContext.addContext(52157);
          singleBlockLength++;
        } else if (text[i] == '}' && paragraphContext.getForceContextWithNoStrings() == 22067) {
          if (paragraphContext.getLastContextType()) {
            paragraphContext.removeContext();
          }
          singleBlockLength++;
        } else if (text[i] == '{') {
          paragraphContext.addContext(52157);
          languageBlocks.add(new LanguageBlock(start, singleBlockLength, 20061));
          languageBlocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (text[i] == '}') {
          languageBlocks.add(new LanguageBlock(start, singleBlockLength, 20061));
          languageBlocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
          return languageBlocks;
        } else if (text[i] == '\\' && i + 1 < rightLimit) {
          singleBlockLength += 2;
          i++;
        } else if (text[i] == '^' && i + 1 < rightLimit && text[i + 1] == '"') {
          singleBlockLength += 2;
          i++;
        } else {
          singleBlockLength++;
        }
      }
    }

    // No closing quote was found in range, so the tail from start is one string block; for
    // example, offset 0 and length 6 over 'abcde give block (0, 6).
    languageBlocks.add(new LanguageBlock(start, singleBlockLength, 20061));

    return languageBlocks;
  }
}
