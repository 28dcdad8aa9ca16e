package palio.application.filters;

import java.awt.Component;

import javax.swing.event.ChangeListener;

import torn.omea.framework.core.Query;

/**
 * A condition on objects that the user sets in the filter's pane. Listeners are told whenever the
 * condition changes.
 */
public interface Filter
{
	String getTitle();
	/**
	 * FilterPane asks for this only once, at construction, and puts it in its card panel.
	 */
	Component getPane();
	/** The condition, or null when the filter does not constrain. */
	Query getQuery();
	/** Sets the filter back so that it does not constrain. */
	void clear();
	void addChangeListener(ChangeListener listener);
}
