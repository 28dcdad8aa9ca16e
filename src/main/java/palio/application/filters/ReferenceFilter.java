/*
 * Builds a reference query from a check box and a selector shown together in one pane. Changes of
 * the box always notify the listeners, while selection changes notify only when the box is ticked,
 * since only then can they alter the query. getQuery reads the box and the selection at call time,
 * so it reflects their current state.
 */
package palio.application.filters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.selectors.SelectionListener;
import torn.omea.gui.selectors.Selector;

/**
 * Keeps the objects whose reference points at one of the objects selected in the selector, while
 * the check box is ticked and something is selected.
 */
public class ReferenceFilter extends AbstractFilter implements ChangeListener, SelectionListener
{
	private final OmeaPool pool;
	private final String slot;
	private final String title;
	private final Selector selector;
	private final JCheckBox enabled;
	private final JPanel pane = new JPanel(new BorderLayout(4, 4));

	public ReferenceFilter(OmeaPool pool, String slot, String title, String checkLabel, Selector selector)
	{
		this.pool = pool;
		this.slot = slot;
		this.title = title;
		this.selector = selector;
		enabled = new JCheckBox(checkLabel);
		pane.add(enabled, BorderLayout.NORTH);
		pane.add(selector.getPane(), BorderLayout.CENTER);
		// The filter listens to its own check box; a JCheckBox's change listeners also hear
		// pressing and rollover, so one click may notify more than once.
		enabled.addChangeListener(this);
		selector.addSelectionListener(this);
	}
	public String getTitle()
	{
		return title;
	}
	public Component getPane()
	{
		return pane;
	}
	public Query getQuery()
	{
		Collection selected = selector.getSelectedItems();
		// With the box ticked and two objects selected, the query keeps objects whose slot refers
		// to either of them.
		if (!enabled.isSelected() || selected.isEmpty())
			return null;
		return Queries.refAccessOneOf(pool, slot, selected);
	}
	public void clear()
	{
		// Only unticks the box; the selection stays, so ticking it again brings back the same
		// condition.
		enabled.setSelected(false);
	}
	public void stateChanged(ChangeEvent e)
	{
		fireChangeEvent(new ChangeEvent(this));
	}
	public void selectionChanged()
	{
		if (enabled.isSelected())
			fireChangeEvent(new ChangeEvent(this));
	}
	/**
	 * Additions and removals both go through selectionChanged, which ignores them while the box is
	 * unticked.
	 */
	public void someSelectionAdded(Collection items)
	{
		selectionChanged();
	}
	public void someSelectionRemoved(Collection items)
	{
		selectionChanged();
	}
}
