package solvitix.editor.merge;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import torn.omea.framework.core.OmeaObjectId;

class ConflictManagerTest {

    /** An object queued twice and resolved before the checker reaches it is dropped from the queue; the checker stops. */
    @Test
    void checkerStopsWhenAQueuedObjectIsNoLongerConflicted() throws Exception {
        ConflictManager manager = new ConflictManager(null, null);
        OmeaObjectId object = PalioMetaData.objects().getObjectId(3L);

        // The checker waits on the conflicted set, so it sees the object only once it is resolved.
        synchronized (manager.getConflictedObjects()) {
            manager.addConflictedObject(object);
            manager.addConflictedObject(object);
            manager.getConflictedObjects().removeObject(object);
        }

        // The checker thread is private and read by reflection, so renaming the field breaks this
        // test.
        Field field = ConflictManager.class.getDeclaredField("checkingNonConflictedObjectsThread");
        field.setAccessible(true);
        Thread checker = (Thread) field.get(manager);
        // The 10 second timeout makes a checker that never stops fail the test instead of hanging
        // it.
        checker.join(10000);
        assertFalse(checker.isAlive());
    }
}
