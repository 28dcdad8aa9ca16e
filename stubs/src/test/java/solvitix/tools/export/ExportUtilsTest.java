package solvitix.tools.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.FileFormatException;

class ExportUtilsTest {

    @Test
    void exportedObjectsAreReadBackAsTheSameRecords() throws Exception {
        try (InputStream in = ExportUtilsTest.class.getResourceAsStream("/solvitix/preferences-definition.xml")) {
            Preferences.setGlobalInstance(PreferencesExchanger.getGlobalInstance().loadPreferencesMetaData(in).createPreferences());
        }
        MemoryContext store = new MemoryContext(PalioMetaData.getInstance());
        TransactionContext transaction = new TransactionContext(store);
        OmeaObject role = transaction.newTransitoryObject(Queries.all(PalioMetaData.roles()));
        role.makePermanent();
        role.setAttribute("name", "admin");
        role.setAttribute("description", "a <b> & \"c\"\nnext line");
        transaction.commit();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExportUtils.exportRecords(ExportUtils.genericProducer(store, Queries.all(PalioMetaData.roles())), out);
        List<Record> records = new ArrayList<Record>();
        ExportUtils.importRecords(new ByteArrayInputStream(out.toByteArray()), records::add);

        assertEquals(1, records.size());
        Record record = records.get(0);
        assertEquals("roles", record.getType());
        assertEquals(String.valueOf(((SimplePool.Id) role.getId()).getKey()), record.getFieldValue("id"));
        assertEquals("admin", record.getFieldValue("name"));
        assertEquals("a <b> & \"c\"\nnext line", record.getFieldValue("description"));
        assertEquals("", record.getFieldValue("displayName"));
    }

    @Test
    void anUnsetReferenceIsExportedAsAnEmptyField() throws Exception {
        try (InputStream in = ExportUtilsTest.class.getResourceAsStream("/solvitix/preferences-definition.xml")) {
            Preferences.setGlobalInstance(PreferencesExchanger.getGlobalInstance().loadPreferencesMetaData(in).createPreferences());
        }
        MemoryContext store = new MemoryContext(PalioMetaData.getInstance());
        TransactionContext transaction = new TransactionContext(store);
        OmeaObject page = transaction.newTransitoryObject(Queries.all(PalioMetaData.pages()));
        page.makePermanent();
        page.setAttribute("name", "home");
        transaction.commit();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExportUtils.exportRecords(ExportUtils.genericProducer(store, Queries.all(PalioMetaData.pages())), out);
        List<Record> records = new ArrayList<Record>();
        ExportUtils.importRecords(new ByteArrayInputStream(out.toByteArray()), records::add);

        assertEquals(1, records.size());
        assertEquals("home", records.get(0).getFieldValue("name"));
        assertEquals("", records.get(0).getFieldValue("header"));
    }

    @Test
    void aRecordTheConsumerRejectsStopsTheImportWithItsOwnError() {
        byte[] file = "<records><record table=\"objects\"><field name=\"id\" value=\"x\" /></record></records>"
                .getBytes(StandardCharsets.UTF_8);
        FileFormatException rejected = new FileFormatException("Bad format of field : id");
        assertSame(rejected, assertThrows(FileFormatException.class,
                () -> ExportUtils.importRecords(new ByteArrayInputStream(file), record -> { throw rejected; })));
    }
}
