package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import java.util.ArrayList;
import java.util.Iterator;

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
 * Tokenizuje blok danego rodzaju.
 */
public final class BlockTokenizer {

	private static BlockTokenizer instance = null;
	/**
	 * Obiekt, który wyodrębnia tokeny w bloku z Paliem
	 */
	private final Lexer palioLexer = new PalioLexerAdapter();
	/**
	 * Obiekt, który wyodrębnia tokeny w bloku z deklaracją parametru Palio
	 */
	private final Lexer palioParameterLexer = new PalioParameterLexerAdapter();
	/**
	 * Obiekt, który wyodrębnia tokeny w bloku z Htmlem
	 */
	private final Lexer htmlLexer = new HtmlLexerAdapter();
	/**
	 * Obiekt, który wyodrębnia tokeny w bloku z Groovy
	 */
	private final Lexer groovyLexer = new GroovyLexerAdapter();
	/**
	 * Obiekt, który wyodrębnia tokeny w bloku z Java
	 */
	private final Lexer javaLexer = new JavaLexerAdapter();
	/**
	 * Obiekt, który wyodrębnia tokeny w bloku z JavaScript
	 */
	private final Lexer javaScriptLexer = new JavaScriptLexerAdapter();
	/**
	 * Obiekt, który wyodrębnia tokeny w bloku z SuperPalio
	 */
	private final Lexer superPalioLexer = new SuperPalioLexerAdapter();
	/**
	 * Obiekt, który wyodrębnia tokeny w bloku z Css
	 */
	private final Lexer cssLexer = new CssLexerAdapter();

	/**
	 * Obiekt, który wyodrębnia tokeny z parametru "style" w Html
	 */
	private final Lexer cssStyleLexer = new CssStyleLexerAdapter();
	/**
	 * Obiekt, który wyodrębnia tokeny w bloku z Sql
	 */
	private final Lexer sqlLexer = new SqlLexerAdapter();

	/**
	 * @brief zwraca jedyną instancję obiektu, tworząc ją przy pierwszym wywołaniu
	 */
	public static BlockTokenizer getInstance() {
		if (instance == null) {
			instance = new BlockTokenizer();
		}
		return instance;
	}

	private BlockTokenizer() {
	}

	/**
	 * @brief Skleja bloki typu PALIO_TEXT oraz PAREN_BRACKETS w jeden blok typu PALIO_TEXT
	 */
	public static void joinPalioAndParenBlocks(
			LanguageBlockContainer blocks) {
		int j=blocks.size();
		int i=0;
		while (i+1 < j) {
			// Merges each PALIO_TEXT block with a directly following PAREN_BRACKETS block. j is
			// refreshed after each removal, and i still advances, so only one block is ever
			// absorbed into a given block.
			if (blocks.get(i).getLanguageType() == 12037 && blocks.get(i+1).getLanguageType() == 102315) {
				// A two-character paren block adds two to the preceding block's length; any other
				// length adds one.
				if (blocks.get(i+1).getBlockLength() == 2) {
					blocks.get(i).incrementByOneLength();
				}
				blocks.get(i).incrementByOneLength();
				blocks.remove(i+1);
				j=blocks.size();
			}
			i++;
		}
		Iterator<LanguageBlock> iter = blocks.iterator();
		LanguageBlock iterBlock = null;
		while (iter.hasNext()) {
			iterBlock = iter.next();
			// PAREN_BRACKETS blocks that had no PALIO_TEXT before them are relabelled instead of
			// merged.
			if (iterBlock.getLanguageType() == 102315) {
				iterBlock.setLanguageType(12037);
			}
		}
	}
	/**
	 * @brief Skleja bloki typu SUPER_PALIO_TEXT oraz SUPER_PREPROCESSED_PARENTHES_BLOCK w jeden blok typu SUPER_PALIO_TEXT
	 */
	public static void joinSuperPalioAndParenBlocks(
			LanguageBlockContainer blocks) {
		int j=blocks.size();
		int i=0;
		while (i+1 < j) {
			// Same merge rule as joinPalioAndParenBlocks, applied to SUPER_PALIO_TEXT and its
			// paren blocks.
			if (blocks.get(i).getLanguageType() == 46143 && blocks.get(i+1).getLanguageType() == 108333) {
				if (blocks.get(i+1).getBlockLength() == 2) {
					blocks.get(i).incrementByOneLength();
				}
				blocks.get(i).incrementByOneLength();
				blocks.remove(i+1);
				j=blocks.size();
			}
			i++;
		}
		Iterator<LanguageBlock> iter = blocks.iterator();
		LanguageBlock iterBlock = null;
		while (iter.hasNext()) {
			iterBlock = iter.next();
			if (iterBlock.getLanguageType() == 108333) {
				iterBlock.setLanguageType(46143);
			}
		}
	}

