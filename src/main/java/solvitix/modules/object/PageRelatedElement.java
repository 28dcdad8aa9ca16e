package solvitix.modules.object;

import solvitix.gui.editor.DefaultPairEditor;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

/**
 * Tab of the object editor for a page: the privileges the page is accessible with.
 */
public class PageRelatedElement extends DefaultPairEditor {

    public PageRelatedElement(PalioEnvironment environment, boolean readOnly) {
        // Uses the same "pages privs" pair as PrivsRelatedPagesEditor, with "priv" and "page"
        // swapped.
        super(Language.getText("pages.accessible-with-privs"), environment, "pages privs", "priv", "page", readOnly);
    }
}
