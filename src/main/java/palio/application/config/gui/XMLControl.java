package palio.application.config.gui;

import java.awt.Component;

import palio.application.config.Configuration;

/**
 * A control that shows and edits the content of a configuration element.
 */
public interface XMLControl {
	/**
	 * Binds the control to the element whose content it shows and edits.
	 */
	void setElement(Configuration.Element element);
	boolean isEditable();
	void setEditable(boolean editable);
	Component getPane();
	void dispose();
}