	/**
	 * @brief Łączy bloki JAVASCRIPT_TEXT w pojedynczy blok
	 */
	public static void joinJavaScriptBlocks(
			LanguageBlockContainer blocks) {
		// j holds the current number of blocks and is refreshed after each merge.
		int j=blocks.size();
		int i=0;
		try {
		while (i+1 < j) {
			// Adds the second block's length to the first; i stays in place after a merge, so a
			// run of adjacent blocks is joined into one.
			if (blocks.get(i).getLanguageType() == 48151 && blocks.get(i+1).getLanguageType() == 48151) {
				blocks.get(i).setBlockLength(blocks.get(i).getBlockLength()+blocks.get(i+1).getBlockLength());
				blocks.remove(i+1);
				j=blocks.size();
				continue;
			}
			i++;
		}
		} catch (IndexOutOfBoundsException ex) {
		}
	}
	/**
	 * @brief Jeśli dany blok JAVASCRIPT_REGEXP jest fałszywy (ma jeden znak albo
	 * zaczyna się znakiem '/', lecz się nim nie kończy) wtedy ustawia całą
	 * zawartość tego bloku jako zwyczajne znaki do podświetlenia
	 */
	public static void defaultHighlightForFalseJavaScriptRegexBlocks(
			LanguageBlockContainer blocks, char[] text) {
		int i=0;
		LanguageBlock javaScriptRegexBlock;
		int startOffset;
		int endOffset;
		int j=blocks.size();
		while(i<j) {
			javaScriptRegexBlock=blocks.get(i);
			if (javaScriptRegexBlock.getLanguageType() == 50157) {
				startOffset = javaScriptRegexBlock.getBlockOffset();
				// endOffset is inclusive: a block at offset 10 with length 3 ends at 10.
				endOffset = javaScriptRegexBlock.getBlockOffset()+javaScriptRegexBlock.getBlockLength()-1;
				// A one-character regex block cannot be a complete /x/ literal, so it falls back
				// to plain JavaScript text.
				if (startOffset == endOffset) {
					blocks.get(i).setLanguageType(48151);
				} else if (text[startOffset] == '/' && text[endOffset] != '/' && (startOffset == endOffset-1 || text[endOffset-1] != '/')) {
					blocks.get(i).setLanguageType(48151);
				}
			}
			i++;
		}
	}

