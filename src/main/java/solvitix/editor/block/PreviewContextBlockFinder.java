/*
 * Splits a span of characters into language blocks by dispatching on the paragraph context's last
 * context value. Each listed value selects one specialised finder; when none matches, the default
 * language picks a top-level language finder. ParagraphContext is the shared state: the finders
 * read it and push or pop contexts on it, and SingleStringBlockFinder calls back into this class
 * after a closing quote, so scanning proceeds as a chain of finders over the remaining characters.
 * Results are sorted and adjacent equal blocks are dropped before returning, and findNextBlocks is
 * a static entry point that appends this finder's output to a caller's container.
 */
package solvitix.editor.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.css.CssLanguageBlockFinder;
import solvitix.editor.block.groovy.GroovyLanguageBlockFinder;
import solvitix.editor.block.groovy.GroovyMultiLineCommentBlockFinder;
import solvitix.editor.block.groovy.GroovySingleLineCommentBlockFinder;
import solvitix.editor.block.javascript.JavaScriptLanguageBlockFinder;
import solvitix.editor.block.javascript.JavaScriptMultiLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.GroovyBlockFinder;
import solvitix.editor.block.palioclassic.HtmlLanguageBlockFinder;
import solvitix.editor.block.palioclassic.HtmlMultiLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.HtmlTagBlockFinder;
import solvitix.editor.block.palioclassic.JavaScriptBlockFinder;
import solvitix.editor.block.palioclassic.NestedJavaScriptBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;

public class PreviewContextBlockFinder extends BlockFinder {

