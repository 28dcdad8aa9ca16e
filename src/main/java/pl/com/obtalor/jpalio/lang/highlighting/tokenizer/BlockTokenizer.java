/*
 * Turns a line's language blocks into highlighting tokens in two kinds of step. Static passes edit
 * a block list in place, retyping blocks and merging neighbours; callers such as
 * CssLexicalTokenizer run them before tokenizing. Instance methods then hand one block's slice of
 * the text to the lexer for its language and append each token it returns to a DefaultTokenSet.
 * The single shared instance owns one lexer per language and reuses it across calls, giving it a
 * fresh char stream each time.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import java.util.ArrayList;

import org.antlr.runtime.Lexer;
import org.antlr.runtime.Token;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.ANTLRBlockStream;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.CssLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.CssStyleLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.GroovyLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.HtmlLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.JavaLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.JavaScriptLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.PalioLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.PalioParameterLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.SqlLexerAdapter;
import pl.com.obtalor.jpalio.lang.highlighting.lexer.SuperPalioLexerAdapter;

import torn.editor.syntax.DefaultTokenSet;

/**
 * Class for methods related to tokenizing blocks.
 */
public class BlockTokenizer {
	
	/**
	 * Created lazily by getInstance and never replaced afterwards, so every caller shares the same
	 * lexers.
	 */
	private static BlockTokenizer instance = null;
	
	/**
	 * Each lexer is built once with the instance; the tokenize methods replace its char stream on
	 * each call rather than build a new lexer.
	 */
	private Lexer palioLexer = new PalioLexerAdapter();
	private Lexer palioParameterLexer = new PalioParameterLexerAdapter();
	private Lexer htmlLexer = new HtmlLexerAdapter();
	private Lexer groovyLexer = new GroovyLexerAdapter();
	private Lexer javaLexer = new JavaLexerAdapter();
	private Lexer javaScriptLexer = new JavaScriptLexerAdapter();
	private Lexer superPalioLexer = new SuperPalioLexerAdapter();
	private Lexer cssLexer = new CssLexerAdapter();
	private Lexer cssStyleLexer = new CssStyleLexerAdapter();
	private Lexer sqlLexer = new SqlLexerAdapter();

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BlockTokenizer getInstance() {
		if (instance == null) {
			instance = new BlockTokenizer();
		}
		return instance;
	}

	private BlockTokenizer() {}

	/**
	 * Merges each type 12037 block with a type 100309 block right after it. The first block grows
	 * by two characters when the follower is two long and by one otherwise, whatever the
	 * follower's real length, and the follower is removed. Example: lengths 6 and 2 give 8, while
	 * 6 and 5 give 7. Because i is not stepped back, the grown block is not compared with the
	 * block that moves up behind it. Afterwards every leftover 100309 block is retyped 12037.
	 */
	public static void joinPalioAndParenBlocks(LanguageBlockContainer blocks) {
		int size = blocks.size();
		for (int i = 0; i + 1 < size; ++i) {
			// palio block directly followed by a palio parameter block
			if (blocks.get(i).getLanguageType() == 12037 && blocks.get(i + 1).getLanguageType() == 100309) {
				if (blocks.get(i + 1).getBlockLength() == 2) {
					blocks.get(i).incrementByOneLength();
					
				}
				blocks.get(i).incrementByOneLength();
				blocks.remove(i + 1);
				size = blocks.size();
			}
		}
		// changing remaining parameter blocks into palio blocks
		int sizeAfterJoin = blocks.size();
		for (int i = 0; i < sizeAfterJoin; ++i) {
			if (blocks.get(i).getLanguageType() == 100309) {
				blocks.get(i).setLanguageType(12037);
			}
		}
	}