	/**
	 * @brief Wyróżnia dany text tekst Supra Palio
	 * @param text - pełna treść strony
	 * @param block - blok do przetworzenia
	 * @param paragraphFullContext - obiekt do przechowania wynikowych tokenów
	 */
	public void tokenizeSuperPalioBlock(char[] text,  LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext) {
		this.superPalioLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while (!(t = superPalioLexer.nextToken()).equals(Token.EOF_TOKEN) && t.getType() != Token.EOF) {
			if (t.getType() == 46225) {
				// This token type is recorded one character shorter, followed by a separate
				// one-character token of another type, so the final character is highlighted
				// differently.
				paragraphFullContext.safeAddToken(superPalioLexer.getCharIndex()-t.getCharPositionInLine()-1, t.getType());
				paragraphFullContext.safeAddToken(1, 46178);
			} else {
				// The token length is taken as the lexer's position after the token minus its
				// start column.
				paragraphFullContext.safeAddToken(superPalioLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
			}
		}
	}
	/**
	 * @brief Wyróżnia dany text w bloku
	 * @param text - pełna treść strony
	 * @param block - blok do przetworzenia
	 * @param paragraphFullContext - obiekt do przechowania wynikowych tokenów
	 */
	public void tokenizeJavaScriptBlock(char[] text,  LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext) {
		this.javaScriptLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while (!(t = javaScriptLexer.nextToken()).equals(Token.EOF_TOKEN) && t.getType() != Token.EOF) {
			paragraphFullContext.safeAddToken(javaScriptLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
	}
	/**
	 * @brief Wyróżnia dany text w bloku
	 * @param text - pełna treść strony
	 * @param block - blok do przetworzenia
	 * @param paragraphFullContext - obiekt do przechowania wynikowych tokenów
	 */
	public void tokenizeGroovyBlock(char[] text,  LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext) {
		this.groovyLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while (!(t = groovyLexer.nextToken()).equals(Token.EOF_TOKEN) && t.getType() != Token.EOF) {
			paragraphFullContext.safeAddToken(groovyLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
	}
	/**
	 * @brief Wyróżnia dany text w bloku
	 * @param text - pełna treść strony
	 * @param block - blok do przetworzenia
	 * @param paragraphFullContext - obiekt do przechowania wynikowych tokenów
	 */
	public void tokenizeJavaBlock(char[] text,  LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext) {
		this.javaLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while (!(t = javaLexer.nextToken()).equals(Token.EOF_TOKEN) && t.getType() != Token.EOF) {
			paragraphFullContext.safeAddToken(javaLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
	}
	/**
	 * @brief Wyróżnia dany text w bloku
	 * @param text - pełna treść strony
	 * @param block - blok do przetworzenia
	 * @param paragraphFullContext - obiekt do przechowania wynikowych tokenów
	 */
	public void tokenizeHtmlTagBlock(char[] text,  LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext) {
		this.htmlLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while (!(t = htmlLexer.nextToken()).equals(Token.EOF_TOKEN) && t.getType() != Token.EOF) {
			paragraphFullContext.safeAddToken(htmlLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
	}
	/**
	 * @brief Wyróżnia dany text w bloku
	 * @param text - pełna treść strony
	 * @param block - blok do przetworzenia
	 * @param paragraphFullContext - obiekt do przechowania wynikowych tokenów
	 */
	public void tokenizePalioParameterBlock(char[] text,  LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext) {
		this.palioParameterLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while (!(t = palioParameterLexer.nextToken()).equals(Token.EOF_TOKEN) && t.getType() != Token.EOF) {
			paragraphFullContext.safeAddToken(palioParameterLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
	}
	/**
	 * @brief Wyróżnia dany text w bloku
	 * @param text - pełna treść strony
	 * @param block - blok do przetworzenia
	 * @param paragraphFullContext - obiekt do przechowania wynikowych tokenów
	 */
	public void tokenizePalioBlock(char[] text,  LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext) {
		this.palioLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while (!(t = palioLexer.nextToken()).equals(Token.EOF_TOKEN) && t.getType() != Token.EOF) {
			// Same split as in tokenizeSuperPalioBlock: the token's last character becomes its own
			// one-character token.
			if (t.getType() == 12095) {
				paragraphFullContext.safeAddToken(palioLexer.getCharIndex()-t.getCharPositionInLine()-1, t.getType());
				paragraphFullContext.safeAddToken(1, 12086);
			} else {
				paragraphFullContext.safeAddToken(palioLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
			}
		}
	}
	/**
	 * @brief Wyróżnia dany text w bloku
	 * @param text - pełna treść strony
	 * @param block - blok do przetworzenia
	 * @param paragraphFullContext - obiekt do przechowania wynikowych tokenów
	 */
	public void tokenizeCssBlock(char[] text,  LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext) {
		this.cssLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while (!(t = cssLexer.nextToken()).equals(Token.EOF_TOKEN) && t.getType() != Token.EOF) {
			paragraphFullContext.safeAddToken(cssLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
	}
	/**
	 * @brief Wyróżnia dany text w bloku
	 * @param text - pełna treść strony
	 * @param block - blok do przetworzenia
	 * @param paragraphFullContext - obiekt do przechowania wynikowych tokenów
	 */
	public void tokenizeCssStyleBlock(char[] text,  LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext) {
		this.cssStyleLexer.setCharStream(new ANTLRBlockStream(text, block.getBlockOffset(), block.getBlockLength()));
		Token t;
		while (!(t = cssStyleLexer.nextToken()).equals(Token.EOF_TOKEN) && t.getType() != Token.EOF) {
			paragraphFullContext.safeAddToken(cssStyleLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
	}
	/**
	 * @brief Wyróżnia dany text w bloku
	 * @param text - pełna treść strony
	 * @param block - blok do przetworzenia
	 * @param paragraphFullContext - obiekt do przechowania wynikowych tokenów
	 */
	public void tokenizeSqlBlock(char[] text,  LanguageBlock block, DefaultTokenSet<ParagraphContext> paragraphFullContext) {
		// Lowercases the whole page rather than only the block, so that offsets stay the same and
		// keywords match regardless of case.
		char[] textToLower = new char[text.length];
		for (int i=0; i<text.length; i++) {
			textToLower[i] = Character.toLowerCase(text[i]);
		}
		this.sqlLexer.setCharStream(new ANTLRBlockStream(textToLower, block.getBlockOffset(), block.getBlockLength()));

		Token t;
		while (!(t = sqlLexer.nextToken()).equals(Token.EOF_TOKEN) && t.getType() != Token.EOF) {
			paragraphFullContext.safeAddToken(sqlLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
	}
	/**
	 * @brief Zmienia bloki komentarzy na zwyczajne tokeny komentarzy
	 */
	public static void changeCommentBlocksIntoCommentTokens(
			ArrayList<LanguageBlock> blocks) {
		int j = blocks.size();
		for (int i = 0; i<j; i++) {
			// Each comment block type is mapped onto the ordinary comment token type of its
			// language, so that several block types can share one target.
			if (blocks.get(i).getLanguageType() == 10031) {
				blocks.get(i).setLanguageType(2157);
			} else if (blocks.get(i).getLanguageType() == 16049) {
				blocks.get(i).setLanguageType(12089);
			} else if (blocks.get(i).getLanguageType() == 18055) {
				blocks.get(i).setLanguageType(12089);
			} else if (blocks.get(i).getLanguageType() == 70219) {
				blocks.get(i).setLanguageType(12089);
			} else if (blocks.get(i).getLanguageType() == 72225) {
				blocks.get(i).setLanguageType(12089);
			} else if (blocks.get(i).getLanguageType() == 52163) {
				blocks.get(i).setLanguageType(38154);
			} else if (blocks.get(i).getLanguageType() == 54169) {
				blocks.get(i).setLanguageType(38154);
			} else if (blocks.get(i).getLanguageType() == 56177) {
				blocks.get(i).setLanguageType(40160);
			} else if (blocks.get(i).getLanguageType() == 58183) {
				blocks.get(i).setLanguageType(40160);
			} else if (blocks.get(i).getLanguageType() == 60189) {
				blocks.get(i).setLanguageType(48190);
			} else if (blocks.get(i).getLanguageType() == 62195) {
				blocks.get(i).setLanguageType(48190);
			} else if (blocks.get(i).getLanguageType() == 82255) {
				blocks.get(i).setLanguageType(78265);
			} else if (blocks.get(i).getLanguageType() == 66207) {
				blocks.get(i).setLanguageType(64299);
			} else if (blocks.get(i).getLanguageType() == 68213) {
				blocks.get(i).setLanguageType(64299);
			}
		}
	}
	/**
	 * @brief Zmienia bloki PALIO_NESTED_TEXT na PALIO_TEXT w danym zbiorze bloków
	 */
	public static void changeNestedPalioToPalio(ArrayList<LanguageBlock> blocks) {
		int j = blocks.size();
		for (int i = 0; i<j; i++) {
			// Nested Palio is highlighted exactly like top-level Palio.
			if (blocks.get(i).getLanguageType() == 14043) {
				blocks.get(i).setLanguageType(12037);
			}
		}
	}
	/**
	 * @brief Zmienia bloki NESTED HTML TEXT na zwyczajne bloki HTML TEXT lub HTML TAG
	 */
	public static void changeNestedHtmlToHtml(ArrayList<LanguageBlock> blocks) {
		int j = blocks.size();
		for (int i = 0; i<j; i++) {
			// Each nested HTML type is mapped to its plain counterpart: text to text and tags to
			// tags.
			if (blocks.get(i).getLanguageType() == 4013) {
				blocks.get(i).setLanguageType(2007);
			} else if (blocks.get(i).getLanguageType() == 8025) {
				blocks.get(i).setLanguageType(6019);
			}
		}
	}
}
