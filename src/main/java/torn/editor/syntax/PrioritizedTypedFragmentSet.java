package torn.editor.syntax;

import java.util.Map;

/**
 * This TypedFragmentSet implementation is special in that new fragments
 * will be added only with their priority higher than what this set has
 * assigned to any subregion covered by newly added fragment.
 */
public class PrioritizedTypedFragmentSet extends AbstractTypedFragmentSet {

    /**
     * Addition of new fragment is done here, but new fragments will be
     * added only where their priority is higher.
     * This method silently exits if fragment's type is 0.
     */
    public void putFragment(int start, int end, int type) {
        // This method can not store zero types (for simplicity) and MIN_VALUE (for its own use)
        // So on first we check the most common case of adding zero type, while assert ensures
        // that MIN_VALUE can't get here
        if (type == 0) return;
        // MIN_VALUE marks "no fragment before this point" as an end type, so it can never be a
        // real fragment type.
        assert type != Integer.MIN_VALUE;
        
        // Ignore fragments of negative length
        if (start > end) {
            return;
        }
        
        // In this place we will handle situation when current fragment start overlaps boundary
        // of ending previous fragment. If it has lower priority, we will remember the
        // last overlapped value at variable cumulatedEndType and this value will be used later
        // to connect it with fragments newly created to the right of our (this) fragment.
        
        // We will find here type of fragment (or fragment end) that preceedes position
        // denoted by start parameter.
        int cumulatedEndType;
        // Type stored at the start position of new fragment
        int startType;
        
        // First we will try to find fragment end below start (less than)
        Map.Entry<Integer, Integer> actualEnd = tokenSet.floorEntry(start);
        // The entry at or before start gives the type in force at start; a higher-priority type
        // there keeps its claim on the start position.
        if (actualEnd != null) {
            cumulatedEndType = actualEnd.getValue();
            if (actualEnd.getValue() > type) {
                // Current fragment (to be added) is overlapped by ending fragment
                // with higher priority => keep that fragment's type at start
                startType = actualEnd.getValue();
            } else {
                startType = type;
            }
        } else {
            // With nothing before start, the area after end returns to the MIN_VALUE "no fragment"
            // marker.
            cumulatedEndType = Integer.MIN_VALUE;
            startType = type;
        }

        // Set when a higher priority fragment covers start or was passed, so its end has to be
        // marked by the type of the new fragment
        boolean newTypeChangeStored = startType != type;
        
        // Now we will check for starting fragments between start and end positions (inclusively)
        Map.Entry<Integer, Integer> type_change = tokenSet.higherEntry(start);
        while (type_change != null && type_change.getKey() <= end) {
            // The last type change met inside the range is the type that must resume after end.
            cumulatedEndType = type_change.getValue();
            
            // Prevent fragments with higher priority than new fragment
            if (type_change.getValue() > type) {
                // However we must ensure that nothing inside this fragment will pass
                newTypeChangeStored = true;
                // Next type change has to be found
                type_change = tokenSet.higherEntry(type_change.getKey());
            } else {
                // Right after a higher-priority run, this change point is rewritten to the new
                // type instead of being removed, so the new fragment continues past that run.
                if (newTypeChangeStored) {
                    // Continue new fragment after the higher priority one
                    tokenSet.put(type_change.getKey(), type);
                    newTypeChangeStored = false;
                    // Next type change has to be found
                    type_change = tokenSet.higherEntry(type_change.getKey());
                } else {
                    // remove the entry
                    tokenSet.remove(type_change.getKey());
                    // Find next type change
                    type_change = tokenSet.higherEntry(type_change.getKey());
                }
            }
        }
        
        // Now we can assume that existing fragments wont't overlap our fragment
        tokenSet.put(start, startType);
        // Writing end last restores the type that was in force before this fragment was added, so
        // later fragments are not affected.
        tokenSet.put(end, cumulatedEndType);

        // Notice here, that in such configuration only one fragment of specified priority
        // could start at specified location. This is some inconsistency as otherwise
        // we are giving priority only to fragment that were added later while some higher
        // priority fragment has been added earlier.
    }
}
