/*
 * Base for editors: keeps content-change listeners and reports a fixed content type. Subclasses
 * call fireContentChanged after their content changes, which is how a registered EditContext
 * learns that the edited item was modified.
 */
package torn.editor.context;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.EventDispatchers;
import torn.util.ListenerList;

// Collects common editor functions.

public abstract class AbstractEditor implements Editor {
	/**
	 * Every subclass that does not override getContentType shares this type, and so shares one
	 * cache and dirty list in an EditContext.
	 */
	public static final String DEFAULT_CONTENT_TYPE = "DEFAULT_CONTENT_TYPE";
	
	protected ListenerList listenerList = new ListenerList();
	
	
	public void addContentChangeListener(ChangeListener l) {
		listenerList.add(l, ChangeListener.class);
	}

	public void removeContentChangeListener(ChangeListener l) {
		listenerList.remove(l, ChangeListener.class);
	}
	
	protected void fireContentChanged() {
		listenerList.dispatchEvent(EventDispatchers.changeEventDispatcher, ChangeListener.class, new ChangeEvent(this));
	}
	
	
	public String getContentType() {
		return DEFAULT_CONTENT_TYPE;
	}
}
