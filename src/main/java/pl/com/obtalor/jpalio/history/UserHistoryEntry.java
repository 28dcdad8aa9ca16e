/*
 * Keeps one user's login, best-known display name and activity times bucketed into 15-minute
 * slots, each slot holding an instance number.
 */
package pl.com.obtalor.jpalio.history;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wpis z historii konkretnego użytkownika
 */
public class UserHistoryEntry implements Serializable {

	/**
	 * Bucket width in milliseconds: 15 * 60 * 1000 = 900000.
	 */
	private static final int GAP = 15 * 60 * 1000;

	private static final long serialVersionUID = -4245174741093751953L;

	private final String login;
	private String name;
	private final Map<Date, Integer> entries = new TreeMap<>();

	public UserHistoryEntry(String login, String name) {
		this.login = login;
		this.name = name;
	}

	public String getLogin() {
		return login;
	}

	public void proposeBetterName(String name) {
		// Null proposals are ignored, and only a strictly longer name replaces the current one, so
		// ties keep the earlier name.
		if (name != null && (this.name == null || this.name.length() < name.length())) {
			this.name = name;
		}

	}

	public String getName() {
		return name;
	}

	public void putEntry(Date time, int instance) {
		long roundedTime = time.getTime();
		// Floors the timestamp to its bucket start: for example, 1000000 minus 1000000 % 900000
		// (100000) gives 900000.
		roundedTime = roundedTime - roundedTime % GAP;
		time = new Date(roundedTime);
		Integer beforeInstance = entries.get(time);
		// Within a bucket, the smallest instance number wins.
		if (beforeInstance == null || beforeInstance > instance) {
			entries.put(time, instance);
		}
	}

	public Map<Date, Integer> getEntries() {
		return entries;
	}

}
