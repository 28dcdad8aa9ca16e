package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

/**
 * Search block elements in block of super palio single line comment.
 */
public class SuperPalioSingleLineCommentBlockFinder extends BlockFinder {
  @Override
  public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType) {
    LanguageBlockContainer languageBlocks = new LanguageBlockContainer();
    // A single-line comment spans the entire remaining range; callers are expected to hand it the
    // text from "//" onward.
    if (isSingleLineCommentStart(text, offset, length)) {
      languageBlocks.add(new LanguageBlock(offset, length, 50151));
      return languageBlocks;
    }
    // Reached only when no "//" sits at offset. With asserts off, the range is scanned as a super
    // block instead.
    assert false : "Shouldn't be here";
    languageBlocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
    return languageBlocks;
  }

  /**
   * check single line comment start sequence. "//" <br/>
   *
   * @param text   char array of text
   * @param offset initial for validate place
   * @param length limit for validation
   * @return true, when single line comment start
   */
  public static boolean isSingleLineCommentStart(char[] text, int offset, int length) {
    return length >= 2 && text[offset] == '/' && text[offset + 1] == '/';
  }
}
