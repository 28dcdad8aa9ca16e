package pl.com.obtalor.jpalio.lang.highlighting.block;

import org.antlr.runtime.ANTLRStringStream;

/**
 * A string stream over a window of a shared char array; indices p and n are relative to offset, so
 * nothing is copied.
 */
public class ANTLRBlockStream extends ANTLRStringStream {
	
	private final int offset;
	
	public ANTLRBlockStream(char[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		
		// n is the window length, so reads stop at offset + length and never run into text after
		// the block.
		n = length;
	}
	
	/**
	 * Advance the current stream position by one character,
	 * tracking line and column within the block.
	 */
	@Override
	public void consume() {
		if( p < n ) {
			charPositionInLine++;
			
			// Line and column are counted from the start of the block, not the whole array.
			if ( data[offset + p] == '\n' ) {
				line++;
				charPositionInLine = 0;
			}
			
			p++;
		}
	}
	
	/** Retrieve the character at the specified lookahead index relative to the current position.
	 *  <p/>
	 *  If LA(-1) is called and we are at position 0, then
	 *  return EOF (-1).
	 */
	@Override
	public int LA(int index) {
		if(index == 0) {
			return 0;
		}
		if (index < 0 ) {
			index++;
			
			if (p+index-1 < 0) {
				return -1; // p == 0 and index is negative, p+index is before beginning of input
			}
		}

		if (p+index-1 >= n) {
			return -1;
		}
		
		// With positive index 1 this is the current character; after the adjustment above, -1
		// reads the one just consumed.
		return data[offset + p + index - 1];
	}
	
	@Override
	public String substring(int start, int stop) {
		// Both bounds are inclusive and relative to the block, so start 2, stop 4 yields three
		// characters from offset + 2.
		return new String(data, offset + start, stop - start + 1);
	}
}
