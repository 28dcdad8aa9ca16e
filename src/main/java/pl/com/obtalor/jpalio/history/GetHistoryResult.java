/*
 * Aggregates history results into a sorted map from instance name to instance number and per-login
 * UserHistoryEntry records. addEntry creates a login's record the first time it appears and
 * afterwards only offers the name as a candidate; it then hands time bucketing to putEntry. addAll
 * merges another result by replaying its data through these same methods, so bucketing and name
 * rules apply.
 */
package pl.com.obtalor.jpalio.history;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class GetHistoryResult implements Serializable {

	private static final long serialVersionUID = -3230529858982770870L;

	private final Map<String, Integer> instances = new TreeMap<>();

	private final Map<String, UserHistoryEntry> users = new TreeMap<>();

	public void addInstance(String instance, int instanceNumber) {
		// A repeated instance name overwrites the earlier number.
		instances.put(instance, instanceNumber);
	}

	public void addEntry(String login, String userName, Date time, int instanceNumber) {
		UserHistoryEntry user = users.get(login);
		if (user == null) {
			user = new UserHistoryEntry(login, userName);
			users.put(login, user);
		} else {
			user.proposeBetterName(userName);
		}
		user.putEntry(time, instanceNumber);
	}

	/**
	 * Both getters return the live maps, so callers' changes affect this result.
	 */
	public Map<String, UserHistoryEntry> getUsers() {
		return users;
	}

	public Map<String, Integer> getInstances() {
		return instances;
	}

	public void addAll(GetHistoryResult second) {
		for (Map.Entry<String, Integer> entry : second.getInstances().entrySet()) {
			addInstance(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, UserHistoryEntry> userEntry : second.getUsers().entrySet()) {
			String login = userEntry.getKey();
			String name = userEntry.getValue().getName();
			for (Map.Entry<Date, Integer> entry : userEntry.getValue().getEntries().entrySet()) {
				addEntry(login, name, entry.getKey(), entry.getValue());
			}
		}
	}

}
