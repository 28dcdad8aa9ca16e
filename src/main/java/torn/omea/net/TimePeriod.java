package torn.omea.net;

import java.io.Serializable;

/**
 * A length of time in milliseconds; the empty period stands for no limit.
 */
public class TimePeriod implements Serializable
{
	static final long serialVersionUID = 1L;

	private final long miliseconds;
	private final boolean empty;

	public TimePeriod()
	{
		// The count is unused while the period is empty.
		miliseconds = 0;
		empty = true;
	}

	public TimePeriod( long miliseconds )
	{
		this.miliseconds = miliseconds;
		empty = false;
	}

	public boolean isEmpty()
	{
		return empty;
	}

	public long getMiliseconds()
	{
		// An empty period reports Long.MAX_VALUE, so it compares as longer than any finite period.
		return empty ? Long.MAX_VALUE : miliseconds;
	}

	/** The count of milliseconds. */
	public long getCount()
	{
		return getMiliseconds();
	}

	public String toString()
	{
		return empty ? "infinity" : miliseconds + " ms";
	}
}
