/*
 * Swing action that writes the source marker's text over the target marker's range, then
 * uninstalls the attached Difference if there is one; the arrow points right when leftOriented is
 * true and left otherwise.
 */
package solvitix.editor.merge;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import solvitix.editor.compare.CompareLineMarker;
import solvitix.util.Language;

import torn.util.ResourceManager;

public class MoveChangeActionIcon extends AbstractAction {

    private final CompareLineMarker targetMarker;

    private final CompareLineMarker sourceMarker;
    
    private FileMergePane.Difference difference;

    public MoveChangeActionIcon(CompareLineMarker sourceMarker,
            CompareLineMarker targetMarker, boolean leftOriented) {
        super("Insert", getIcon(leftOriented));
        putValue("TOOLTIP_CONTENT", Language.getText("versioning.move-change"));
        this.sourceMarker = sourceMarker;
        this.targetMarker = targetMarker;
    }

    private static ImageIcon getIcon(boolean leftOriented) {
        if (leftOriented)
            return ResourceManager
                    .getIcon("cool/arrowRight.png");
        return ResourceManager
                .getIcon("cool/arrowLeft.png");
    }
    
    public void setDifference(FileMergePane.Difference difference){
        this.difference = difference;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The offset is read before removal, and removal starts at that same offset, so the
            // new text lands where the old text was; a zero-length mark skips removal and becomes
            // a plain insert.
            int startOffset = targetMarker.getMark().getStartOffset();
            Document targetDocument = targetMarker.getEditor()
                .getTextComponent().getDocument();
            if (targetMarker.getMark().getLength() != 0) {
                int offset = targetMarker.getMark().getStartOffset();
                int length = targetMarker.getMark().getLength();
                targetDocument.remove(offset, length);
            }
            targetDocument.insertString(startOffset, sourceMarker.getMarkText(),
                null);
            if(difference!=null){
                difference.uninstall();
            }
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }
}
