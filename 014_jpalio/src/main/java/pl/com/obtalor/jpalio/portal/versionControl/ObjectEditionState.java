/*
 * Tracks the edition activity of one object: who saved it last and when, and which editors are
 * active, each with its latest timestamp. Mutators and readers are synchronized on the instance,
 * but getEditors returns a live key view outside the lock. compact drops activity older than a
 * cutoff, and isLive tells whether anything is newer than that cutoff. The static getColor and
 * getStyle map a state, or null, to a display colour and bit flags.
 */
package pl.com.obtalor.jpalio.portal.versionControl;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import pl.com.obtalor.jpalio.util.gui.RGBColor;

public class ObjectEditionState implements Serializable
{
	private static final long serialVersionUID = 402838252643178833L;

	private String lastSaveUser;

	private Date lastSave;

	/**
	 * Keeps editors in first-added order; calling put again for the same editor refreshes its date
	 * without moving it.
	 */
	private final LinkedHashMap< String, Date> editors = new LinkedHashMap< String, Date>();

	public String getLastSaveUser()
	{
		return lastSaveUser;
	}

	public Date getLastSave()
	{
		return lastSave;
	}

	public Set< String> getEditors()
	{
		return editors.keySet();
	}

	/**
	 * Returns true only if the editor was present.
	 */
	public synchronized boolean removeEditor( String editor)
	{
		Date nu = editors.remove( editor);
		return nu != null;
	}

	/**
	 * Returns true only for a new editor; an existing one just gets its date replaced.
	 */
	public synchronized boolean addEditor( String editor, Date now)
	{
		Date old = editors.put( editor, now);
		return old == null;
	}

	/**
	 * before is strict. With dead at 10:00, a save at 9:00 clears both last-save fields, while an
	 * editor stamped exactly 10:00 is kept.
	 */
	public synchronized boolean compact( Date dead)
	{
		boolean changed = false;
		if( lastSave != null)
		{
			if( lastSave.before( dead))
			{
				lastSave = null;
				lastSaveUser = null;
				changed = true;
			}
		}
		Iterator< Map.Entry< String, Date>> it = editors.entrySet().iterator();
		while( it.hasNext())
		{
			Map.Entry< String, Date> etr = it.next();
			if( etr.getValue().before( dead))
			{
				changed = true;
				it.remove();
			}
		}
		return changed;
	}

	/**
	 * after is strict, so a timestamp equal to dead counts neither as live here nor as stale in
	 * compact.
	 */
	public synchronized boolean isLive( Date dead)
	{
		if( lastSave != null)
		{
			if( lastSave.after( dead))
				return true;
		}
		for( Map.Entry< String, Date> etr : editors.entrySet())
		{
			if( etr.getValue().after( dead))
				return true;
		}
		return false;
	}

	public synchronized void save( String userName, Date now)
	{
		this.lastSaveUser = userName;
		this.lastSave = now;
	}

	/**
	 * The copy has its own map, but the Date instances are shared with the original, not cloned.
	 */
	public synchronized ObjectEditionState copy()
	{
		ObjectEditionState copy = new ObjectEditionState();
		copy.lastSave = lastSave;
		copy.lastSaveUser = lastSaveUser;
		copy.editors.putAll( editors);
		return copy;
	}

	private static final RGBColor MY_EDITION = new RGBColor( 0x00, 0xC0, 0x00);

	private static final RGBColor EXTERNAL_EDITION = RGBColor.BLUE;

	private static final RGBColor CONFLICTED_EDITION = new RGBColor( 0xA0, 0x00, 0x00);

	private static final RGBColor MY_PAST_ACTIVITY = MY_EDITION;

	private static final RGBColor EXTERNAL_PAST_ACTIVITY = EXTERNAL_EDITION;

	private static final RGBColor NO_ACTIVITY = RGBColor.BLACK;

	/**
	 * The checks run in priority order: two or more editors means conflict, even if one of them is
	 * me. Otherwise, for example, editors {alice} with myName alice gives MY_EDITION, and bob
	 * gives EXTERNAL_EDITION. Only when no one is editing does the last saver decide.
	 */
	public static RGBColor getColor( ObjectEditionState es, String myName)
	{
		if( es == null)
			return NO_ACTIVITY;

		if( es.getEditors().size() >= 2)
			return CONFLICTED_EDITION;
		if( es.getEditors().contains( myName))
			return MY_EDITION;
		if( !es.getEditors().isEmpty())
			return EXTERNAL_EDITION;

		String lastEditor = es.getLastSaveUser();
		if( lastEditor == null)
			return NO_ACTIVITY;
		if( lastEditor.equals( myName))
			return MY_PAST_ACTIVITY;
		return EXTERNAL_PAST_ACTIVITY;
	}

	/**
	 * A state with editors and a recorded saver yields 3, and null yields 0.
	 */
	public static int getStyle( ObjectEditionState state)
	{
		int result = 0;
		if( state != null)
		{
			// bit 1: active editors, bit 2: save history
			if( !state.getEditors().isEmpty())
				result |= 1;
			if( state.getLastSaveUser() != null)
				result |= 2;
		}
		return result;
	}

}
