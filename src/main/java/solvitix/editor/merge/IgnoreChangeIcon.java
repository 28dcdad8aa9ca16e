/*
 * Swing action that discards one change in a comparison view without applying it, shown with a
 * close icon and a localized tooltip.
 */
package solvitix.editor.merge;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import solvitix.editor.compare.CompareLineMarker;
import solvitix.util.Language;

import torn.util.ResourceManager;

public class IgnoreChangeIcon extends AbstractAction {

    private final CompareLineMarker marker;

    private final CompareLineMarker targetMarker;

    /**
     * Stays null until setDifference is called, and that choice decides which branch
     * actionPerformed takes.
     */
    private FileMergePane.Difference difference = null;

    public IgnoreChangeIcon(CompareLineMarker compareLineMarker,
        CompareLineMarker targetMarker) {
        super("Delete", ResourceManager.getIcon("cool/close.gif"));
        marker = compareLineMarker;
        this.targetMarker = targetMarker;
        putValue("TOOLTIP_CONTENT", Language.getText("versioning.ignore-change"));
    }

    public void setDifference(FileMergePane.Difference difference) {
        this.difference = difference;
    }

    public void actionPerformed(ActionEvent e) {
        // An attached Difference handles its own removal; otherwise each line marker is
        // uninstalled from its own editor.
        if (difference != null)
            difference.uninstall();
        else {
            marker.uninstall(marker.getEditor());
            targetMarker.uninstall(targetMarker.getEditor());
        }
    }
}
