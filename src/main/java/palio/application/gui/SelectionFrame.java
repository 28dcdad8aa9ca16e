package palio.application.gui;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import torn.delegate.SelectionDelegate;
import torn.util.GenericActionListener;

/**
 * Basic implementation of a frame allowing to select an object.
 * You may need to override setSelectedObject if you want
 * your frame to display currently selected object.
 *
 */
public class SelectionFrame extends CommonFrame {

	protected SelectionDelegate selectionDelegate;

	// CONSTRUCTOR	
	public SelectionFrame(String title, boolean modal) {
		super(title);
		
		// A frame created as non-modal keeps the default modality.
		if (modal)
			setModal(true);
		
		// Escape key cancels the selection
		getRootPane().registerKeyboardAction(new GenericActionListener(this, "cancel"), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}
	
	// PUBLIC
	
	public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
		this.selectionDelegate = selectionDelegate;
	}
	
	// PROTECTED
	
	protected void select(Object selectedObject) {
		// Without a delegate the selection is dropped silently.
		if (selectionDelegate != null)
			selectionDelegate.objectSelected(selectedObject);
	}
	
	/**
	 * Sets the currently selected object in this frame.
	 * 
	 * @param obj the object to set
	 */
	public void setSelectedObject(Object obj) {
	}
	
	// IMPLEMENTATION
	
	public void cancel() {
		close();
	}
	
	public void close() {
		// The delegate is cleared before closing, so a select call that arrives after close
		// reaches no one.
		selectionDelegate = null;
		super.close();
	}

}
