package solvitix.modules.history;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import solvitix.project.Session;
import solvitix.types.Portal;

import palio.application.session.DefaultSessionSource;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;

class ObjectHistoryFilterTest {

    private static OmeaObjectId row(TransactionContext transaction, String pool, String id) throws Exception {
        OmeaObject row = transaction.newTransitoryObject(Queries.all(PalioMetaData.designerHistory()));
        row.makePermanent();
        row.setAttribute("objectPool", pool);
        row.setAttribute("objectID", id);
        return row.getId();
    }

    private static Set<OmeaObjectId> rows(MemoryContext store, ObjectHistoryFilter filter) throws Exception {
        Set<OmeaObjectId> rows = new HashSet<OmeaObjectId>();
        for (QueryResult result = store.select(filter.getQuery()); result.hasNext();)
            rows.add(result.next().getId());
        return rows;
    }

    @Test
    void theHistoryOfOneObjectLeavesOutTheSameNumberInAnotherPool() throws Exception {
        Portal.startLogging();
        MemoryContext store = new MemoryContext(PalioMetaData.getInstance());
        TransactionContext transaction = new TransactionContext(store);
        OmeaObjectId objectSeven = row(transaction, "objects", "7");
        row(transaction, "pages", "7");
        row(transaction, "objects", "8");
        transaction.commit();
        ObjectHistoryFilter filter = new ObjectHistoryFilter(
                new Session(new DefaultSessionSource("admin", "secret", "127.0.0.1", 1, "main")).palio(), "object");

        assertEquals(3, rows(store, filter).size());
        filter.setObject(PalioMetaData.objects().getObjectId(7L));
        assertEquals(Collections.singleton(objectSeven), rows(store, filter));
        filter.clear();
        assertEquals(3, rows(store, filter).size());
    }
}
