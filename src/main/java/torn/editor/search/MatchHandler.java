package torn.editor.search;

import torn.editor.common.Fragment;

/**
 * Shows a fragment matched by a search to the user.
 */
public interface MatchHandler {
    /**
     * Each call receives one fragment; how it is shown is up to the implementation.
     */
    public void showMatchedFragment(Fragment fragment);
}
