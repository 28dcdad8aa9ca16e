/*
 * Tokenizes one line of a Palio page for syntax highlighting, starting from type 2007, which the
 * style table maps to HtmlDefault. tokenizeLine copies the line context and has a
 * PreviewContextBlockFinder split the line into language blocks. BlockTokenizer converts comment
 * blocks and joins parameter and JavaScript blocks, type-1 blocks are relabelled 2007, and each
 * block goes to a per-language BlockTokenizer method that appends tokens to paragraphFullContext.
 * The line end is padded with a token that continues the last type, and the context reached is
 * stored in the set's state. getStyleName maps token types to style names through the styleNames
 * table and numeric ranges.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import java.util.HashMap;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.PreviewContextBlockFinder;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

public class PalioTwoLevelLexicalTokenizer implements Tokenizer<ParagraphContext> {
  /**
   * Number of token types accepted by getStyleName.
   */
  protected final int tokenTypeCount;

  /**
   * Tokenizes the individual language blocks of a line.
   */
  protected BlockTokenizer blockTokenizer;
  
  /**
   * Custom names of the token styles, it is used by the getStyleName method to 
   * return the name of token style. 
   */
  protected final HashMap<Integer, String> styleNames;

  /**
   * Tokens of the processed line. getParagraphFullContext returns a copy
   * and clears this set.
   */
  protected DefaultTokenSet<ParagraphContext> paragraphFullContext;

  /**
   * Context of the processed line, a copy of the context passed to tokenizeLine.
   */
  protected ParagraphContext lineParagraphContext;
  
  /**
   * Style names returned by getStyleName; each constant's value is its own name.
   */
  public static final String NoLanguageDefault = "NoLanguageDefault";
  
  public static final String PalioDefault = "PalioDefault";
  public static final String HtmlDefault = "HtmlDefault";
  public static final String HtmlTagDefault = "HtmlTagDefault";
  public static final String JavaDefault = "JavaDefault";
  public static final String SuperPalioDefault = "SuperPalioDefault";
  
  public static final String JavaScriptDefault = "JavaScriptDefault";
  public static final String NestedJavaScriptDefault = "NestedJavaScriptDefault";

  public static final String PalioParameterDefault = "PalioParameterDefault";

     //---------- java block -------------------------------
  public static final String JavaKeyword = "JavaKeyword";
  public static final String JavaComment = "JavaComment";
  //---------- JS COde ----------------------------------  
  public static final String JavaScriptKeyword = "JavaScriptKeyword";
  public static final String JavaScriptMethod = "JavaScriptMethod";
  public static final String JavaScriptComment = "JavaScriptComment";
  
  public static final String TagMarker = "TagMarker";
  public static final String HtmlTag = "HtmlTag";
  public static final String HtmlAttribute = "HtmlAttribute";
  public static final String HtmlComment = "HtmlComment";
  //------------ PalioDefault -------------------------------
  public static final String PalioComment = "PalioComment";
  public static final String PalioOperator = "PalioOperator";
  public static final String PalioTypes = "PalioTypes";
  public static final String PalioObjectCode = "PalioObjectCode";
  public static final String PalioObjectID = "PalioObjectID";
  public static final String PalioMethod = "PalioMethod";  
  //------------ ParameterBlock -----------------------------
  public static final String PalioParameterDate = "PalioParameterDate";
  public static final String PalioParameterNumber = "PalioParameterNumber";
  public static final String PalioParameterComma = "PalioParameterComma";
  public static final String PalioParameterKeyword = "PalioParameterKeyword";
  //------------ End of ParameterBlock ----------------------
  public static final String PalioGlobalVariable = "PalioGlobalVariable";
  public static final String PalioLocalVariable = "PalioLocalVariable";
  



  /**
   * Must follow at least one tokenizeLine call, since the field starts null. Because tokenizeLine
   * returns this same object, calling this afterwards also empties the set a caller already holds.
   */
  protected final DefaultTokenSet getParagraphFullContext(){
    DefaultTokenSet result = this.paragraphFullContext.copy();
    this.paragraphFullContext.clear();
    return result;
  }


  /**
   * Each call puts new objects into both fields, so a returned set is not changed by later calls.
   * The block finder works on the copy of lineContext, and what it leaves there becomes the state
   * of the returned set.
   */
  public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document) {
    ParagraphContext paragraphContext = lineContext;
    
    // A null context is replaced by a default one, so the copy never starts from null.
    if(paragraphContext == null)paragraphContext = new ParagraphContext();
    paragraphFullContext = new DefaultTokenSet<ParagraphContext>();
    lineParagraphContext = new ParagraphContext(paragraphContext);

    PreviewContextBlockFinder languageBlockFinder = new PreviewContextBlockFinder();
    // The finder is given 2007 as the block type.
    LanguageBlockContainer lineBlocks = languageBlockFinder.findBlocks(lineParagraphContext, text,
        offset, length, 2007);
    
    // change comment blocks into comment tokens
    blockTokenizer.changeCommentBlocksIntoCommentTokens(lineBlocks);
    // joining parameter blocks
    blockTokenizer.joinPalioAndParenBlocks(lineBlocks);

    // The joins run after comment conversion and before the type-1 relabelling below, so they see
    // type-1 blocks just as the finder produced them.
    blockTokenizer.joinJavaScriptBlocks(lineBlocks);
    
    // Blocks still typed 1 are relabelled 2007. The else branch of tokenizeBlocks then emits each
    // as one 2007 token, styled HtmlDefault rather than NoLanguageDefault.
    int iNumbrLineBlocks = lineBlocks.size();
    for(int i = 0; i < iNumbrLineBlocks; i++){
      if (lineBlocks.get(i).getLanguageType() == 1)
        lineBlocks.get(i).setLanguageType(2007);
    }
    
    tokenizeBlocks(text, lineBlocks);
    // add a token covering the rest of the line
    int addDefaultTokenLength = length;

    // The padding length is the line length minus the end offset of the last token; with no
    // tokens, the whole length remains.
    if (this.paragraphFullContext.getTokenCount()>0)
    	addDefaultTokenLength -= this.paragraphFullContext.getTokenEndOffset(this.paragraphFullContext.getTokenCount()-1);
    
    if(addDefaultTokenLength > 0){
      int lastType;
      // The padding continues the type of the last token, or uses type 1 (NoLanguageDefault) when
      // there is none. Example: on a 25-character line whose last token has type 2139 and ends at
      // 20, a 5-character 2139 token is added, styled HtmlTag.
      if (this.paragraphFullContext.getTokenCount()>0){
        lastType = this.paragraphFullContext.getTokenType(
            this.paragraphFullContext.getTokenCount()-1);
      }
      else{
        lastType = 1;
      }
      this.paragraphFullContext.safeAddToken(addDefaultTokenLength,lastType);
    }
    // If the set has no state yet, a default one is made so the setters below have a target.
    if(this.paragraphFullContext.getState() == null){
      this.paragraphFullContext.setState(new ParagraphContext());
    }
      
    // Carries the last context type, both lexer contexts and the escape char, as the finder left
    // them on the copy, into the returned state.
    this.paragraphFullContext.getState().setLastContextType(lineParagraphContext.getLastContextType());
    this.paragraphFullContext.getState().setServerLexerContext(lineParagraphContext.getServerLexerContext());
    this.paragraphFullContext.getState().setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
    this.paragraphFullContext.getState().setEscapeChar(lineParagraphContext.getEscapeChar());
    
    return this.paragraphFullContext;
  }
  
  /**
   * Adds one token per block, using the block's own length and language type, with no per-language
   * tokenizing.
   */
  private void testTokenizeBlocks(char[] array, LanguageBlockContainer blocks){
    for(LanguageBlock lb:blocks)
    {
      this.paragraphFullContext.safeAddToken(lb.getBlockLenth(), lb.getLanguageType());
    }
  }

  /**
   * Function tokenize tokens, basing on the type of block. If new block type will
   * be ammended, new tokenizer have tobe added
   * @param array - an array with chars
   * @param lineBlocks - containter with blocks that have to be tokenized
   */
  private void tokenizeBlocks(char[] array, LanguageBlockContainer lineBlocks){
    // Types 8025, 26079, 4013, 22067, 28085 and the pair 30091/32097 each go to their own
    // BlockTokenizer method. Any other type, including the 2007 from the relabelling, becomes one
    // token of the block's full length.
    for(LanguageBlock lb:lineBlocks)
    {
      if (lb.getLanguageType() == 8025)
        blockTokenizer.tokenizePalioBlock(array, lb,paragraphFullContext);
      else if (lb.getLanguageType() == 26079)
        blockTokenizer.tokenizePalioParameterBlock(array, lb,paragraphFullContext);
      else if (lb.getLanguageType() == 4013)
        blockTokenizer.tokenizeHtmlTagBlock(array, lb,paragraphFullContext);
      else if (lb.getLanguageType() == 22067)
        blockTokenizer.tokenizeJavaBlock(array, lb, paragraphFullContext);
      else if ((lb.getLanguageType() == 30091) || 
               (lb.getLanguageType() == 32097))
        blockTokenizer.tokenizeJavaScriptBlock(array, lb,paragraphFullContext);
      //super Palio
      else if (lb.getLanguageType() == 28085){
        blockTokenizer.tokenizeSuperPalioBlock(array, lb, paragraphFullContext);
      }
      else
        this.paragraphFullContext.safeAddToken(lb.getBlockLenth(), lb.getLanguageType());
    }
  }

  /**
   * Values below 0 or at least 68206 throw IllegalArgumentException, and the table is checked
   * before the ranges. Example: 2139 is in the table and gives HtmlTag; 3000 is not, falls inside
   * 2012..4012 and gives HtmlDefault; 4012 lies outside that range and gives "Default".
   */
  public String getStyleName(int nType) throws IndexOutOfBoundsException {
    if(nType < 0 || nType >= this.tokenTypeCount) throw new IllegalArgumentException("Bad token type");
    String result = this.styleNames.get(nType);
    if(result == null){
      // Both ends of every range are excluded, and no two ranges overlap, so their order does not
      // change the result.
      if(nType < 10030 && 
          nType > 8030) result = PalioDefault;
      else if(nType < 28084 && 
          nType > 26084) result = PalioParameterDefault;
      else if(nType < 4012 && 
          nType > 2012) result = HtmlDefault;
      else if(nType < 24072 && 
          nType > 22072) result = JavaDefault;
      else if(nType < 32096 && 
          nType > 30096) result = JavaScriptDefault;
      else if(nType < 34102 && 
          nType > 32102) result = JavaScriptDefault;
      //super Palio
      else if(nType < 30090 && 
      	nType > 28090) result = SuperPalioDefault;
      else result = "Default";
    }
    return result;
  }

  /**
   * Reports Integer.MAX_VALUE as the largest type, while getStyleName separately limits types to
   * below tokenTypeCount.
   */
  public final int getMaxTokenType() {
    return Integer.MAX_VALUE;
  }
  
  /**
   * Fills styleNames with fixed type-to-name pairs and creates the BlockTokenizer, so the instance
   * can tokenize lines as soon as it is constructed.
   */
  public PalioTwoLevelLexicalTokenizer() {

    this.tokenTypeCount = 68206; 
    styleNames = new HashMap<Integer,String>(80);
    
    this.styleNames.put(1, PalioTwoLevelLexicalTokenizer.NoLanguageDefault);    
    this.styleNames.put(2007, HtmlDefault);
    
    this.styleNames.put(4013, HtmlTagDefault);
    // Java
    this.styleNames.put(22067, JavaDefault);
    
    this.styleNames.put(8025, PalioDefault);
    this.styleNames.put(26079, "StringDefault");
    //super Palio
    this.styleNames.put(28085, SuperPalioDefault);
    
    this.styleNames.put(14043, "StringDefault");
    this.styleNames.put(16049, "StringDefault");
    this.styleNames.put(20061, "StringDefault");
    this.styleNames.put(64193, "RegexDefault");
    
    this.styleNames.put(30091, JavaScriptDefault);
    this.styleNames.put(32097, NestedJavaScriptDefault);
    
    this.styleNames.put(52157, "corrector");

    
    this.styleNames.put(22076, JavaComment);
    this.styleNames.put(22135, JavaKeyword);
    
    // Three type numbers share the TagMarker style name, as do the three in the 30179..30181 group
    // below.
    this.styleNames.put(2244, TagMarker);
    this.styleNames.put(2245, TagMarker);
    this.styleNames.put(2246, TagMarker);
    
    this.styleNames.put(2139, HtmlTag);
    this.styleNames.put(2232, HtmlAttribute);
    this.styleNames.put(2016, HtmlComment);
    //super Palio
    this.styleNames.put(28094, PalioComment);
    this.styleNames.put(28160, PalioOperator);
    this.styleNames.put(28108, PalioTypes);
    this.styleNames.put(28100, PalioObjectCode);
    this.styleNames.put(28101, PalioObjectID);
    this.styleNames.put(28125, PalioMethod);
    this.styleNames.put(28126, PalioMethod);
    this.styleNames.put(28129, PalioGlobalVariable);
    this.styleNames.put(28128, PalioLocalVariable);
    
    // The 80xx Palio entries use the same style names as the 28xxx group above, under different
    // type numbers.
    this.styleNames.put(8034, PalioComment);
    this.styleNames.put(8071, PalioOperator);
    this.styleNames.put(8088, PalioTypes);
    this.styleNames.put(8040, PalioObjectCode);
    this.styleNames.put(8041, PalioObjectID);
    this.styleNames.put(8045, PalioMethod);
    this.styleNames.put(8046, PalioMethod);
    this.styleNames.put(8049, PalioGlobalVariable);
    this.styleNames.put(8048, PalioLocalVariable);
    
    this.styleNames.put(26104,PalioTypes);
    this.styleNames.put(26108,PalioParameterDate);
    this.styleNames.put(26111,PalioParameterKeyword);
    this.styleNames.put(26110,PalioParameterNumber);
    this.styleNames.put(26127,PalioParameterComma);
    
    
    this.styleNames.put(30180, TagMarker);
    this.styleNames.put(30181, TagMarker);
    this.styleNames.put(30179, TagMarker);
    


    this.styleNames.put(30100, HtmlTag);
    this.styleNames.put(30158, JavaScriptKeyword);
    this.styleNames.put(30101, JavaScriptComment);
    this.styleNames.put(30167, PalioParameterNumber);
    
    this.blockTokenizer = new BlockTokenizer();
    
  }
  /**
   * Method add new token to the paragraphFullContext.
   */
  protected void addToken(int length, int type) {
    // Lengths of zero or less add no token.
    if ((length>0))
      this.paragraphFullContext.safeAddToken(length, type);
  }
  
  public String toString() {
    return "PalioTwoLevelLexicalTokenizer[" +
           "]";
  }
}
