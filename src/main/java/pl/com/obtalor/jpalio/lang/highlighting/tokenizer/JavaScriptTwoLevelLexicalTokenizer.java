/*
 * Turns one line of editor text into typed tokens for syntax highlighting, starting from type
 * 30091, which the style table maps to JavaScriptDefault. tokenizeLine copies the incoming line
 * context and lets a JavaScriptLanguageBlockFinder split the line into language blocks. It then
 * hands each block to a BlockTokenizer method that appends tokens to the shared
 * paragraphFullContext set, pads the line end with a type-0 token, and copies the context reached
 * at line end into the set's state. getStyleName later turns each token type number into a style
 * name, first through the styleNames table and then through numeric ranges.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import java.util.HashMap;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.javascript.JavaScriptLanguageBlockFinder;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

public class JavaScriptTwoLevelLexicalTokenizer implements Tokenizer<ParagraphContext>{

  /**
   * Exclusive upper bound for the type numbers getStyleName accepts; the constructor sets it to
   * 68206.
   */
  protected final int tokenTypeCount;
  /**
   * Does the per-language tokenizing for each block. The constructor creates it, so it is ready
   * before the first tokenizeLine call.
   */
  protected BlockTokenizer blockTokenizer;
  
  /**
   * Maps type numbers to style names and is filled in the constructor; types missing here fall
   * back to the ranges in getStyleName.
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
  public static final String SuperPalioDefault = "SuperPalioDefault";
  
  public static final String JavaScriptDefault = "JavaScriptDefault";
  public static final String NestedJavaScriptDefault = "NestedJavaScriptDefault";

  public static final String PalioParameterDefault = "PalioParameterDefault";

  //--------- JavaScript block ------------------------------
  public static final String JavaScriptKeyword = "JavaScriptKeyword";
  public static final String JavaScriptMethod = "JavaScriptMethod";
  public static final String JavaScriptComment = "JavaScriptComment";
  
  public static final String TagMarker = "TagMarker";
  public static final String HtmlTag = "HtmlTag";
  public static final String HtmlComment = "HtmlComment";
  //--------- Palio block -----------------------------------
  public static final String PalioComment = "PalioComment";
  public static final String PalioOperator = "PalioOperator";
  public static final String PalioTypes = "PalioTypes";
  public static final String PalioObjectCode = "PalioObjectCode";
  public static final String PalioObjectID = "PalioObjectID";
  public static final String PalioMethod = "PalioMethod";  
  //------------ ParameterBlock -----------------------------
  public static final String PalioParameterDate = "PalioParameterDate";
  public static final String PalioParameterNumber = "PalioParameterNumber";
  public static final String PalioParameterKeyword = "PalioParameterKeyword";
  public static final String PalioParameterComma = "PalioParameterComma";
  //------------ End of ParameterBlock ----------------------
  public static final String PalioGlobalVariable = "PalioGlobalVariable";
  public static final String PalioLocalVariable = "PalioLocalVariable";
  
  /**
   * Must follow at least one tokenizeLine call, since the field starts null. tokenizeLine returns
   * this same set object, so calling this afterwards also empties the set a caller already got
   * from tokenizeLine.
   */
  protected final DefaultTokenSet getParagraphFullContext(){
    DefaultTokenSet result = this.paragraphFullContext.copy();
    this.paragraphFullContext.clear();
    return result;
  }


  /**
   * Each call puts a new token set and a new context copy into the two fields, so sets returned by
   * earlier calls are not changed by later calls. The block finder works on the copy, and what it
   * leaves there becomes the state of the returned set.
   */
  public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document) {
    ParagraphContext paragraphContext = lineContext;
    
    // A null context is replaced by a default ParagraphContext, so the copy below never starts
    // from null.
    if(paragraphContext == null)paragraphContext = new ParagraphContext();
    paragraphFullContext = new DefaultTokenSet<ParagraphContext>();
    lineParagraphContext = new ParagraphContext(paragraphContext);

    // A new finder is made for every line, and it is given 30091 as the block type.
    JavaScriptLanguageBlockFinder javaScriptBlockFinder = new JavaScriptLanguageBlockFinder();
    LanguageBlockContainer lineBlocks = javaScriptBlockFinder.findBlocks(lineParagraphContext, text,
        offset, length, 30091);
    
    // change comment blocks into comment tokens
    this.blockTokenizer.changeCommentBlocksIntoCommentTokens(lineBlocks);
    
    // Appends the tokens for all blocks, in block order, into paragraphFullContext.
    TokenizeBlocks(text, lineBlocks);
    // add a token covering the rest of the line
    int addDefaultTokenLength = length;

    // The padding length is the line length minus the end offset of the last token; with no
    // tokens, the whole length remains. Example: a 40-character line whose last token ends at 32
    // leaves 8 characters for the padding token.
    if (this.paragraphFullContext.getTokenCount()-1 >= 0)
    	addDefaultTokenLength -= this.paragraphFullContext.getTokenEndOffset(this.paragraphFullContext.getTokenCount()-1);
    
    if(addDefaultTokenLength > 0){
      int lastType;
      // The padding token always gets type 0, which has no table entry and lies in no range, so
      // getStyleName gives it "Default".
      lastType = 0;
      this.paragraphFullContext.safeAddToken(addDefaultTokenLength,lastType);
    }
    // If the set has no state yet, a default one is made so the setters below have a target.
    if(this.paragraphFullContext.getState() == null){
      this.paragraphFullContext.setState(new ParagraphContext());
    }
      
    // Carries the last context type, both lexer contexts and the escape char, as the block finder
    // left them on the copy, into the returned state.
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
  private void TestTokenizeBlocks(char[] array, LanguageBlockContainer blocks){
    for(LanguageBlock lb : blocks)
    {
      this.paragraphFullContext.safeAddToken(lb.getBlockLenth(), lb.getLanguageType());
    }
  }
  
  /**
   * Chooses a BlockTokenizer method by the block's language type: 8025, 26079, 28085 and the pair
   * 30091/32097 each have their own method. Any other type becomes a single token that spans the
   * whole block and keeps that type.
   */
  private void TokenizeBlocks(char[] text, LanguageBlockContainer lineBlocks){
    for(LanguageBlock lb:lineBlocks)
    {
      if (lb.getLanguageType() == 8025)
        blockTokenizer.tokenizePalioBlock(text, lb,paragraphFullContext);
      else if (lb.getLanguageType() == 26079)
        blockTokenizer.tokenizePalioParameterBlock(text, lb,paragraphFullContext);
      else if ((lb.getLanguageType() == 30091) || 
               (lb.getLanguageType() == 32097))
        blockTokenizer.tokenizeJavaScriptBlock(text, lb,paragraphFullContext);
      else if (lb.getLanguageType() == 28085){
        blockTokenizer.tokenizeSuperPalioBlock(text, lb, paragraphFullContext);
      }
      else
        this.paragraphFullContext.safeAddToken(lb.getBlockLenth(), lb.getLanguageType());
    }
  }


  /**
   * Values below 0 or at least 68206 throw IllegalArgumentException; otherwise the table wins over
   * the ranges. Example: 8034 is in the table and gives PalioComment; 9000 is not, falls inside
   * 8030..10030 and gives PalioDefault; 8030 itself lies outside that range and gives "Default".
   */
  public String getStyleName(int nType) throws IndexOutOfBoundsException {
    if(nType < 0 || nType >= this.tokenTypeCount) throw new IllegalArgumentException("Bad token type");
    String result = this.styleNames.get(nType);
    if(result == null){
      // Both ends of every range are excluded, and the ranges do not overlap, so their order does
      // not change the result. Both JavaScript ranges give the same name.
      if(nType < 10030 && nType > 8030) 
        result = PalioDefault;
      else if(nType < 28084 && nType > 26084) 
        result = PalioParameterDefault;
      else if(nType < 32096 && nType > 30096) 
        result = JavaScriptDefault;
      else if(nType < 34102 && nType > 32102) 
        result = JavaScriptDefault;
      else if(nType < 30090 && 
      	nType > 28090) 
        result = SuperPalioDefault;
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
   * Fills styleNames with fixed type-to-name pairs and creates the BlockTokenizer, so an instance
   * is ready for tokenizeLine as soon as it is constructed.
   */
  public JavaScriptTwoLevelLexicalTokenizer() {
    this.tokenTypeCount = 68206; 
    styleNames = new HashMap<Integer,String>(80);

    this.styleNames.put(1, JavaScriptTwoLevelLexicalTokenizer.NoLanguageDefault);
    
    this.styleNames.put(30091, JavaScriptDefault);
    this.styleNames.put(8025, PalioDefault);
    
    // Some names are string literals rather than class constants, such as StringDefault,
    // RegexDefault and corrector.
    this.styleNames.put(26079, "StringDefault");
    this.styleNames.put(28085, SuperPalioDefault);
    
    this.styleNames.put(14043, "StringDefault");
    this.styleNames.put(16049, "StringDefault");
    this.styleNames.put(20061, "StringDefault");
    this.styleNames.put(64193, "RegexDefault");
    this.styleNames.put(32097, NestedJavaScriptDefault);
    
    this.styleNames.put(52157, "corrector");
    
    // The same Palio style names as the 80xx group below, assigned to a second set of type
    // numbers.
    this.styleNames.put(28094, PalioComment);
    this.styleNames.put(28160, PalioOperator);
    this.styleNames.put(28108, PalioTypes);
    this.styleNames.put(28100, PalioObjectCode);
    this.styleNames.put(28101, PalioObjectID);
    this.styleNames.put(28125, PalioMethod);
    this.styleNames.put(28126, PalioMethod);
    this.styleNames.put(28129, PalioGlobalVariable);
    this.styleNames.put(28128, PalioLocalVariable);
    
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
  
  public String toString() {
    return "JavaScriptTwoLevelLexicalTokenizer[" +
           "]";
  }



}
