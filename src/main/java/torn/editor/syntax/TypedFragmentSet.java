package torn.editor.syntax;

import java.util.List;

import torn.editor.common.Fragment;

/**
* Set of fragments with types.
*/
public interface TypedFragmentSet {

	/**
	 * Offsets are document model offsets; getFragments returns the fragments that overlap the
	 * given range.
	 */
	public void putFragment(final int start_offset, final int end_offset, final int type);
	
	public void putFragment(final Fragment fragment, final int type);
	
	public void putFragment(final TypedFragment fragment);
	
	public void deleteFragments(final int start_offset, final int end_offset);
	
	/**
	 * Callers in the view lock the set while they iterate over this list.
	 */
	public List<TypedFragment> getFragments(final int start_offset, final int end_offset);

	/**
	* Return all fragments.
	*/
	public List<TypedFragment> getAllFragments();
	
	/**
	* Move fragments which start after offset
	*/	
	public void updateAfterInsert(final int offset, final int length);
	
	/**
	* Move or dropout fragments which start after offset.
	*/
	public void updateAfterRemove(final int offset, final int length);
}
