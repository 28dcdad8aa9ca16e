/*
 * Builds a date-range query from two timestamp fields laid out in a labelled two-by-two grid. Any
 * change in either field notifies the filter's listeners, and getQuery combines whichever bounds
 * hold a value when it is called.
 */
package palio.application.filters;

import java.awt.Component;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.gui.SpringUtilities;
import palio.application.util.CommonsLanguage;

import torn.gui.TimestampField;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.AfterDate;
import torn.omea.framework.queries.BeforeDate;
import torn.omea.framework.queries.Queries;

/**
 * Keeps the objects whose date attribute lies after the "from" and before the "to" time; an empty
 * (or not yet valid) field sets no bound.
 */
public class TimestampFilter extends AbstractFilter implements ChangeListener
{
	private final OmeaPool pool;
	private final String attribute;
	private final String title;
	private final TimestampField from = new TimestampField();
	private final TimestampField to = new TimestampField();
	private final Component pane;

	/** since: the "from" time shown at first, or null */
	public TimestampFilter(OmeaPool pool, String attribute, Date since, String title)
	{
		this.pool = pool;
		this.attribute = attribute;
		this.title = title;
		// The "from" field starts at since, so a filter made with a non-null since constrains from
		// the start.
		from.setValue(since);
		from.addChangeListener(this);
		to.addChangeListener(this);
		pane = SpringUtilities.makeCompactGrid(2, 2, 8, 4, false, false,
			new JLabel(CommonsLanguage.getText("filters.from") + ':'), from,
			new JLabel(CommonsLanguage.getText("filters.to") + ':'), to);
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
		Date after = from.getValue();
		Date before = to.getValue();
		// The attribute is compared with the date as a fixed value; each bound is built only when
		// its field holds a date.
		Query afterQuery = after == null ? null : new AfterDate(OmeaFunctions.attribute(pool, attribute), OmeaFunctions.fixed(after));
		Query beforeQuery = before == null ? null : new BeforeDate(OmeaFunctions.attribute(pool, attribute), OmeaFunctions.fixed(before));
		// Neither bound gives null, meaning no constraint; one bound gives its own query; both
		// give their conjunction, keeping dates after T1 and before T2 for from T1 and to T2.
		if (afterQuery == null)
			return beforeQuery;
		return beforeQuery == null ? afterQuery : Queries.and(afterQuery, beforeQuery);
	}
	public void clear()
	{
		from.setValue(null);
		to.setValue(null);
	}
	/**
	 * One handler serves both fields; the event's source is the filter, not the field that
	 * changed.
	 */
	public void stateChanged(ChangeEvent e)
	{
		fireChangeEvent(new ChangeEvent(this));
	}
}
