/*
 * An ArrayList of blocks whose add silently drops any block with a length of zero or less,
 * returning false.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.ArrayList;

public final class LanguageBlockContainer extends ArrayList<LanguageBlock> {
    @Override
    public final boolean add(final LanguageBlock block) {
        if (block.getBlockLenth() > 0) {
            super.add(block);
            return true;
        }
        return false;
    }
}
