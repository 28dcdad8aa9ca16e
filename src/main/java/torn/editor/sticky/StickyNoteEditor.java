package torn.editor.sticky;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.event.CellEditorListener;
import javax.swing.text.JTextComponent;

/**
 * Supplies the component that edits the text of a sticky note; editing ends by stopEditing or
 * cancelEditing, reported to the CellEditorListeners.
 */
public interface StickyNoteEditor {
	public Component getStickyNoteEditorComponent(JTextComponent component, Rectangle bounds, String text, Color color);

	public String getEditorValue();

	public void stopEditing();

	public void cancelEditing();

	public void addCellEditorListener(CellEditorListener l);

	public void removeCellEditorListener(CellEditorListener l);
}
