package solvitix.modules.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import solvitix.types.Portal;

import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.MemoryContext;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;

class TasksManagerTest {

    private static void tables(Component component, List<JTable> tables) {
        if (component instanceof JTable)
            tables.add((JTable) component);
        else if (component instanceof Container)
            for (Component child : ((Container) component).getComponents())
                tables(child, tables);
    }

    /** Showing a task picks its group, and the task list then holds that group's tasks only. */
    @Test
    void showingATaskListsTheTasksOfItsGroup() throws Exception {
        try (InputStream in = TasksManagerTest.class.getResourceAsStream("/solvitix/preferences-definition.xml")) {
            Preferences.setGlobalInstance(PreferencesExchanger.getGlobalInstance().loadPreferencesMetaData(in).createPreferences());
        }
        MemoryContext store = new MemoryContext(PalioMetaData.getInstance());
        OmeaObjectId daily = Portal.create(store, PalioMetaData.tasksGroups(), "name", "daily");
        OmeaObjectId weekly = Portal.create(store, PalioMetaData.tasksGroups(), "name", "weekly");
        OmeaObjectId cleanup = Portal.create(store, PalioMetaData.tasks(), "name", "cleanup", "group", daily);
        OmeaObjectId report = Portal.create(store, PalioMetaData.tasks(), "name", "report", "group", weekly);
        Portal.create(store, PalioMetaData.tasks(), "name", "backup", "group", daily);
        try (Portal portal = new Portal()) {
            portal.serve("palio.designer-sql", store);
            portal.session.palio().connect(portal.client());
            List<JTable> tables = new ArrayList<JTable>();
            TasksManager[] manager = new TasksManager[1];
            SwingUtilities.invokeAndWait(() -> {
                manager[0] = new TasksManager(portal.session);
                tables(manager[0].getContentPane(), tables);
            });
            JTable tasks = tables.get(1);
            assertEquals(2, Portal.await(2, () -> tables.get(0).getRowCount()));

            SwingUtilities.invokeAndWait(() -> manager[0].showItem(report));
            assertEquals(1, Portal.await(1, () -> tasks.getRowCount()));
            SwingUtilities.invokeAndWait(() -> manager[0].showItem(cleanup));
            assertEquals(2, Portal.await(2, () -> tasks.getRowCount()));
        }
    }
}
