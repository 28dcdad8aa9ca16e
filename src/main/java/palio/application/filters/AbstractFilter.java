/*
 * Keeps a filter's change listeners; subclasses hand an event to fireChangeEvent, which passes it
 * to every listener in the order they were added.
 */
package palio.application.filters;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractFilter implements Filter
{
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}
	protected void fireChangeEvent(ChangeEvent event)
	{
		for (ChangeListener listener : listeners)
			listener.stateChanged(event);
	}
}
