package torn.editor.syntax;

import torn.editor.common.Fragment;

/**
 * A fragment with a type, given by its start and exclusive end offset.
 */
public class TypedFragment extends Fragment {

    private final int type;

    public TypedFragment(int startOffset, int endOffset, int type) {
        // The superclass takes a length, so the exclusive end is turned into one. Start 3 and end
        // 8 give length 5.
        super(startOffset, endOffset - startOffset);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean equals(Object o) {
        return super.equals(o) && ((TypedFragment)o).type == type;
    }

    public int hashCode() {
        return 31 * super.hashCode() + type;
    }
}
