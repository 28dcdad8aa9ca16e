package torn.editor.syntax;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import torn.editor.common.Fragment;

/**
 * Keeps every typed fragment the caller has added, counted per identical (start, end, type)
 * triple, alongside a PrioritizedTypedFragmentSet that holds the merged view returned by the
 * getters. Additions go to both structures. Removals update the count and then rebuild the
 * affected range of the merged set from the remaining fragments. Text edits shift both structures,
 * so the offsets of the kept fragments stay usable for later rebuilds.
 */
public class MultiTypedFragment implements TypedFragmentSet {

    /**
     * Maps each distinct triple to how many times it was put. Equality comes from the comparator,
     * so fragments that differ in any of the three fields are separate keys.
     */
    private TreeMap<TypedFragment, Integer> fragments = new TreeMap<TypedFragment, Integer>(new TypedFragmentComparator());
    private PrioritizedTypedFragmentSet fragmentSet = new PrioritizedTypedFragmentSet();

    /**
     * Not supported, use {@link #deleteTypedToken(int, int, int)} instead.
     * 
     * @param startOffset
     * @param endOffset
     */
    public void deleteFragments(int startOffset, int endOffset) {
        throw new UnsupportedOperationException("Not implement method, use deleteTypedTokens insted");
    }

    public void deleteTypedToken(int startOffset, int endOffset, int type) {
        TypedFragment fragment = new TypedFragment(startOffset, endOffset, type);
        // Deleting a triple that was never put, or is already gone, leaves both structures
        // untouched.
        if (!fragments.containsKey(fragment)) {
            return;
        } else if (fragments.get(fragment) > 1) {
            fragments.put(fragment, fragments.get(fragment) - 1);
        } else {
            fragments.remove(fragment);
        }
        // The merged set is cleared over the range and refilled from every remaining fragment that
        // overlaps or touches that range. For example, after deleting [10,20), a kept [18,30) is
        // put back whole. This also puts back the deleted triple if its count was above one.
        fragmentSet.deleteFragments(startOffset,endOffset);
        for (TypedFragment f : fragments.keySet()) {
            if (!(endOffset < f.getStartOffset()) && !(startOffset > f.getEndOffset())) {
                fragmentSet.putFragment(f);
            }
        }
    }

    public List<TypedFragment> getAllFragments() {
        return fragmentSet.getAllFragments();
    }

    public List<TypedFragment> getFragments(int startOffset, int endOffset) {
        return fragmentSet.getFragments(startOffset, endOffset);
    }

    public void putFragment(int startOffset, int endOffset, int type) {
        putFragment(new TypedFragment(startOffset, endOffset, type));
    }

    public void putFragment(Fragment fragment, int type) {
        putFragment(new TypedFragment(fragment.getStartOffset(), fragment.getEndOffset(), type));
    }

    public void putFragment(TypedFragment fragment) {
        if (fragments.containsKey(fragment)) {
            fragments.put(fragment, fragments.get(fragment) + 1);
        } else {
            fragments.put(fragment, 1);
        }
        fragmentSet.putFragment(fragment);
    }


    public void updateAfterInsert(int offset, int length) {
        fragmentSet.updateAfterInsert(offset, length);
        // Shifted fragments are collected in a separate map and added after the loop. Their keys
        // change, and adding to the map while it is being iterated would break the iterator.
        TreeMap map = new TreeMap<TypedFragment, Integer>(new TypedFragmentComparator());
        Iterator it = fragments.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<TypedFragment, Integer> e = (Map.Entry<TypedFragment, Integer>) it.next();
            // Fragments starting after the insert point move by length; fragments starting at or
            // before it but ending after it grow by length. For [10,20) with 5 characters
            // inserted: at 5 it becomes [15,25), at 15 or at 10 it becomes [10,25), and at 20 it
            // stays unchanged.
            if (e.getKey().getStartOffset() > offset) {
                it.remove();
                map.put(new TypedFragment(e.getKey().getStartOffset() + length, e.getKey().getEndOffset() + length, e.getKey().getType()), e.getValue());
            }
            else if (e.getKey().getEndOffset() > offset) {
                it.remove();
                map.put(new TypedFragment(e.getKey().getStartOffset(), e.getKey().getEndOffset() + length, e.getKey().getType()), e.getValue());
            }
        }
                fragments.putAll(map);
    }

    public void updateAfterRemove(int offset, int length) {
        fragmentSet.updateAfterRemove(offset, length);
        TreeMap map = new TreeMap<TypedFragment, Integer>(new TypedFragmentComparator());
        Iterator it = fragments.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<TypedFragment, Integer> e = (Map.Entry<TypedFragment, Integer>) it.next();
            // Removal covers [offset, offset+length). The cases for [10,20) are: removing 3 at 2
            // shifts it to [7,17); removing 5 at 8 clips the start, giving [8,15); removing 12 at
            // 8 drops it; removing 3 at 12 shrinks it to [10,17); removing 8 at 15 cuts it to
            // [10,15); removing at 20 or later leaves it unchanged.
            if (offset + length < e.getKey().getStartOffset()) {
                it.remove();
                map.put(new TypedFragment(e.getKey().getStartOffset() - length, e.getKey().getEndOffset() - length, e.getKey().getType()), e.getValue());
            } else if (offset < e.getKey().getStartOffset() && offset + length < e.getKey().getEndOffset()) {
                it.remove();
                int startOffset = e.getKey().getStartOffset();
                int i = startOffset - offset;
                map.put(new TypedFragment(e.getKey().getStartOffset() - i, e.getKey().getEndOffset() - length, e.getKey().getType()), e.getValue());
            } else if (offset < e.getKey().getStartOffset() && offset + length >= e.getKey().getEndOffset()) {
                it.remove();
            } else if (offset < e.getKey().getEndOffset() && offset + length < e.getKey().getEndOffset()) {
                it.remove();
                map.put(new TypedFragment(e.getKey().getStartOffset(), e.getKey().getEndOffset() - length, e.getKey().getType()), e.getValue());
            } else if (offset < e.getKey().getEndOffset()) {
                it.remove();
                map.put(new TypedFragment(e.getKey().getStartOffset(), offset, e.getKey().getType()), e.getValue());
            }
        }
                fragments.putAll(map);
    }

    private final class TypedFragmentComparator implements Comparator<TypedFragment>{
        /**
         * Orders by start, then by end, then by type in descending order, and returns 0 only for
         * identical triples.
         */
        public int compare(TypedFragment fragment, TypedFragment fragment1) {
            if(fragment.getStartOffset()<fragment1.getStartOffset()){
                return -1;
            }
            else if(fragment.getStartOffset()>fragment1.getStartOffset()){
                return 1;
            }
            if(fragment.getEndOffset()<fragment1.getEndOffset()){
                return -1;
            }
            else if(fragment.getEndOffset()>fragment1.getEndOffset()){
                return 1;
            }
            if(fragment.getType()>fragment1.getType()){
                return -1;
            }
            else if(fragment.getType()<fragment1.getType()){
                return 1;
            }
            return 0;
        }
    }
}
