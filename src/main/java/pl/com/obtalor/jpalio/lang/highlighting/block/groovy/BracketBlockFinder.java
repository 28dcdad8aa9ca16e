/*
 * Handles a Groovy square bracket at the start of the range: an empty pair "[]", an opening
 * bracket or a closing bracket, each emitted as a block of type 8025. An opening bracket pushes
 * 54163 and sets ']' as the escape character. Depending on the surrounding context, it then either
 * pushes 26079 and hands the text to PalioParameterBlockFinder, or hands it to
 * GroovyLanguageBlockFinder. A closing bracket pops these markers and resumes as Groovy.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class BracketBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, final char[] text, int offset,
			int length, int objectType) {

		LanguageBlockContainer blocks = new LanguageBlockContainer();
		int i;
		int end = offset + length;
		for (i = offset; i < end; i++) {
			int firstContext;
			if (text[i] == '[' && length >= 2 && text[i + 1] == ']') {
				blocks.add(new LanguageBlock(i, 2, 8025));
				// An empty pair also drops an 8025 context if that is on top of the server side.
				if (paragraphContext.getLastContextOnServer() == 8025) {
					paragraphContext.removeLastContextFromServer();
				}
				blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i + 2, length - 2,
						objectType));
				return blocks;
			}
			else if (text[i] == '[') {
				firstContext = paragraphContext.getLastContextForGroovyObject();
				blocks.add(new LanguageBlock(i, 1, 8025));
				i++;
				paragraphContext.addContext(54163);
				// Contexts 8025 and 26079 both lead to parameter scanning, with 26079 pushed above
				// 54163. Context 1 scans Groovy with only 54163 pushed.
				if ((firstContext == 8025)) {
					paragraphContext.setEscapeChar(new char[] { ']' });
					paragraphContext.addContext(26079);
					blocks.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, text, i, offset + length
							- i, objectType));
					return blocks;
				}
				else if ((firstContext == 26079)) {
					paragraphContext.setEscapeChar(new char[] { ']' });
					paragraphContext.addContext(26079);
					blocks.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, text, i, offset + length
							- i, objectType));
					return blocks;
				}
				else if ((firstContext == 1)) {
					paragraphContext.setEscapeChar(new char[] { ']' });
					blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length
							- i, objectType));
					return blocks;
				}
				else {
					assert false : "Incorrect language";
				}
			}
			else if (text[i] == ']') {
				// The stack may hold 8025, 26079 and 54163 in different orders, so each branch
				// removes only the markers it finds on top, one after another. For example, a top
				// of 26079 over 54163 over 8025 is popped in that order, leaving none of the
				// three.
				paragraphContext.setPreviewEscapeChar();
				if (paragraphContext.getLastContextOnServer() == 8025) {
					paragraphContext.removeLastContextFromServer();
					if (paragraphContext.getLastContextOnServer() == 26079) {
						paragraphContext.removeLastContextFromServer();
					}
					if (paragraphContext.getLastContextOnServer() == 54163) {
						paragraphContext.removeLastContextFromServer();
					}
				}
				else if (paragraphContext.getLastContextOnServer() == 26079) {
					paragraphContext.removeLastContextFromServer();
					if (paragraphContext.getLastContextOnServer() == 54163) {
						paragraphContext.removeLastContextFromServer();
						if (paragraphContext.getLastContextOnServer() == 8025) {
							paragraphContext.removeLastContextFromServer();
						}
					}
				}
				else if (paragraphContext.getLastContextOnServer() == 54163) {
					paragraphContext.removeLastContextFromServer();
				}
				blocks.add(new LanguageBlock(i, 1, 8025));
				i++;
				blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length
						- i, objectType));
				return blocks;
			}
			else {
				assert false : "Incorrect character +" + text[i] + "+";
			}
		}
		return blocks;
	}

}
