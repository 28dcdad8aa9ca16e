/*
 * Loads the preferences definition from the classpath and checks the tree it creates: its default
 * values, path resolution and shared metadata. It then checks listener order and duplicate
 * suppression, an editor field that writes straight through to preferences, and strict versus
 * lenient loading of a profile.
 */
package torn.prefs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import solvitix.customize.MiscPreferencesEditor;
import torn.gui.NumericField;
import torn.util.FileFormatException;

class PreferencesTest {

    /**
     * Every test builds its preferences from the same definition resource, so the defaults
     * asserted below come from that file.
     */
    private static NodeDescription definition() throws Exception {
        try (InputStream in = PreferencesTest.class.getResourceAsStream("/solvitix/preferences-definition.xml")) {
            return new PreferencesExchanger().loadPreferencesMetaData(in);
        }
    }

    @Test
    void definitionGivesDefaultsAndSharedNodeDescriptions() throws Exception {
        Preferences root = definition().createPreferences();
        assertEquals(4, root.node("/gui/editor/misc").getInt("tab-size", -1));
        // A path without a leading slash resolves from the node it is asked on, here the root.
        assertEquals(Color.white, root.node("gui/editor/text-appeareance").get("background"));
        assertTrue((Boolean) root.node("/gui/editor/text-appeareance/syntax/JavaKeyword").get("bold"));
        // A child reached by a relative name still reports its full absolute path.
        assertEquals("/gui/editor/misc", root.node("/gui/editor").node("misc").getPath());
        // A copy of the tree shares the same metadata objects instead of holding its own.
        assertSame(root.node("/gui/general").getMetaData(), root.createCopy().node("/gui/general").getMetaData());
        assertEquals("yes", root.node("/gui/editor/text-appeareance/syntax").getMetaData().getProperty("hidden"));
    }

    @Test
    void changeReachesKeyNodeAndHierarchyListeners() throws Exception {
        Preferences root = definition().createPreferences();
        Preferences misc = root.node("/gui/editor/misc");
        List<String> heard = new ArrayList<String>();
        misc.addPreferenceChangeListener("tab-size", e -> heard.add("key:" + e.getKey()));
        misc.addPreferenceChangeListener(e -> heard.add("node:" + e.getKey()));
        root.node("/gui").addHierarchyChangeListener(e -> heard.add("tree:" + ((Preferences) e.getSource()).getName()));

        // The first put fires the node listener, then the key listener, then the hierarchy
        // listener on /gui with misc as its source.
        misc.put("tab-size", 8);
        // Storing the same value again fires no listener at all.
        misc.put("tab-size", 8);
        // A different key reaches the node and hierarchy listeners but not the tab-size key
        // listener.
        misc.put("undo-redo-limit", 5);
        assertEquals(List.of("node:tab-size", "key:tab-size", "tree:misc", "node:undo-redo-limit", "tree:misc"), heard);
        assertEquals(8, misc.getInt("tab-size", 2));
    }

    @Test
    void numberTypedIntoAnEditorFieldIsStored() throws Exception {
        Preferences misc = definition().createPreferences().node("/gui/editor/misc");
        misc.put("undo-redo-limit", 20);
        MiscPreferencesEditor editor = new MiscPreferencesEditor();
        editor.startEditing(misc);
        NumericField field = find(editor.getPane(), NumericField.class);
        // Appending 5 to the shown 20 gives 205, which is stored in the preferences at once,
        // without stopping the editor.
        field.getDocument().insertString(field.getText().length(), "5", null);
        assertEquals("205", field.getText());
        assertEquals(205, misc.getInt("undo-redo-limit", -1));
        editor.stopEditing();
    }

    /**
     * Searches depth first and returns the first component of the given type, or null if there is
     * none.
     */
    private static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component))
            return type.cast(component);
        if (component instanceof Container)
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    void badProfileFailsUnlessLenient() throws Exception {
        // The profile has an int value that is not a number and an unknown element. The strict
        // load rejects it.
        byte[] profile = ("<preferences><node name='gui'><value key='a' type='int'>x</value></node>"
                + "<other/><value key='b' type='boolean'>true</value></preferences>").getBytes("UTF-8");
        PreferencesExchanger exchanger = new PreferencesExchanger();
        Preferences preferences = definition().createPreferences();
        assertThrows(FileFormatException.class, () -> exchanger.loadPreferences(preferences, new ByteArrayInputStream(profile)));

        exchanger.setLenient(true);
        // The lenient load skips both faults. It leaves a unset and still reads b at the root.
        exchanger.loadPreferences(preferences, new ByteArrayInputStream(profile));
        assertNull(preferences.node("gui").get("a"));
        assertTrue(preferences.getBoolean("b", false));
        // Text that is not well-formed XML fails even when loading is lenient.
        assertThrows(FileFormatException.class, () -> exchanger.loadPreferences(preferences, new ByteArrayInputStream("<x".getBytes())));
    }
}
