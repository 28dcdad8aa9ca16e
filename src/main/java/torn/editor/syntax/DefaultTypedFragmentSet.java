package torn.editor.syntax;

import java.util.Map;

/**
 * Data structure for type information of text: <br/>
 * &lt;startOffset, endOffset, type&gt; where endoffset is exclusive (similar to
 * <code>Token</code>, but not exactly (this structure is for storing styles
 * information changed by user)
 *
 */
public class DefaultTypedFragmentSet extends AbstractTypedFragmentSet {

    /**
     * Add fragment changing its type
     * @param startOffset
     * @param endOffset exclusive
     * @param type
     */
    public void putFragment(int startOffset, int endOffset, int type) {
        // Type 0 is the default and is not stored. Integer.MIN_VALUE marks an end offset with no
        // known type to restore.
        if (type == 0) {
            // default type
            return;
        }
        assert type != Integer.MIN_VALUE;
        if (startOffset <= endOffset) {
            int endOffsetTypeSave = Integer.MIN_VALUE;

            // The key is the offset where a type starts, so the floor entry gives the type already
            // in force at startOffset.
            Map.Entry<Integer, Integer> entry = tokenSet.floorEntry(startOffset);
            if (entry != null) {
                endOffsetTypeSave = entry.getValue();
                if (type != entry.getValue()) {
                    tokenSet.put(startOffset, type);
                }
            } else {
                tokenSet.put(startOffset, type);
            }

            // Boundaries inside the new range are dropped, but the type in force just before
            // endOffset is kept so that it resumes at endOffset.
            entry = tokenSet.higherEntry(startOffset);
            while (entry != null && entry.getKey() <= endOffset) {
                endOffsetTypeSave = entry.getValue();
                tokenSet.remove(entry.getKey());
                entry = tokenSet.higherEntry(entry.getKey());
            }

            tokenSet.put(endOffset, endOffsetTypeSave);
        }
    }
}
