/*
 * Tokenizes one line of Groovy mixed with Palio in two levels: GroovyLanguageBlockFinder splits
 * the line into language blocks, and BlockTokenizer appends tokens for each block to
 * paragraphFullContext. Comment blocks are converted first, then blocks are dispatched by language
 * type. A type 0 token pads the line to its full length, and four context fields are copied into
 * the set's state. Style names come from the styleNames table filled in the constructor, with
 * numeric ranges as fallback, and the two line fields are replaced by every tokenizeLine call.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import java.util.HashMap;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.groovy.GroovyLanguageBlockFinder;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;

public class GroovyTwoLevelLexicalTokenizer implements Tokenizer<ParagraphContext> {

	/**
	 * getStyleName accepts only types 0 to 68205.
	 */
	protected final int tokenTypeCount = 68206;

	protected BlockTokenizer blockTokenizer;
	
	/**
	 * Maps an exact type to a style name; unmapped types fall back to the open ranges checked in
	 * getStyleName.
	 */
	protected final HashMap<Integer, String> styleNames = new HashMap<Integer, String>(80);

	/**
	 * Same object that tokenizeLine returns; reset at the start of each call.
	 */
	protected DefaultTokenSet<ParagraphContext> paragraphFullContext;

	/**
	 * Passed to the block finder; its fields become the returned set's state once blocks are
	 * tokenized.
	 */
	protected ParagraphContext lineParagraphContext;

	public static final String NoLanguageDefault = "NoLanguageDefault";
	public static final String PalioDefault = "PalioDefault";
	public static final String JavaDefault = "JavaDefault";
	public static final String SuperPalioDefault = "SuperPalioDefault";
	
	
	public static final String PalioParameterDefault = "PalioParameterDefault";
	
	
	public static final String JavaKeyword = "JavaKeyword";
	public static final String JavaComment = "JavaComment";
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
	 * Copies the tokens and then clears the field's set. Because tokenizeLine returned that same
	 * set, the caller's result is emptied as well.
	 */
	protected final DefaultTokenSet getParagraphFullContext() {
		DefaultTokenSet ret = paragraphFullContext.copy();
		paragraphFullContext.clear();
		return ret;
	}

	/**
	 * Returns DefaultTokenSet rather than TokenSet, which lets GroovyTwoLevelSemanticTokenizer
	 * retype tokens without a cast.
	 */
	public DefaultTokenSet<ParagraphContext>  tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document) {

		ParagraphContext paragraphContext;
		if (lineContext == null) {
			paragraphContext = new ParagraphContext();
		} else {
			paragraphContext = lineContext;
		}
		paragraphFullContext = new DefaultTokenSet<ParagraphContext>();
		lineParagraphContext = new ParagraphContext(paragraphContext);
		// 22067 is the type TokenizeBlocks routes to tokenizeJavaBlock and that styleNames maps to
		// JavaDefault.
		LanguageBlockContainer blocks = (LanguageBlockContainer) new GroovyLanguageBlockFinder().findBlocks(lineParagraphContext, text, offset, length, 22067);

		blockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);
        
        TokenizeBlocks(text, blocks);

		//Add Default Token if text length differs
		int addDefaultTokenLength = length;
		// Example: length 12 with the last token ending at 12 adds nothing; ending at 9 adds a
		// type 0 token of length 3; an empty set with length 12 gets one type 0 token of 12.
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
	 * Each block is handled in order. Types 8025, 26079, 22067 and 28085 go to the matching
	 * BlockTokenizer method, and any other type is added as a single token of the block's length
	 * carrying the block's type.
	 */
	private void TokenizeBlocks(char[] text, LanguageBlockContainer blocks) {
        for (LanguageBlock block : blocks) {
        	if (block.getLanguageType() == 8025) {
            	blockTokenizer.tokenizePalioBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 26079) {
            	blockTokenizer.tokenizePalioParameterBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 22067) {
            	blockTokenizer.tokenizeJavaBlock(text, block, paragraphFullContext);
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
				} else if (type < 24072 && type > 22072) {
					styleName = JavaDefault;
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
	 * blockTokenizer is created here because tokenizeLine uses it without a null check; 14043,
	 * 16049, 66199 and 20061 all share StringDefault.
	 */
	public GroovyTwoLevelLexicalTokenizer() {
		styleNames.put(1, NoLanguageDefault);
		styleNames.put(22067, JavaDefault);
		styleNames.put(8025, PalioDefault);
		styleNames.put(26079, "StringDefault");
		styleNames.put(28085, SuperPalioDefault);
		
		styleNames.put(14043, "StringDefault");
		styleNames.put(16049, "StringDefault");
		styleNames.put(66199, "StringDefault");
		styleNames.put(20061, "StringDefault");
		styleNames.put(64193, "RegexDefault");
 
		styleNames.put(52157, "corrector");
		styleNames.put(22076, JavaComment);
		styleNames.put(22135, JavaKeyword);
		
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


	@Override
	public String toString() {
		return "GroovyTwoLevelLexicalTokenizer[]";
	}

}
