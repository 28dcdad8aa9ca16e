/*
 * List of language blocks whose add refuses any block with zero or negative length, including the
 * unset blocks made by the no-argument constructor.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.ArrayList;

public final class LanguageBlockContainer extends ArrayList<LanguageBlock>
{
	public LanguageBlockContainer()
	{
		super(8);
	}

	public final boolean add(LanguageBlock languageBlock)
	{	
		if (languageBlock.getBlockLength() <= 0) return false ;

		super.add(languageBlock);
		return true;
	}

	/**
	 * Returns the offset plus length of the last block in list order, e.g. offset 10 and length 5
	 * give 15, and -1 when the list is empty.
	 */
	public int getLastBlockEndOffset() 
	{
		if (isEmpty())
		{
			return -1;
		}
		return get(size() - 1).getBlockOffset() + get(size() - 1).getBlockLength();		
	}
}
