package torn.editor.syntax;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import torn.editor.common.Fragment;

/**
 * Records token types as a sorted map from start offset to type. A token ends at the next key, and
 * an END key marks the start of a gap without type.
 */
public abstract class AbstractTypedFragmentSet implements TypedFragmentSet {

	/** Special type to indicate end of range.*/
	protected static final int END = Integer.MIN_VALUE;

	/**
	 * Maps pairs (position, type) of one position and one type.
	 * Because, it is a sorted map, where key is position (start index), and type is a token type identifier,
	 * the end position of a token (if any) is determined by next key following the begin, or via special END type.
	 */
	protected final NavigableMap<Integer,Integer> tokenSet = new TreeMap<>();



	/**
	 * Returns tokens and their range described in the type-shared portion of this document from <code>from</code> (inclusive)
	 * to <code>to</code> (exclusive). 
	 * <p>
	 * It first searches for the entry kept in this map, which is nearest (less or equal) to <code>from</code>.
	 * If found and the entry is <em>not</em> {@link #END}-type, then the key becomes the begin of the returned token.
	 * Otherwise the entry nearest greater than <code>from</code> becomes the entry kept in the map.
	 * From this entry, or from next entry, it gathers all tokens which starts before given <code>to</code> limit.
	 * <p>
	 * The tokens use next token initialization to determine the end of a token and next token.
	 * <p>
	 * @param from start of the range, zero-based and inclusive
	 * @param to end of the range, zero-based and exclusive
	 * @return list of the typed fragments in the range
	 */
	public synchronized List<TypedFragment> getFragments( int from, int to ) {

		ArrayList<TypedFragment> tokens = new ArrayList<>();
		// The floor entry can be a token that starts before from; it is returned whole rather than
		// clipped to from.
		Map.Entry<Integer,Integer> entry = tokenSet.floorEntry(from);
		if( entry == null || entry.getValue() == END ) {
			entry = tokenSet.higherEntry(from);
		}

		// Having now the potential `from` entry, ensuring that right limit of the token does not exceed the `to` limit
		while( entry != null && entry.getKey() < to ) {
			Map.Entry<Integer,Integer> potentialNext = tokenSet.higherEntry(entry.getKey());
			if( potentialNext == null )
				return tokens; // Should not happen if next token initialization maintained, but return...
			if( potentialNext.getKey() < to ) {
				// Entry is inside allowed range; created new token from this entry to next entry
				if( entry.getValue()!=END )
					tokens.add( new TypedFragment(entry.getKey(), potentialNext.getKey(), entry.getValue() ));
				// Using the next entry - just in case it has END token type (the entry might have whatever)
				if( potentialNext.getValue() == END )
					entry = tokenSet.higherEntry(potentialNext.getKey());
				else
					entry = potentialNext;
			} else {
				// Over-shooted the allowed range, just crop it with the `to` limit
				if( entry.getValue()!= END )
					tokens.add( new TypedFragment(entry.getKey(), to, entry.getValue() ));
				break;
			}
		}


		return tokens;
	}


	/**
	 * Returns all token intervals described in the type-shared portion of the document.
	 * <p>
	 * @return list of all tokens and their ranges from this document.
	 */
	public synchronized List<TypedFragment> getAllFragments() {

		ArrayList<TypedFragment> tokens = new ArrayList<>();
		if( tokenSet.isEmpty() ) // nothing yet in this map, all entries are virgin, not set, ...
			return tokens;

		Map.Entry<Integer,Integer> entry = tokenSet.firstEntry();
		while( entry != null && entry.getValue() == END ) {
			entry = tokenSet.higherEntry(entry.getKey()); // skip leading END entries
		}

		while( entry != null ) {

			Map.Entry<Integer,Integer> next = tokenSet.higherEntry(entry.getKey());
			// Should not happen if next token initialization maintained, but return...
			if( next == null )
				return tokens;

			// The loop always skips END entries before it gets here, so only token starts reach
			// this point.
			assert( entry.getValue() != END ) : "Fragment should not be END type";

			// Entry is inside allowed range; created new token from this entry to next entry
			tokens.add( new TypedFragment(entry.getKey(), next.getKey(), entry.getValue() ));
			// Set the `entry` to the same or greater entry...
			if( next.getValue() == END )
				entry = tokenSet.higherEntry(next.getKey());
			else
				entry = next;
		}

		return tokens;

	}

