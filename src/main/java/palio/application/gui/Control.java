package palio.application.gui;

import java.awt.Component;

import javax.swing.event.ChangeListener;

/**
 * A component seen as an editable value whose changes are told to change listeners.
 */
public interface Control<O> {
	O getValue();
	void setValue(O value);
	/**
	 * Listeners hear of changes to the value; removeChangeListener detaches them.
	 */
	void addChangeListener(ChangeListener listener);
	void removeChangeListener(ChangeListener listener);
	boolean isEditable();
	void setEditable(boolean editable);
	Component getPane();
}
