package solvitix.tools.export;

import torn.omea.framework.errors.OmeaException;

/**
 * Gives records one at a time; <code>null</code> when there are no more.
 */
public interface RecordProducer {
    /**
     * exportRecords stops at the first null, so nothing after a null is ever read.
     */
    Record produceRecord() throws OmeaException;
}
