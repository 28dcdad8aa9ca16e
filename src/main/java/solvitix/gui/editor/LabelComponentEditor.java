/*
 * Wraps a component as an editor pane that is enabled only while an item is being edited. The item
 * itself is ignored and cancelling does nothing.
 */
package solvitix.gui.editor;

import java.awt.Component;

import javax.swing.JComponent;

import torn.omea.gui.editors.Editor;
import torn.util.VetoException;

public class LabelComponentEditor implements Editor {

    private final JComponent component;

    public LabelComponentEditor(JComponent component) {
        this.component = component;
        this.component.setEnabled(false);
    }

    public void startEditing( Object item ) {
        component.setEnabled( true );
    }

    public void stopEditing() {
        component.setEnabled( false );
    }

    public void cancelEditing() throws VetoException {
    }

    public Component getPane() {
        return component;
    }
}
