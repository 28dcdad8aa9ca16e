package solvitix.modules.object;

import solvitix.gui.editor.DefaultPairEditor;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

/**
 * Tab of the object editor for a privilege: the roles that hold it.
 */
public class PrivsRelatedRolesEditor extends DefaultPairEditor {

    public PrivsRelatedRolesEditor(PalioEnvironment environment, boolean readOnly) {
        // Passes "role" before "priv", the same order PrivsRelatedPagesEditor uses for "page"
        // before "priv".
        super(Language.getText("privs.supported-roles"), environment, "privs roles", "role", "priv", readOnly);
    }
}