	/**
	 * Folds each run of adjacent type 46145 blocks into its first block by summing lengths, so
	 * lengths 3, 4 and 5 become one block of 12.
	 */
	public static void joinJavaScriptBlocks(LanguageBlockContainer blocks) {
		try {
			// The bound follows the container size, re-read after each merge, and the grown block
			// is compared again with the block that now follows it.
			int size = blocks.size();
			for (int i = 0; i + 1 < size; ++i) {
				if (blocks.get(i).getLanguageType() == 46145 &&
						blocks.get(i + 1).getLanguageType() == 46145) {
					blocks.get(i).setBlockLength(blocks.get(i).getBlockLength() + blocks.get(i + 1).getBlockLength());
					blocks.remove(i + 1);
					size = blocks.size();
					// Stepping back makes the grown block be compared with its new follower; at i
					// = 0 this gives -1, and the loop's ++i returns it to 0.
					--i;
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}
	}
	
	/**
	 * Turns JavaScript regex blocks that are not terminated like a regex back into script blocks.
	 */
	public static void defaultHighlightForFalseJavaScriptRegexBlocks(LanguageBlockContainer blocks, char[] text) {
		int size = blocks.size();
		for (int i = 0; i < size; ++i) {
			LanguageBlock javaScriptRegexBlock = blocks.get(i);
			if (javaScriptRegexBlock.getLanguageType() == 48151) {
				int startOffset = javaScriptRegexBlock.getBlockOffset();
				// endOffset is the index of the block's last character, and offsets index text
				// directly.
				int endOffset = javaScriptRegexBlock.getBlockOffset() + javaScriptRegexBlock.getBlockLength() - 1;
				// One-character blocks are always retyped. Longer ones are retyped only when they
				// start with '/' and neither the last character nor, for blocks over two
				// characters, the second-last is '/'. So "/ab" and "/a/gi" are retyped, while
				// "/a/", "/a/g" and "ab" keep type 48151.
				if (startOffset == endOffset) {
					blocks.get(i).setLanguageType(46145);
				} else if (text[startOffset] == '/' && text[endOffset] != '/' && (startOffset == (endOffset - 1) || text[endOffset - 1] != '/')) {
					blocks.get(i).setLanguageType(46145);
				}
			}
		}
	}	
	
	/**
	 * Lexes only the block's slice and adds one token per lexer token. Its first argument is the
	 * lexer's current char index minus the token's position in line. A type 44177 token is split:
	 * it gets one character less, followed by a one-character token of type 44157, so the span
	 * covered stays the same.
	 */
	public void tokenizeSuperPalioBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext){
		superPalioLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while ((t = superPalioLexer.nextToken()).getType() != Token.EOF){
			if(t.getType()==44177){
				paragraphFullContext.safeAddToken(superPalioLexer.getCharIndex()-t.getCharPositionInLine()-1,t.getType());
				paragraphFullContext.safeAddToken(1,44157);		
			}else{
				paragraphFullContext.safeAddToken(superPalioLexer.getCharIndex()-t.getCharPositionInLine(),t.getType());
			}
		}
	}	

	/**
	 * Same loop as tokenizeSuperPalioBlock with no token split; the Groovy, Java, HTML, palio
	 * parameter, CSS and CSS style methods below follow it with their own lexers.
	 */
	public void tokenizeJavaScriptBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext){
		javaScriptLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while ((t = javaScriptLexer.nextToken()).getType() != Token.EOF){
			paragraphFullContext.safeAddToken(javaScriptLexer.getCharIndex()-t.getCharPositionInLine(),t.getType());
		}
	}

