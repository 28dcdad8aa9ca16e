/*
 * Gives editor modules a fixed name and a list of content change listeners, which subclasses
 * notify by calling fireContentChanged.
 */
package palio.application.editors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the module's name and its content change listeners.
 */
public abstract class AbstractEditorModule implements EditorModule
{
	private final String name;
	/**
	 * Copy-on-write, so a listener added while an event is being fired does not disturb the loop
	 * in progress.
	 */
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	protected AbstractEditorModule(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public void addContentChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}
	protected void fireContentChanged()
	{
		ChangeEvent event = new ChangeEvent(this);
		// All listeners receive this one event, whose source is the module.
		for (ChangeListener listener : listeners)
			listener.stateChanged(event);
	}
}
