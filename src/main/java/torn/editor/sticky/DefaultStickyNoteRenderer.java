/*
 * Paints a note with a single read-only, word-wrapping text area. Each call to
 * getStickyNoteRendererComponent overwrites the text and background with the given note's and
 * returns the same instance, so the caller must paint it before the next call. A null note text is
 * shown as empty.
 */
package torn.editor.sticky;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

public class DefaultStickyNoteRenderer extends JTextArea implements StickyNoteRenderer {

	/**
	 * Constructs the render-component, sets (dummy) size, border, and word wrapping.
	 */
	public DefaultStickyNoteRenderer() {
		super(10, 20);
		setEditable(false);
		setBorder( new CompoundBorder(new LineBorder(Color.black,1), new EmptyBorder(4,4,4,4) ));
		setWrapStyleWord(true);
		setLineWrap(true);
	}
	
	@Override
	public Component getStickyNoteRendererComponent(JTextComponent component, StickyNote stickyNote) {
		String stickyNoteText = stickyNote.getText();
		setText( stickyNoteText != null?stickyNoteText:"" );
		setBackground(stickyNote.getColor());
		return this;
	}

}
