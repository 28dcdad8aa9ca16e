package palio.application.editors;

import java.awt.Component;

import javax.swing.event.ChangeListener;

import torn.util.ValidationException;
import torn.util.VetoException;

/**
 * One part of an entity editor: shows the edited item, tells of its content changed by the user,
 * and validates and saves it.
 */
public interface EditorModule
{
	String getName();
	Component getPane();
	void clearContent();
	/**
	 * Throws VetoException when the item cannot be loaded.
	 */
	void setContent(Object item) throws VetoException;
	void validate(Object item) throws ValidationException;
	/**
	 * Throws VetoException to refuse the save; the editor then cancels all context changes.
	 */
	void save(Object item) throws VetoException;
	void addContentChangeListener(ChangeListener listener);
}
