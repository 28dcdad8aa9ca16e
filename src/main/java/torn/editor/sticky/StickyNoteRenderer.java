package torn.editor.sticky;

import java.awt.Component;

import javax.swing.text.JTextComponent;

/**
 * Supplies the component that paints a sticky note.
 */
public interface StickyNoteRenderer {
	public Component getStickyNoteRendererComponent(JTextComponent component, StickyNote stickyNote);
}
