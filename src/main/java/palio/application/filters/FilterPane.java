package palio.application.filters;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import palio.application.gui.Swing;

import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;

/**
 * Lists the filters on the left and shows the pane of the active one on the right. The query
 * holds the conditions of all the filters together. A burst of filter changes is told to the
 * listeners once, a moment after the last one (and the first state a moment after the pane is
 * built); flush tells them at once.
 */
public class FilterPane
{
	private static final int DELAY = 300;

	private final Filter[] filters;
	private final JList list;
	private final JScrollPane leftPane;
	private final JPanel filterPanes = new JPanel(new CardLayout());
	private final JComponent pane;
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
	private final Timer delay;

	public FilterPane(Filter[] filters)
	{
		// Cloned so that later changes to the caller's array do not change which filters are
		// combined or listed.
		this.filters = filters.clone();
		String[] titles = new String[filters.length];
		for (int i = 0; i < filters.length; i++)
		{
			titles[i] = filters[i].getTitle();
			// The card name is the index as text, so the selection listener can show a card by its
			// index.
			filterPanes.add(filters[i].getPane(), String.valueOf(i));
		}
		list = new JList(titles);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int index = list.getSelectedIndex();
				// The index is -1 when the selection is cleared; the current card then stays
				// shown.
				if (index >= 0)
					((CardLayout) filterPanes.getLayout()).show(filterPanes, String.valueOf(index));
			}
		});
		leftPane = new JScrollPane(list);
		pane = Swing.splitHorizontal(leftPane, filterPanes);
		delay = new Timer(DELAY, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				flush();
			}
		});
		// One-shot: each change restarts the timer and pushes flush back by DELAY (300 ms), so a
		// burst of changes gives one event.
		delay.setRepeats(false);
		ChangeListener changes = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				delay.restart();
			}
		};
		for (Filter filter : filters)
			filter.addChangeListener(changes);
		if (filters.length > 0)
			list.setSelectedIndex(0);
		// Started even with no changes, so listeners get the initial state once, DELAY after
		// construction.
		delay.start();
	}
	public JComponent getPane()
	{
		return pane;
	}
	public JComponent getLeftPane()
	{
		return leftPane;
	}
	/** The conditions of all the filters together, or null when none constrains. */
	public Query getQuery()
	{
		Query result = null;
		for (Filter filter : filters)
		{
			Query query = filter.getQuery();
			if (query != null)
				result = result == null ? query : Queries.and(result, query);
		}
		return result;
	}
	public void setActiveFilter(Filter filter)
	{
		for (int i = 0; i < filters.length; i++)
			if (filters[i] == filter)
				list.setSelectedIndex(i);
	}
	/**
	 * Filters that fire on clearing restart the delay, so listeners are told once afterwards.
	 */
	public void clear()
	{
		for (Filter filter : filters)
			filter.clear();
	}
	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}
	public void flush()
	{
		// Stopped so that a pending delayed event does not fire again after this one.
		delay.stop();
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners)
			listener.stateChanged(event);
	}
}
