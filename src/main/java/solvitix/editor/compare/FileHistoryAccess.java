/*
 * Static helpers read a file's archived text and pick a date from a history map.
 */
package solvitix.editor.compare;

import java.util.Date;
import java.util.Map;

import solvitix.project.Session;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class FileHistoryAccess {
    public static String getArchivedState(Session session, OmeaObjectId object, Date timestamp) throws OmeaException {
        Object[] result = session.versioningGetArchiveState(object, timestamp);
        // The archived text is the last element of the returned array.
        return (String) result[result.length - 1];
    }


    public static java.util.Date getLatestDate(Map<java.util.Date, Object[]> objectHistory, boolean isInRevision) {
        for (Object[] objects : objectHistory.values()) {
            // With isInRevision set, rows whose element 3 is null are skipped; the first remaining
            // row's element 1 is returned.
            if (isInRevision && objects[3] == null)
                continue;
            return (java.util.Date) objects[1];
        }
        return null;
    }
}
