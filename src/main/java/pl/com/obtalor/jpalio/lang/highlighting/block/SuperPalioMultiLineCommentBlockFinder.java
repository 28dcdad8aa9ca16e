package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

public class SuperPalioMultiLineCommentBlockFinder extends BlockFinder {
  @Override
  public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType) {
    int singleBlockStart = 0, singleBlockLength = 0, state = 1;
    LanguageBlockContainer languageBlocks = new LanguageBlockContainer();
    // a comment left open by the previous paragraph continues here
    if (!paragraphContext.getContextType()
        && paragraphContext.getLastContextOnServer() == 48145) {
      state = 48145;
      singleBlockStart = offset;
      singleBlockLength = 0;
      if (isMultilineCommentEnd(text, offset, length)) {
        singleBlockStart = offset;
        singleBlockLength = 2;
        languageBlocks.add(new LanguageBlock(singleBlockStart, singleBlockLength, 48145));
        paragraphContext.removeContext();
        languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, singleBlockStart + singleBlockLength, length - singleBlockLength, objectType));
        return languageBlocks;
      }
    }
    int rightLimit = offset + length;
    for (int i = offset; i < rightLimit; i++) {
      if (state == 1 && isMultilineCommentStart(text, i, rightLimit - i)) {
        singleBlockStart = i;
        singleBlockLength = 2;
        i++;
        state = 48145;
        //add in Paragraph Context only one !!!
        if (paragraphContext.getLastContextOnServer() != 48145) {
          paragraphContext.addContext(48145);
        }
      }
      //anyone simbol , as exception = multi line comment end block
      else if (state == 48145) {
        if (isMultilineCommentEnd(text, i, rightLimit - i)) {
          singleBlockLength += 2;
          languageBlocks.add(new LanguageBlock(singleBlockStart, singleBlockLength, 48145));
          paragraphContext.removeContext();
          singleBlockStart = getLastLanguageBlockEndOffset(languageBlocks);
          languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, text, singleBlockStart, length + offset - singleBlockStart, objectType));
          return languageBlocks;
        } else {
          singleBlockLength++;
        }
      }
    }
    // No end marker in range: the comment block covers the rest and 48145 stays pushed so the next
    // paragraph continues the comment.
    languageBlocks.add(new LanguageBlock(singleBlockStart, singleBlockLength, 48145));
    return languageBlocks;
  }

  /**
   * check multilines comment start sequence. "/*"
   *
   * @param text   char array of text
   * @param offset initial for validate place
   * @param length limit for validation
   * @return true, when multiline comment start
   */
  public static boolean isMultilineCommentStart(char[] text, int offset, int length) {
    // The third argument is the number of characters remaining from offset;
    // the check requires it to be at least 2, so text[offset + 1] is within it.
    return length >= 2 && text[offset] == '/' && text[offset + 1] == '*';
  }

  /**
   * check multiline comment end sequence. "*&#47;"
   *
   * @param text   char array of text
   * @param offset initial for validate place
   * @param length limit for validation
   * @return true, when multiline comment end
   */
  public static boolean isMultilineCommentEnd(char[] text, int offset, int length) {
    return length >= 2 && text[offset] == '*' && text[offset + 1] == '/';
  }
}
