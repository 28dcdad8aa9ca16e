/*
 * Dispatches a run of Groovy text to the finder that matches the context left by earlier text, and
 * to SimpleGroovyBlockFinder when no such context is set and the range is not empty. Many finders
 * in this package call back into it after they close a construct. Scanning therefore alternates
 * between this dispatcher and the specialised finders until the text is used up. Before returning,
 * it drops zero-length blocks and sorts the rest.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class GroovyLanguageBlockFinder extends BlockFinder
{
	public GroovyLanguageBlockFinder()
	{
	}
	
	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
		                                          char[] text,
		                                          int offset,
		                                          int length,
		                                          int objectType)
	{
		LanguageBlockContainer languageBlocks = new LanguageBlockContainer();
		
		assert paragraphContext != null : "Paragraph context can't be null";
					
		// The context value picks exactly one finder, and that finder gets the whole range, so it
		// must find its own end; with no context and length 0 nothing is scanned, which ends the
		// chain of calls when a construct closes at the very end of the text.
		int lastContext = paragraphContext.getLastContextForGroovyObject();
		
		if (lastContext == 10031)
			languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
		
		else if (lastContext == 66199)
			languageBlocks.addAll(new TripleStringBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
		
		else if (lastContext == 28085)
			languageBlocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
		
		else if (lastContext == 34103)
			languageBlocks.addAll(new GroovyMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));

		else if (lastContext == 36109)
			languageBlocks.addAll(new GroovySingleLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));

		else if (lastContext == 26079)
			languageBlocks.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
		
		else if (lastContext == 14043)
			languageBlocks.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));

		else if (lastContext == 20061)
			languageBlocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));

		else if (lastContext == 8025)
			languageBlocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));

		else if (length > 0)
			languageBlocks.addAll(new SimpleGroovyBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
			
		// Removes zero-length blocks in place. After each removal, i steps back and count is
		// refreshed, so the element shifted into slot i is checked too; lengths 3,0,0,2 become
		// 3,2.
		int count = languageBlocks.size();
		for (int i = 0; i < count; i++)
		{
			if (languageBlocks.get(i).getBlockLenth() == 0)
			{
				languageBlocks.remove(i);
				i--;
				count = languageBlocks.size();
			}
		}
		
		// Collections.sort uses LanguageBlock's natural ordering, which merges the blocks appended
		// by nested finders into that order.
		Collections.sort(languageBlocks);
		return languageBlocks;
	}
}