	public void tokenizeGroovyBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext){
		groovyLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while ((t = groovyLexer.nextToken()).getType() != Token.EOF) {
			paragraphFullContext.safeAddToken(groovyLexer.getCharIndex()-t.getCharPositionInLine(),t.getType());
		}
	}

	public void tokenizeJavaBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext){
		javaLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while ((t = javaLexer.nextToken()).getType() != Token.EOF){
			paragraphFullContext.safeAddToken(javaLexer.getCharIndex()-t.getCharPositionInLine(),t.getType());
		}
	}	
	
	public void tokenizeHtmlTagBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext){
		htmlLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while ((t = htmlLexer.nextToken()).getType() != Token.EOF){
			paragraphFullContext.safeAddToken(htmlLexer.getCharIndex()-t.getCharPositionInLine(),t.getType());
		}
	}
	
	public void tokenizePalioParameterBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext){
		palioParameterLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while ((t = palioParameterLexer.nextToken()).getType() != Token.EOF){
			paragraphFullContext.safeAddToken(palioParameterLexer.getCharIndex()-t.getCharPositionInLine(),t.getType());
		}
	}	

	/**
	 * Like tokenizeSuperPalioBlock, but here type 12060 is split, and its last character becomes a
	 * separate token of type 12059.
	 */
	public void tokenizePalioBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext){
		palioLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while ((t = palioLexer.nextToken()).getType() != Token.EOF){			
			if(t.getType()==12060){
				paragraphFullContext.safeAddToken(palioLexer.getCharIndex()-t.getCharPositionInLine()-1,t.getType());
				paragraphFullContext.safeAddToken(1,12059);		
			}else{
				paragraphFullContext.safeAddToken(palioLexer.getCharIndex()-t.getCharPositionInLine(),t.getType());
			}
		}
	}
	
	public void tokenizeCssBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext){
		cssLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while ((t = cssLexer.nextToken()).getType() != Token.EOF){
			paragraphFullContext.safeAddToken(cssLexer.getCharIndex()-t.getCharPositionInLine(),t.getType());
		}
	}	

	public void tokenizeCssStyleBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext){
		cssStyleLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while ((t = cssStyleLexer.nextToken()).getType() != Token.EOF){
			paragraphFullContext.safeAddToken(cssStyleLexer.getCharIndex()-t.getCharPositionInLine(),t.getType());
		}
	}
	
	/**
	 * Lexes a lower-cased copy of the whole array, not just the block's slice, on each call.
	 * Character.toLowerCase maps one char to one char, so the copy has the same length. The
	 * block's offset and length therefore point at the same characters, and token lengths fit the
	 * original text.
	 */
	public void tokenizeSqlBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext){
		char[] textToLower = new char[text.length];
		for(int i=0; i < text.length; ++i)
			textToLower[i] = Character.toLowerCase(text[i]);

		sqlLexer.setCharStream(new ANTLRBlockStream(textToLower, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while ((t = sqlLexer.nextToken()).getType() != Token.EOF){
			paragraphFullContext.safeAddToken(sqlLexer.getCharIndex()-t.getCharPositionInLine(),t.getType());
		}
	}

	/**
	 * Retypes blocks in place through a fixed table in which several source types share one
	 * target; for example 16049, 18055, 68213 and 70219 all become 12046. Blocks of any other type
	 * are left as they are. Callers pass a LanguageBlockContainer here.
	 */
	public static void changeCommentBlocksIntoCommentTokens(ArrayList<LanguageBlock> blocks) {
		int size = blocks.size();
		for(int i=0; i < size; ++i) {
			if(blocks.get(i).getLanguageType() == 10031) {					
				blocks.get(i).setLanguageType(2016);
			}else if(blocks.get(i).getLanguageType() == 16049) {					
				blocks.get(i).setLanguageType(12046);
			}else if(blocks.get(i).getLanguageType() == 18055) {					
				blocks.get(i).setLanguageType(12046);
			}else if(blocks.get(i).getLanguageType() == 68213) {					
				blocks.get(i).setLanguageType(12046);
			}else if(blocks.get(i).getLanguageType() == 70219) {					
				blocks.get(i).setLanguageType(12046);
			}else if(blocks.get(i).getLanguageType() == 50157) {					
				blocks.get(i).setLanguageType(38124);
			}else if(blocks.get(i).getLanguageType() == 52163) {					
				blocks.get(i).setLanguageType(38124);
			}else if(blocks.get(i).getLanguageType() == 54171) {					
				blocks.get(i).setLanguageType(40130);
			}else if(blocks.get(i).getLanguageType() == 56177) {					
				blocks.get(i).setLanguageType(40130);
			}else if(blocks.get(i).getLanguageType() == 58183) {					
				blocks.get(i).setLanguageType(46155);
			}else if(blocks.get(i).getLanguageType() == 60189) {					
				blocks.get(i).setLanguageType(46155);
			}else if(blocks.get(i).getLanguageType() == 80249) {					
				blocks.get(i).setLanguageType(76246);
			}else if(blocks.get(i).getLanguageType() == 64201) {					
				blocks.get(i).setLanguageType(62231);
			}else if(blocks.get(i).getLanguageType() == 66207) {					
				blocks.get(i).setLanguageType(62231);
			}			
		}	
	}
	
	/**
	 * Retypes 14043 blocks as 12037, which lets joinPalioAndParenBlocks, which only looks at type
	 * 12037, join them when it runs afterwards.
	 */
	public static void changeNestedPalioToPalio(ArrayList<LanguageBlock> blocks) {
		int size = blocks.size();
		for(int i=0; i < size; ++i) {
			if(blocks.get(i).getLanguageType() == 14043) {					
				blocks.get(i).setLanguageType(12037);
			}
		}
	}		
	
	/**
	 * Retypes 4013 as 2007 and 8025 as 6019, leaving every other block unchanged.
	 */
	public static void changeNestedHtmlToHtml(ArrayList<LanguageBlock> blocks) {
		int size = blocks.size();
		for(int i=0; i < size; ++i) {
			if(blocks.get(i).getLanguageType() == 4013) {					
				blocks.get(i).setLanguageType(2007);
			}else if(blocks.get(i).getLanguageType() == 8025) {					
				blocks.get(i).setLanguageType(6019);
			}
		}
	}
}
