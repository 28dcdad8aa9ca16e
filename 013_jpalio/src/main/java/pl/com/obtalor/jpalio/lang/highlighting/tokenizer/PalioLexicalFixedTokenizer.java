/*
 * Tokenizes a line exactly as PalioLexicalTokenizer does and returns its TokenSet unchanged,
 * adding only a fixed name from toString.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class PalioLexicalFixedTokenizer extends PalioLexicalTokenizer {

	public PalioLexicalFixedTokenizer() {
		super();
	}
	
	@Override
	public TokenSet<ParagraphContext> tokenizeLine(final ParagraphContext context,
			final char line[], final int offset, final int length,
			final int absoluteOffset, final SyntaxDocument document) {
		// The inherited result is passed through as is, with no post-processing.
		final TokenSet<ParagraphContext> ts = super.tokenizeLine(context, line,
				offset, length, absoluteOffset, document);
		return ts;
	}
	
	@Override
	public final String toString() {
		return "PalioLexicalFixedTokenizer";
	}
 
}
