package solvitix.modules.object;

import solvitix.gui.editor.DefaultPairEditor;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

/**
 * Tab of the object editor for a privilege: the pages accessible with it.
 */
public class PrivsRelatedPagesEditor extends DefaultPairEditor {

    public PrivsRelatedPagesEditor(PalioEnvironment environment, boolean readOnly) {
        // Uses the same "pages privs" pair as PageRelatedElement, with "page" and "priv" swapped.
        super(Language.getText("privs.accessible-pages"), environment, "pages privs", "page", "priv", readOnly);
    }
}
