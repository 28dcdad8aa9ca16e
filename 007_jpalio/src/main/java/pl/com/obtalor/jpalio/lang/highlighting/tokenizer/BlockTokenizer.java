/*
 * Turns the language blocks of a text into highlighting tokens. The join methods and the
 * comment-type mapping edit the block list in place, retyping, merging or removing blocks by their
 * numeric language type. Each tokenize method points one reused lexer adapter at the block's slice
 * of the char array and adds one entry to paragraphFullContext per token until the lexer returns
 * Token.EOF_TOKEN. Token types arrive already raised by the adapter's offset.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import java.util.ArrayList;

import org.antlr.runtime.Token;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.ANTLRBlockStream;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.CssLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.HtmlLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.JavaLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.JavaScriptLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.PalioLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.PalioParameterLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.SqlLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.SuperPalioLexerAdapter;

import torn.editor.syntax.DefaultTokenSet;

public class BlockTokenizer
{
  // LEXERS:
  private PalioLexerAdapter palioLexer = new PalioLexerAdapter();
  /**
   * Each adapter starts with no input and is reused; every tokenize method replaces its char
   * stream first, so interleaved calls on one BlockTokenizer would share lexer state.
   */
  private PalioParameterLexerAdapter palioParameterLexer = new PalioParameterLexerAdapter();
  private HtmlLexerAdapter htmlLexer = new HtmlLexerAdapter();
  private JavaLexerAdapter javaLexer = new JavaLexerAdapter();
  private JavaScriptLexerAdapter javaScriptLexer = new JavaScriptLexerAdapter();
  private SuperPalioLexerAdapter superPalioLexer = new SuperPalioLexerAdapter();
  private CssLexerAdapter cssLexer = new CssLexerAdapter();
  private SqlLexerAdapter sqlLexer = new SqlLexerAdapter();

  /**
   * Folds each 56169 block into an 8025 block right before it. The 8025 block gets
   * incrementByOneLength twice if the 56169 block has length 2 and once for any other length, and
   * then the 56169 block is removed. Example: [8025, 56169 of length 2, other] becomes [8025
   * incremented twice, other].
   */
  public void joinPalioAndParenBlocks(LanguageBlockContainer blocks)
  {
    int size = blocks.size();

    for (int i = 0; i + 1 < size; i++)
    {
      if (blocks.get(i).getLanguageType() == 8025
          && blocks.get(i + 1).getLanguageType() == 56169)
      {

        if (blocks.get(i + 1).getBlockLenth() == 2)
        {
          blocks.get(i).incrementByOneLength();
        }
        blocks.get(i).incrementByOneLength();

        // i is not stepped back after the removal, so the grown block is not tested against its
        // new neighbour; a second 56169 right after it survives this loop.
        blocks.remove(i + 1);
        size = blocks.size();
      }
    }

    int count = blocks.size();

    // remaining paren blocks are treated as Palio blocks
    for (int i = 0; i < count; i++)
    {
      // Surviving 56169 blocks, such as that second one or one with no 8025 before it, are retyped
      // to 8025 rather than dropped.
      if (blocks.get(i).getLanguageType() == 56169)
      {
        blocks.get(i).setLanguageType(8025);
      }
    }
  }

  /**
   * Collapses each run of adjacent 30091 blocks into its first block, summing their lengths, then
   * does the same for runs of 32097. Because i-- retests the grown block, 30091 blocks of lengths
   * 4, 5 and 6 in a row end as one block of length 15.
   */
  public void joinJavaScriptBlocks(LanguageBlockContainer blocks)
  {
    try
    {
      // The bound i+1<size covers every pair, including the last. The counts are reset to
      // blocks.size() after a removal and the index steps back so the merged block is compared
      // again; the catch handles any index that then runs past the end.
      int size = blocks.size();

      for (int i = 0; i + 1 < size; i++)
      {
        if (blocks.get(i).getLanguageType() == 30091
            && blocks.get(i + 1).getLanguageType() == 30091)
        {
          blocks.get(i).setBlockLenth(blocks.get(i).getBlockLenth() + blocks.get(i + 1).getBlockLenth());
          blocks.remove(i + 1);

          size = blocks.size();
          i--;
        }
      }

      int count = blocks.size() - 1;

      for (int i = 0; i < count; i++)
      {
        if (blocks.get(i).getLanguageType() == 32097
            && blocks.get(i + 1).getLanguageType() == 32097)
        {
          blocks.get(i).setBlockLenth(blocks.get(i).getBlockLenth() + blocks.get(i + 1).getBlockLenth());
          blocks.remove(i + 1);

          count = blocks.size();
          i--;
        }
      }
    }
    catch (IndexOutOfBoundsException ignored)
    {
    }

  }

  /**
   * Lexes one block with the SuperPalio lexer. The first argument to safeAddToken is the lexer's
   * current char index minus the token's start column.
   */
  public void tokenizeSuperPalioBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext)
  {
    superPalioLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLenth()));

    Token t;
    while ((t = superPalioLexer.nextToken()) != Token.EOF_TOKEN)
    {
      // this token is split: its last character gets a token of its own
      if (t.getType() == 28125)
      {
        // 28125 is raw type 35 plus SuperPalioLexerAdapter's 28090. Its entry gets one less than
        // the usual first argument, and it is followed by an entry with first argument 1 and type
        // 28105, which is raw type 15.
        paragraphFullContext.safeAddToken(superPalioLexer.getCharIndex() - t.getCharPositionInLine() - 1, t.getType());
        paragraphFullContext.safeAddToken(1, 28105);
      }
      else
      {
        paragraphFullContext.safeAddToken(superPalioLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
      }
    }
  }

  /**
   * Same loop as tokenizeJavaBlock; types -1 and 0 to 3, which JavaScriptLexerAdapter leaves
   * unshifted, reach safeAddToken as they are.
   */
  public void tokenizeJavaScriptBlock(char[] text, LanguageBlock block,
      DefaultTokenSet<ParagraphContext> paragraphFullContext)
  {
    javaScriptLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLenth()));

    Token t;

    while ((t = javaScriptLexer.nextToken()) != Token.EOF_TOKEN)
    {
      paragraphFullContext.safeAddToken(javaScriptLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
    }
  }

  /**
   * Types stored here are JavaLexer types raised by 22072, apart from those
   * AntlrFinalTokens.getFinalAntlrTokens accepts.
   */
  public void tokenizeJavaBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext)
  {
    javaLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLenth()));

    Token t;

    while ((t = javaLexer.nextToken()) != Token.EOF_TOKEN)
    {
      paragraphFullContext.safeAddToken(javaLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
    }
  }

  /**
   * Types stored here are HtmlLexer types raised by 2012, apart from those the final-token check
   * keeps.
   */
  public void tokenizeHtmlTagBlock(char[] text, LanguageBlock block,
      DefaultTokenSet<ParagraphContext> paragraphFullContext)
  {
    htmlLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLenth()));

    Token t;

    while ((t = htmlLexer.nextToken()) != Token.EOF_TOKEN)
    {
      paragraphFullContext.safeAddToken(htmlLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
    }
  }

  /**
   * Types stored here are PalioParameterLexer types raised by 26084, apart from those the
   * final-token check keeps.
   */
  public void tokenizePalioParameterBlock(char[] text, LanguageBlock block,
      DefaultTokenSet<ParagraphContext> paragraphFullContext)
  {
    palioParameterLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLenth()));

    Token t;

    while ((t = palioParameterLexer.nextToken()) != Token.EOF_TOKEN)
    {
      paragraphFullContext.safeAddToken(palioParameterLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
    }
  }

  public void tokenizePalioBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext)
  {
    palioLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLenth()));

    Token t;

    while ((t = palioLexer.nextToken()) != Token.EOF_TOKEN)
    {
      // this token is split: its last character gets a token of its own
      if (t.getType() == 8045)
      {
        // 8045 is raw type 15 plus PalioLexerAdapter's 8030; the one-character entry after it gets
        // 8044, which is raw type 14.
        paragraphFullContext.safeAddToken(palioLexer.getCharIndex() - t.getCharPositionInLine() - 1, t.getType());
        paragraphFullContext.safeAddToken(1, 8044);
      }
      else
      {
        paragraphFullContext.safeAddToken(palioLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
      }
    }

  }

  /**
   * Types stored here are CssLexer types raised by 58180, apart from those the final-token check
   * keeps.
   */
  public void tokenizeCssBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext)
  {
    cssLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLenth()));

    Token t;

    while ((t = cssLexer.nextToken()) != Token.EOF_TOKEN)
    {
      paragraphFullContext.safeAddToken(cssLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
    }
  }

  /**
   * Lexes a lower-cased copy of the whole array and leaves the caller's array unchanged.
   * Character.toLowerCase(char) returns one char for each char, so the block's offset and length
   * still point at the same characters.
   */
  public void tokenizeSqlBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext)
  {
    char[] textToLower = new char[text.length];
    for (int i = 0; i < text.length; i++)
    {
      textToLower[i] = Character.toLowerCase(text[i]);
    }
    sqlLexer.setCharStream(new ANTLRBlockStream(textToLower, block.getBlockOffset(), block.getBlockLenth()));

    Token t;

    while ((t = sqlLexer.nextToken()) != Token.EOF_TOKEN)
    {
      paragraphFullContext.safeAddToken(sqlLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
    }
  }

  // maps comment block types to the comment token type of their language
  public void changeCommentBlocksIntoCommentTokens(ArrayList<LanguageBlock> blocks)
  {
    // Thirteen block types are retyped, and any other type is left as it is. Calling this twice
    // changes nothing more, because no target value is also a source value.
    int size = blocks.size();

    for (int i = 0; i < size; i++)
    {
      if (blocks.get(i).getLanguageType() == 6019)
      {
        // 2016 lies 4 above HtmlLexerAdapter's 2012.
        blocks.get(i).setLanguageType(2016);
      }
      else if (blocks.get(i).getLanguageType() == 10031)
      {
        // 10031, 12037, 48145 and 50151 all map to 8034, which lies 4 above PalioLexerAdapter's
        // 8030.
        blocks.get(i).setLanguageType(8034);
      }
      else if (blocks.get(i).getLanguageType() == 12037)
      {
        blocks.get(i).setLanguageType(8034);
      }
      else if (blocks.get(i).getLanguageType() == 48145)
      {
        blocks.get(i).setLanguageType(8034);
      }
      else if (blocks.get(i).getLanguageType() == 50151)
      {
        blocks.get(i).setLanguageType(8034);
      }
      else if (blocks.get(i).getLanguageType() == 34103)
      {
        // 34103 and 36109 both map to 22076, 4 above JavaLexerAdapter's 22072.
        blocks.get(i).setLanguageType(22076);
      }
      else if (blocks.get(i).getLanguageType() == 36109)
      {
        blocks.get(i).setLanguageType(22076);
      }
      else if (blocks.get(i).getLanguageType() == 38115)
      {
        // 38115 and 40121 both map to 30101, 5 above JavaScriptLexerAdapter's 30096.
        blocks.get(i).setLanguageType(30101);
      }
      else if (blocks.get(i).getLanguageType() == 40121)
      {
        blocks.get(i).setLanguageType(30101);
      }
      else if (blocks.get(i).getLanguageType() == 60181)
      {
        // 60181 and 62187 both map to 58184, 4 above CssLexerAdapter's 58180.
        blocks.get(i).setLanguageType(58184);
      }
      else if (blocks.get(i).getLanguageType() == 62187)
      {
        blocks.get(i).setLanguageType(58184);
      }
      else if (blocks.get(i).getLanguageType() == 44133)
      {
        // 44133 and 46139 both map to 42163, 31 above SqlLexerAdapter's 42132.
        blocks.get(i).setLanguageType(42163);
      }
      else if (blocks.get(i).getLanguageType() == 46139)
      {
        blocks.get(i).setLanguageType(42163);
      }
    }
  }

}
