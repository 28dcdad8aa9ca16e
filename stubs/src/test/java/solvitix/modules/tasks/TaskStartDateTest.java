package solvitix.modules.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import solvitix.types.Portal;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.MemoryContext;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;

class TaskStartDateTest {

    /** Tasks › a start date that is no date: Save refuses the task, nothing of it is stored. */
    @Test
    void saveRefusesATaskWhoseStartDateDoesNotParse() throws Exception {
        try (InputStream in = TaskStartDateTest.class.getResourceAsStream("/solvitix/preferences-definition.xml")) {
            Preferences.setGlobalInstance(PreferencesExchanger.getGlobalInstance().loadPreferencesMetaData(in).createPreferences());
        }
        MemoryContext store = new MemoryContext(PalioMetaData.getInstance());
        OmeaObjectId daily = Portal.create(store, PalioMetaData.tasksGroups(), "name", "daily");
        OmeaObjectId script = Portal.create(store, PalioMetaData.objects(), "name", "script", "code", "script");
        OmeaObjectId cleanup = Portal.create(store, PalioMetaData.tasks(), "name", "cleanup", "group", daily, "object", script);
        try (Portal portal = new Portal()) {
            portal.serve("palio.designer-sql", store);
            portal.session.palio().connect(portal.client());
            Container pane = Portal.swing(() -> {
                TasksManager manager = new TasksManager(portal.session);
                Container content = manager.getContentPane();
                manager.showItem(cleanup);
                return content;
            });
            List<JTextField> fields = Portal.find(pane, JTextField.class, new ArrayList<JTextField>());
            JTextField name = fields.get(0);
            assertEquals("cleanup", Portal.await("cleanup", name::getText));
            JTextField startDate = (JTextField) Portal.swing(() -> {
                for (JLabel label : Portal.find(pane, JLabel.class, new ArrayList<JLabel>()))
                    if (label.getText().equals(Language.getText("tasks.startDate")))
                        return label.getParent().getComponent(1);
                return null;
            });

            Portal.swing(() -> {
                name.setText("renamed");
                startDate.setText("31-02-2025 2am");
                for (AbstractButton button : Portal.find(pane, AbstractButton.class, new ArrayList<AbstractButton>()))
                    if (CommonsLanguage.getText("editors.save").equals(button.getText()))
                        button.doClick();
                return null;
            });

            assertEquals("cleanup", store.get(cleanup).getAttribute("name"));
        }
    }
}
