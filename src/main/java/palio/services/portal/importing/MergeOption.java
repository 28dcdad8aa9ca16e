/*
 * Lists per-pool import merge modes and classifies them: only the two UPDATE modes update, every
 * mode but NOTHING and DROP inserts, and only DROP and DROP_INSERT delete.
 */
package palio.services.portal.importing;

import java.io.Serializable;

public enum MergeOption implements Serializable {
	NOTHING, UPDATE_ALL_INSERT, UPDATE_OLD_INSERT, INSERT, DROP_INSERT, DROP;

	boolean isOneOf(MergeOption ... options) {
		for (MergeOption option : options)
			if (option == this)
				return true;
		return false;
	}

	boolean isUpdating() {
		return isOneOf(UPDATE_ALL_INSERT, UPDATE_OLD_INSERT);
	}

	boolean isInserting() {
		return !isOneOf(NOTHING, DROP);
	}

	boolean isDeleting() {
		return isOneOf(DROP, DROP_INSERT);
	}
}
