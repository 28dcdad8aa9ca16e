/*
 * Mutable span of text tagged with a language type, given by a start offset and a length. Blocks
 * are ordered by start offset only. The no-argument constructor sets all three fields to -1 to
 * mark them as unset.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

public class LanguageBlock implements Comparable<LanguageBlock>
{
	private int blockOffset;
	private int blockLength;
	
	private int languageType;
	
	public final int getBlockOffset()
	{
		return blockOffset;
	}
	public final void setBlockOffset(int blockOffset)
	{
		this.blockOffset = blockOffset;
	}
	
	public final int getBlockLength()
	{
		return blockLength;
	}
	public final void setBlockLength(int blockLength)
	{
		this.blockLength = blockLength;
	}
	
	public final int getLanguageType()
	{
		return languageType;
	}
	public final void setLanguageType(int languageType)
	{
		this.languageType = languageType;
	}
	
	public LanguageBlock()
	{
		this.blockOffset = -1;
		this.blockLength = -1;
		
		this.languageType = -1;
	}

	public LanguageBlock(int blockOffset, int blockLength, int languageType)
	{
		this.blockOffset = blockOffset;
		this.blockLength = blockLength;
		
		this.languageType = languageType;
	}

	/**
	 * Extends the block by one character at its end; the offset stays the same.
	 */
	public void incrementByOneLength()
	{
		this.blockLength++;
	}

	/**
	 * Two blocks match only when type, offset and length all agree.
	 */
	public final boolean equals(LanguageBlock languageBlock)
	{
		return (languageType == languageBlock.getLanguageType() &&
				blockOffset == languageBlock.getBlockOffset() &&
				blockLength == languageBlock.getBlockLength());
	}

	/**
	 * The result is negative, zero or positive as this block starts before, at or after the other
	 * one; length and type are ignored, so two blocks at the same offset compare as equal.
	 */
	public final int compareTo(LanguageBlock languageBlock)
	{
		return blockOffset - languageBlock.getBlockOffset();
	}

	public final String toString()
	{
		return "Language " + languageType + "[" + blockOffset + "," + blockLength + "]";
	}

}
