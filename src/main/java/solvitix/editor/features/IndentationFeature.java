/*
 * Keeps a text component's indentation engine in step with the "indent-engine" preference. An
 * IndentationManager is installed at once, and a listener for that key passes the chosen engine
 * name to it. Any name not listed in indentEngineNames is passed as null instead. The two static
 * arrays pair engine names with display texts by index.
 */
package solvitix.editor.features;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.editor.indent.IndentationManager;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposables;

/**
 *  Indentation
 */
public class IndentationFeature implements MultiLanguageFeature
{
    public static void install(JTextComponent textComponent, final Preferences preferencesNode, Disposables disposables)
    {
        final IndentationManager indentationManager = new IndentationManager();
        indentationManager.install(textComponent);

        disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(preferencesNode, "indent-engine", new PreferenceChangeListener()
        {
            public void preferenceChange(PreferenceChangeEvent e)
            {
                // The event itself is ignored; the current value is read again each time.
                String name = (String) preferencesNode.get("indent-engine");
                if (name != null)
                    if (!CollectionUtils.contains(indentEngineNames, name))
                        name = null;
                indentationManager.setIndentEngineByName(name);
            }

        }, true));
    }


    private static final String[] indentEngineNames = new String[]{"torn.editor.indent.null", "torn.editor.indent.SimpleIndentEngine",};
    /**
     * Kept in the same order as indentEngineNames; the texts are looked up once, when the class is
     * initialised.
     */
    private static final String[] indentEngineDescriptions = new String[]
            {Language.getText("editor.indent.null"), Language.getText("editor.indent.SimpleIndentEngine")};


    public static String[] getAvailableIndentEngineNames()
    {
        return indentEngineNames;
    }


    public static String[] getAvailableIndentEngineDescriptions()
    {
        return indentEngineDescriptions;
    }

}
