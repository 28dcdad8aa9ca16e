/*
 * Shows a Selector's pane in a modal frame with OK and Cancel buttons. OK or a double-click on the
 * selector passes the selected item to the selection delegate and closes the frame.
 */
package palio.application.gui;

import javax.swing.Box;
import javax.swing.JPanel;

import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.util.GenericActionListener;

/**
 * A frame which allows to make a selection using the Selector.
 * 
 */
public class GenericSelectionFrame extends SelectionFrame {

	private final Selector selector;	
	
	// CONSTRUCTOR
	
	public GenericSelectionFrame(Selector selector, String title) {
		super(title, true);
		
		this.selector = selector;
		
		// Double-clicking the selector runs the same path as the OK button.
		Utils.onDoubleClick(selector.getPane(), new GenericActionListener(this, "ok" ));
		
		JPanel p = GUIUtils.createVerticalPanel();
		
		p.add(Utils.createHorizontalStretcher(300));
		p.add(selector.getPane());
		p.add(Box.createVerticalStrut(4));
		p.add(Utils.createMainButtonBar(new Object[] {createOkButton(), createCancelButton()}));
		
		setContentPane(p);
		
		pack();
		
		// The look-and-feel listener is released together with this frame's disposables.
		CommonUIManager.installLookAndFeelHandler(this, getDisposables());
	}

	
	public void ok() {
		
		// The selected item is cast to OmeaObjectId, so the selector must hold such ids or
		// nothing.
		select((OmeaObjectId)selector.getSelectedItem());
		close();
	}
	
	public void setSelectedObject( Object object ) {
		selector.setSelectedItem(object);		
	}
}