	/**
	 * Updates the token set after inserting a range of characters to document.
	 * The <code>offset</code> and <code>length</code> parameters specify the range of inserted characters.
	 * All entries at or after <code>offset</code> are shifted by <code>length</code>.
	 * <p>
	 * @param offset the offset of inserted characters, zero indexed
	 * @param length the number of inserted characters	
	 */
	public void updateAfterInsert( int offset, int length ) {

		// Keys are moved into a second map, because changing the keys while iterating over the map
		// directly is not possible.
		Iterator<Map.Entry<Integer,Integer>> i = tokenSet.entrySet().iterator();
		TreeMap<Integer,Integer> n = new TreeMap<>();
		while( i.hasNext() ) {
			Map.Entry<Integer,Integer> e = i.next();
			// An entry exactly at the offset is moved too, so text typed at the start of a token
			// falls before it, in the previous token or in a gap.
			if( offset<=e.getKey() ) {
				n.put( e.getKey()+length, e.getValue() );
				i.remove();
			}
		}
		// Keys before the offset stay where they were. No shifted key can collide with them,
		// because every shifted key is at least as large as the offset.
		tokenSet.putAll(n);	
	}

	/**
	 * Updates the token set after removing a range of characters from document.
	 * The <code>offset</code> and <code>length</code> parameters specify the range of removed characters.
	 * The tokens that were inside the updated range  has to be destoyed.
	 * <p>
	 * @param offset the offset of removed characters, zero indexed
	 * @param length the number of removed characters
	 */
	public void updateAfterRemove( int offset, int length ) {

		// 1. Remove all tokens that were inside removed range
		// First, find first entry after offset, then remove all until the next entry exceeds the offset+length 
		int end = offset + length + 1;
		// Also removes the key at offset+length. The type of the last removed entry is put back at
		// the offset, so the type that was in force at the end of the removed range keeps going
		// from there.
		Map.Entry<Integer,Integer> entry = tokenSet.ceilingEntry(offset); 

		// -1 means no entry was removed; it is assumed that no real token type equals -1.
		int prevType = -1;
		while( entry != null && entry.getKey() < end ) {
			prevType = entry.getValue();
			tokenSet.remove(entry.getKey());
			entry = tokenSet.higherEntry(entry.getKey());								
		}
		if( prevType != -1 )
			tokenSet.put( offset, prevType );


		// 2. Now, move all keys after the last removed entry back by `length` characters
		TreeMap<Integer,Integer> n = new TreeMap<>();
		while( entry != null ) {
			// Example: with offset=2 and length=3, a key at 9 moves to 6.
			n.put(entry.getKey()-length, entry.getValue());
			tokenSet.remove(entry.getKey());
			entry = tokenSet.higherEntry(entry.getKey());								
		}
		tokenSet.putAll(n);	
	}

	/**
	 * Deletes all fragments - types set to this range by {@link #putFragment(TypedFragment)} - from
	 * a <code>from</code> (inclusive) to <code>to</code> (exclusive) position in this shared set of type-colored portions.
	 * After delete, the token decomposition of the given region is unspecified.
	 * <p>
	 * @param from the position in the range to start the delete 
	 * @param to the position at the end of the range 	
	 */
	public void deleteFragments( int from, int to ) {	

		if( from < to ) {

			int tokenId = END;
			Map.Entry<Integer,Integer> entry = tokenSet.floorEntry(from);
			if( entry != null ) {
				tokenId = entry.getValue();
				if( tokenId!=END ){
					// Cuts the token that covers from, so that it ends at from. Its type is kept in
					// tokenId, so the part of it after to goes on with that type.
					tokenSet.put( from, END ); // set the type of `from` key to END type
				}
			}
			entry = tokenSet.higherEntry(from);

			// Keys equal to to are removed as well; the last type removed is put back at to below,
			// so whatever followed the range continues from there.
			while( entry != null && entry.getKey() <= to ) {
				tokenId = entry.getValue();
				tokenSet.remove(entry.getKey());
				entry = tokenSet.higherEntry(entry.getKey());
			}

			// Update the `to` position with the type of the last removed entry, or of the cut token
			if( tokenId != END && !tokenSet.containsKey(to) ) 
				tokenSet.put( to, tokenId );

		}		
	}

	
	/**
	 * Changes the type for a region in this shared set of type-colored portions,
	 * using the start and end offsets of the given <code>fragment</code>.
	 * <p>
	 * @param fragment the region to set its type
	 * @param type the type to set to the given region 	
	 */
	public void putFragment( Fragment fragment, int type ) {	
		putFragment( fragment.getStartOffset(), fragment.getEndOffset(), type);		
	}

	
	/**
	 * Changes the type for a region in this shared set of type-colored portions.
	 * Uses the <code>fragment</code> parameter to describe begin and end limits
	 * of the range and its type.
	 * <p>
	 * @param fragment the range to set together with its type
	 */
	public void putFragment( TypedFragment fragment ) {	
		putFragment( fragment.getStartOffset(), fragment.getEndOffset(), fragment.getType() );		
	}


	
}