	/**
	 * endPosition acts as a count of characters starting at currentPosition, not an absolute
	 * index: the newline case builds a block of that length, and callers pass the number of
	 * characters still left.
	 */
	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] line, final int currentPosition,
		final int endPosition, final int defaultLanguage) {
		final LanguageBlockContainer ret = new LanguageBlockContainer();
		// A non-positive count yields an empty result and leaves the paragraph context untouched.
		if (endPosition <= 0) {
			return ret;
		} else if (endPosition == 1 && line[currentPosition] == '\n') {
			ret.add(new LanguageBlock(currentPosition, endPosition, paragraphContext.getLastContext()));
			final int lastContext = paragraphContext.getLastContext();
			paragraphContext.setLastContextType(
				lastContext == 6019 || lastContext == 30091 || lastContext == 32097
				|| lastContext == 38115 || lastContext == 4013
				|| isBrowserContextAfterPalioComment(paragraphContext));
			return ret;
		} else {
			// These asserts run only when the JVM has assertions enabled. A default language of 1
			// passes them but matches no default branch below, so with an unlisted last context it
			// gives an empty list.
			assert paragraphContext != null : "Paragraph context can't be null";
			assert currentPosition >= 0 : "Offset shouldn't be less than zero";
			assert defaultLanguage == 2007 || defaultLanguage == 22067
					|| defaultLanguage == 30091 || defaultLanguage == 58175 || defaultLanguage == 1 : "Incorrect default language";
			// The last context is read once, and the chosen finder receives the whole span and
			// updates the context stack as it consumes characters; 22067 and 24073 share one
			// finder.
			final int lastContext = paragraphContext.getLastContext();
			if (lastContext == 10031) {
				ret.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
					defaultLanguage));
			} else if (lastContext == 6019) {
				ret.addAll(new HtmlMultiLineCommentBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
					defaultLanguage));
			} else if (lastContext == 48145) {
				ret.addAll(new SuperPalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
					defaultLanguage));
			} else if (lastContext == 50151) {
				ret.addAll(new SuperPalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, line, currentPosition,
					endPosition, defaultLanguage));
			} else if (lastContext == 34103) {
				ret.addAll(new GroovyMultiLineCommentBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
					defaultLanguage));
			} else if (lastContext == 36109) {
				ret.addAll(new GroovySingleLineCommentBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
					defaultLanguage));
			} else if (lastContext == 38115) {
				ret.addAll(new JavaScriptMultiLineCommentBlockFinder().findBlocks(paragraphContext, line, currentPosition,
					endPosition, defaultLanguage));
			} else if (lastContext == 28085) {
				ret.addAll(new SuperPalioBlockFinder()
					.findBlocks(paragraphContext, line, currentPosition, endPosition, defaultLanguage));
			} else if (lastContext == 22067 || lastContext == 24073) {
				ret.addAll(
					new GroovyBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition, defaultLanguage));
			} else if (lastContext == 30091) {
				ret.addAll(new JavaScriptBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
					defaultLanguage));
			} else if (lastContext == 32097) {
				ret.addAll(new NestedJavaScriptBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
					defaultLanguage));
			} else if (lastContext == 4013) {
				ret.addAll(new HtmlTagBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
					defaultLanguage));
			} else if (lastContext == 26079) {
				ret.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
					defaultLanguage));
			} else if (lastContext == 14043) {
				ret.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, line, currentPosition,
					endPosition, defaultLanguage));
			} else if (lastContext == 16049) {
				ret.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
					defaultLanguage));
			} else if (lastContext == 20061) {
				ret.addAll(
					new SingleStringBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition, defaultLanguage));
			} else if (lastContext == 8025) {
				ret.addAll(
					new NestedPalioBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition, defaultLanguage));
			} else {
				// Reached when the last context is none of the values above; 2007, 22067, 30091
				// and 58175 each select their language finder.
				if (defaultLanguage == 2007) {
					ret.addAll(
						new HtmlLanguageBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition, defaultLanguage));
				} else if (defaultLanguage == 22067) {
					ret.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
						defaultLanguage));
				} else if (defaultLanguage == 30091) {
					ret.addAll(new JavaScriptLanguageBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition,
						defaultLanguage));
				} else if (defaultLanguage == 58175) {
					ret.addAll(
						new CssLanguageBlockFinder().findBlocks(paragraphContext, line, currentPosition, endPosition, defaultLanguage));
				}
			}
		}
		// Sorting must come first because removeDuplicates compares only neighbouring elements;
		// the order comes from LanguageBlock's natural ordering.
		Collections.sort(ret);
		removeDuplicates(ret);
		return ret;
	}

	/**
	 * True only when the server-side last context is 52157 and the browser-side last context is
	 * 14043, 16049, 20061 or 18055.
	 */
	private boolean isBrowserContextAfterPalioComment(final ParagraphContext paragraphContext) {
		return paragraphContext.getLastContextOnServer() == 52157 && (paragraphContext
			.getLastContextOnBrowser() == 14043 || paragraphContext
				.getLastContextOnBrowser() == 16049 || paragraphContext
					.getLastContextOnBrowser() == 20061 || paragraphContext
						.getLastContextOnBrowser() == 18055);
	}

	/**
	 * Walks adjacent pairs and removes the later of two blocks that are equal by
	 * LanguageBlock.equals, which relies on the sort having placed equal blocks next to each
	 * other.
	 */
	private void removeDuplicates(final ArrayList<LanguageBlock> ret) {
		for (int i = 0; i < ret.size() - 1; i++) {
			if (ret.get(i).equals(ret.get(i + 1))) {
				ret.remove(i + 1);
			}
		}
	}

	/**
	 * Appends to ret only for default contexts 2007, 22067, 30091 and 58175, each through a fresh
	 * PreviewContextBlockFinder; any other value leaves ret unchanged.
	 */
	public static void findNextBlocks(final ParagraphContext paragraphContext, final char[] characters, final int startPosition,
		final int endPosition, final int defaultContext, final LanguageBlockContainer ret) {
		if (defaultContext == 2007) {
			ret.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, startPosition, endPosition,
				defaultContext));
		} else if (defaultContext == 22067) {
			ret.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, startPosition, endPosition,
				defaultContext));
		} else if (defaultContext == 30091) {
			ret.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, startPosition, endPosition,
				defaultContext));
		} else if (defaultContext == 58175) {
			ret.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, startPosition, endPosition,
				defaultContext));
		}
	}

}
