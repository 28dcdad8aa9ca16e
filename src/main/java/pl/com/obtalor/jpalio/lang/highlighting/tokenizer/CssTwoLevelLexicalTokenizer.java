/*
 * Tokenizes one line of CSS mixed with Palio in two levels: CssLanguageBlockFinder splits the line
 * into language blocks, and BlockTokenizer turns each block into tokens appended to
 * paragraphFullContext. After comment blocks are converted, blocks are dispatched by language
 * type. The line is then padded with a type 0 token up to its length, and four context fields are
 * copied into the set's state before it is returned. getStyleName maps token types back to style
 * names through the styleNames table built in the constructor, with numeric ranges as fallback.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import java.util.HashMap;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.css.CssLanguageBlockFinder;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

public class CssTwoLevelLexicalTokenizer implements Tokenizer<ParagraphContext> {

	/**
	 * Exclusive upper bound for getStyleName; types 0 to 68205 are accepted.
	 */
	protected final int tokenTypeCount = 68206;

	protected BlockTokenizer blockTokenizer;
	
	/**
	 * Maps an exact type to a style name; types missing here fall back to the ranges in
	 * getStyleName.
	 */
	protected final HashMap<Integer, String> styleNames = new HashMap<Integer, String>(80);

	/**
	 * Replaced at the start of every tokenizeLine and returned as its result, so the caller and
	 * this field hold the same object until the next call.
	 */
	protected DefaultTokenSet<ParagraphContext> paragraphFullContext;

	/**
	 * Built from the incoming context and handed to the block finder; its fields become the
	 * returned set's state.
	 */
	protected ParagraphContext lineParagraphContext;

	public static final String NoLanguageDefault = "NoLanguageDefault";
	public static final String PalioDefault = "PalioDefault";
	public static final String SuperPalioDefault = "SuperPalioDefault";
	
	public static final String PalioParameterDefault = "PalioParameterDefault";
	
	public static final String CssDefault = "CssDefault";
	
	public static final String CssComment = "CssComment";
	public static final String CssKeyword = "CssKeyword";
	public static final String CssUnit = "CssUnit";
	public static final String CssColor = "CssColor";
	public static final String CssNumber = "CssNumber";
	
	public static final String PalioComment = "PalioComment";
	public static final String PalioOperator = "PalioOperator";
	public static final String PalioTypes = "PalioTypes";
	public static final String PalioObjectCode = "PalioObjectCode";
	public static final String PalioObjectID = "PalioObjectID";
	public static final String PalioMethod = "PalioMethod";

	public static final String PalioParameterDate = "PalioParameterDate";
	public static final String PalioParameterNumber = "PalioParameterNumber";
	public static final String PalioParameterKeyword = "PalioParameterKeyword";
	public static final String PalioParameterComma = "PalioParameterComma";

	public static final String PalioGlobalVariable = "PalioGlobalVariable";
	public static final String PalioLocalVariable = "PalioLocalVariable";

	/**
	 * Copies the current tokens, then clears the field's set. That set is the same object the last
	 * tokenizeLine returned, so that result is emptied too.
	 */
	protected final DefaultTokenSet getParagraphFullContext() {
		DefaultTokenSet ret = paragraphFullContext.copy();
		paragraphFullContext.clear();
		return ret;
	}

	public TokenSet<ParagraphContext>  tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document) {

		ParagraphContext paragraphContext;
		if (lineContext == null) {
			paragraphContext = new ParagraphContext();
		} else {
			paragraphContext = lineContext;
		}
		paragraphFullContext = new DefaultTokenSet<ParagraphContext>();
		lineParagraphContext = new ParagraphContext(paragraphContext);
		// 58175 is the type TokenizeBlocks routes to tokenizeCssBlock and that styleNames maps to
		// CssDefault.
		LanguageBlockContainer blocks = (LanguageBlockContainer) new CssLanguageBlockFinder().findBlocks(lineParagraphContext, text, offset, length, 58175);

		blockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);
        
        TokenizeBlocks(text, blocks);

		//Add Default Token if text length differs
		int addDefaultTokenLength = length;
		// Example: length 20 with the last token ending at 14 adds a type 0 token of length 6;
		// with no tokens, all 20 become one type 0 token; length 0 adds nothing.
		int tokenCount = paragraphFullContext.getTokenCount();
		if ((tokenCount - 1) >= 0) {
			addDefaultTokenLength -= paragraphFullContext.getTokenEndOffset(tokenCount - 1);
		}
		if (addDefaultTokenLength > 0) {
			paragraphFullContext.safeAddToken(addDefaultTokenLength, 0);
		}
		
		//Copy state from Context to full Paragraph Context
		if (paragraphFullContext.getState() == null) {
			paragraphFullContext.setState(new ParagraphContext());
		}
		paragraphFullContext.getState().setLastContextType(lineParagraphContext.getLastContextType());
		paragraphFullContext.getState().setServerLexerContext(lineParagraphContext.getServerLexerContext());
		paragraphFullContext.getState().setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
		paragraphFullContext.getState().setEscapeChar(lineParagraphContext.getEscapeChar());
		
		return paragraphFullContext;
	}

	private void TestTokenizeBlocks(char[] text, LanguageBlockContainer blocks) {
        for (LanguageBlock block : blocks) {
        	
        paragraphFullContext.safeAddToken(block.getBlockLenth(), block.getLanguageType());
        
        }
	} 
    
	/**
	 * Blocks are handled in order, so tokens follow block order. Types 8025, 26079, 58175 and
	 * 28085 go to the matching BlockTokenizer method, and any other type becomes one token of the
	 * block's length and type.
	 */
	private void TokenizeBlocks(char[] text, LanguageBlockContainer blocks) {
        for (LanguageBlock block : blocks) {
        	if (block.getLanguageType() == 8025) {
            	blockTokenizer.tokenizePalioBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 26079) {
            	blockTokenizer.tokenizePalioParameterBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 58175) {
            	blockTokenizer.tokenizeCssBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 28085) {
            	blockTokenizer.tokenizeSuperPalioBlock(text, block, paragraphFullContext);
            } else {
            	paragraphFullContext.safeAddToken(block.getBlockLenth(), block.getLanguageType());
            }	
        }
	}
	
	@Override
	public String getStyleName(int type) throws IndexOutOfBoundsException {
		if (type < 0 || type >= tokenTypeCount) {
			throw new IllegalArgumentException("Bad token type");
		} else {
			String styleName = styleNames.get(type);
			if (styleName == null) {
				if (type < 10030 && type > 8030) {
					styleName = PalioDefault;
				} else if (type < 28084 && type > 26084) {
					styleName = PalioParameterDefault;
				} else if (type < 60180 && type > 58180) {
					styleName = CssDefault;
				} else if (type < 30090 && type > 28090) {
					styleName = SuperPalioDefault;
				} else {
					styleName = "Default";
				}
			}
			return styleName;
		}
	}

	@Override
	public final int getMaxTokenType() {
		return Integer.MAX_VALUE;
	}

	/**
	 * blockTokenizer is created here and used by tokenizeLine without a null check. Several types
	 * share a style, such as 8034 and 28094 for PalioComment.
	 */
	public CssTwoLevelLexicalTokenizer() {
		styleNames.put(1, NoLanguageDefault);
		styleNames.put(8025, PalioDefault);
		styleNames.put(26079, "StringDefault");
		styleNames.put(28085, SuperPalioDefault);
		
		styleNames.put(14043, "StringDefault");
		styleNames.put(16049, "StringDefault");
		styleNames.put(20061, "StringDefault");
		styleNames.put(64193, "RegexDefault");
 
		
		styleNames.put(58175, CssDefault);
		styleNames.put(52157, "corrector");
		styleNames.put(58184, CssComment);
		styleNames.put(58190, CssKeyword);
		styleNames.put(58206, CssUnit);
		styleNames.put(58208, CssColor);
		styleNames.put(58210, CssNumber);
		
		styleNames.put(28094, PalioComment);
		styleNames.put(28160, PalioOperator);
		styleNames.put(28108, PalioTypes);
		styleNames.put(28100, PalioObjectCode);
		styleNames.put(28101, PalioObjectID);
		styleNames.put(28125, PalioMethod);
		styleNames.put(28126, PalioMethod);
		styleNames.put(28129, PalioGlobalVariable);
		styleNames.put(28128, PalioLocalVariable);
		
		styleNames.put(8034, PalioComment);
		styleNames.put(8071, PalioOperator);
		styleNames.put(8088, PalioTypes);
		styleNames.put(8040, PalioObjectCode);
		styleNames.put(8041, PalioObjectID);
		styleNames.put(8045, PalioMethod);
		styleNames.put(8046, PalioMethod);
		styleNames.put(8049, PalioGlobalVariable);
		styleNames.put(8048, PalioLocalVariable);
		
		styleNames.put(26104, PalioTypes);
		styleNames.put(26108, PalioParameterDate);
		styleNames.put(26111, PalioParameterKeyword);
		styleNames.put(26110, PalioParameterNumber);
		styleNames.put(26127, PalioParameterComma);           
		
		blockTokenizer = new BlockTokenizer();
	}

	/**
	 * Skips lengths of zero or less, which the direct safeAddToken calls elsewhere in this class
	 * do not check.
	 */
	protected void addToken(int length, int type) {
		if (length > 0) {
			paragraphFullContext.safeAddToken(length, type);
		}
	}

	@Override
	public String toString() {
		return "GroovyTwoLevelLexicalTokenizer[]";
	}

}
