/*
 * Provides the editing component for a sticky note's text: a wrapping text area inside a bordered
 * scroll pane, plus notification of CellEditorListeners when editing ends.
 * getStickyNoteEditorComponent loads text, background color and bounds into that single component
 * pair, so every call reuses and overwrites it. Escape cancels, while Enter and loss of focus stop
 * editing. When the pane is added to a component hierarchy it lays itself out and takes focus. A
 * listener reads the typed text with getEditorValue after a stop event.
 */
package torn.editor.sticky;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.util.ListenerList;

public class DefaultStickyNoteEditor implements StickyNoteEditor {

	private final JTextArea textArea;
	private final JScrollPane editorComponent;

	protected ListenerList listenerList = new ListenerList();
	
	public DefaultStickyNoteEditor( ) {
		this.textArea = new JTextArea(8, 20);
		this.editorComponent = new JScrollPane(textArea);
		
		textArea.setBorder( new EmptyBorder(4,4,4,4) );
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);

		editorComponent.setBorder( new LineBorder(Color.black,1) );
		editorComponent.setCursor( Cursor.getDefaultCursor() ); // Always display normal cursor

		installKeyBindings();
		installFocusHandler();
		installValidationHandler();
	}

	private void installKeyBindings() {
		InputMap inputMap = textArea.getInputMap();
		ActionMap actionMap = textArea.getActionMap();

		// Escape cancels, Enter stops editing, Ctrl+Enter takes over the former Enter binding
		inputMap.put( KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		// This must run before the next line: it copies whatever action plain Enter had to
		// Ctrl+Enter, and the next line then overwrites plain Enter with "stop".
		inputMap.put( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK),  inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)));
		inputMap.put( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "stop");

		// The action keys match the input map entries above. The strings name the public methods
		// cancelEditing and stopEditing, so renaming those methods means changing these strings
		// too.
		actionMap.put( "cancel", new GenericAction("cancel", new MethodInvocation(this, "cancelEditing") ));
		actionMap.put( "stop", new GenericAction("stop", new MethodInvocation(this, "stopEditing") ));
	}

	private void installFocusHandler() {
		textArea.addFocusListener( new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				// Clicking elsewhere therefore commits the text rather than discarding it.
				stopEditing();
			}
		});

	}

	private void installValidationHandler() {
		editorComponent.addAncestorListener( new AncestorListener() {

			@Override
			public void ancestorAdded(AncestorEvent event) {
				// This lays out the pane at the bounds set in getStickyNoteEditorComponent. The
				// focus request lets typing reach the text area at once, and it also lets a later
				// focus loss stop editing.
				editorComponent.invalidate();
				editorComponent.validate();
				textArea.requestFocus();
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {}

			@Override
			public void ancestorRemoved(AncestorEvent event) {}
		});
	}
	
	@Override
	public Component getStickyNoteEditorComponent(JTextComponent component, Rectangle r, String text, Color additionalData) {
		// A null text is shown as an empty note.
		textArea.setText(text != null?text:"");
		// The color argument only becomes the background of the text area.
		textArea.setBackground(additionalData);
		editorComponent.setBounds(r);
		return editorComponent;
	}

	public void cancelEditing() {
		fireEditingCancelled();
	}
	
	public void stopEditing() {
		fireEditingStopped();
	}

	@Override
	public String getEditorValue() {
		return textArea.getText();
	}

	@Override
	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(l);
	}
	
	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(l);
	}

	protected void fireEditingCancelled() {		
		ChangeEvent changeEvent = new ChangeEvent(this);
		// Every listener receives the same event object, with this editor as its source.
		for( Iterator i = listenerList.iterator(); i.hasNext(); ) {
			CellEditorListener cl = (CellEditorListener)i.next();
			cl.editingCanceled(changeEvent);			
		}
	}

	protected void fireEditingStopped() {		
		ChangeEvent changeEvent = new ChangeEvent(this);
		for( Iterator i = listenerList.iterator(); i.hasNext(); ) {
			CellEditorListener cl = (CellEditorListener)i.next();
			cl.editingStopped(changeEvent);			
		}
	}
	
}
