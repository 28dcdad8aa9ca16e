/*
 * Checks that every style name the syntax highlighting feature declares, apart from "Default", has
 * a child node under the syntax node of the preferences definition. It also checks that a style
 * context built from that node's default values makes GroovyKeyword bold.
 */
package solvitix.editor.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.junit.jupiter.api.Test;

import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.Disposables;

class SyntaxHighlightingFeatureTest {

    @Test
    void everyStyleOfTheEditorHasItsPreferenceEntry() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/solvitix/preferences-definition.xml")) {
            Preferences syntax = new PreferencesExchanger().loadPreferencesMetaData(in).createPreferences()
                    .node("/gui/editor/text-appeareance/syntax");
            NodeDescription defined = syntax.getMetaData();
            List<String> entries = new ArrayList<String>();
            for (int i = 0; i < defined.getNodeCount(); i++)
                entries.add(defined.getNode(i).getName());
            // The list is copied into an ArrayList because Arrays.asList returns a fixed-size
            // list, on which remove would throw UnsupportedOperationException.
            List<String> styles = new ArrayList<String>(Arrays.asList(SyntaxHighlightingFeature.SYNTAX_STYLES));
            // "Default" is exempted from the check.
            styles.remove("Default");
            styles.removeAll(entries);
            // Comparing against an empty list makes a failure print the names of the styles that
            // have no entry.
            assertEquals(List.of(), styles);

            // The style context is built from the same syntax node, with null as the second
            // argument and a fresh Disposables.
            StyleContext context = SyntaxHighlightingFeature.createStyleContext(syntax, null, new Disposables());
            assertTrue(StyleConstants.isBold(context.getStyle("GroovyKeyword")));
        }
    }
}
