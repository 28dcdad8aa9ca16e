package solvitix.tools.export;

import torn.omea.framework.errors.OmeaException;
import torn.util.FileFormatException;

/**
 * Takes the records read back from an export, one at a time.
 */
public interface RecordConsumer {
    /**
     * Called once per record, in document order, after all its fields are added. An exception
     * thrown here stops the import.
     */
    void consumeRecord(Record record) throws OmeaException, FileFormatException;
}
