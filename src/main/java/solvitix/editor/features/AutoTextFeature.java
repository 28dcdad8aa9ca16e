/*
 * Adds automatic text completion to a text component and keeps it in step with the editor
 * preferences. One local handler is both the preference listener and the generator that its
 * AutoText asks for completions. Each preference event installs or removes the AutoText and
 * re-reads the HTML and PL/SQL flags, creating each closer the first time it is needed.
 * Completions try HTML first, then PL/SQL.
 */
package solvitix.editor.features;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.autotext.PLSQLStatementCloser;
import solvitix.util.Disposal;

import torn.editor.autotext.AutoText;
import torn.editor.autotext.AutoTextGenerator;
import torn.editor.autotext.HTMLTagCloser;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class AutoTextFeature implements PalioFeature {
  public static void install(final JTextComponent textComponent, final Preferences preferences, final Disposables disposables) {
    class AutoTextHandler implements PreferenceChangeListener, AutoTextGenerator {
      private final AutoText autoText = new AutoText(this);
      private AutoTextGenerator htmlAutoTextGenerator;
      private AutoTextGenerator plsqlAutoTextGenerator;
      private boolean html;
      private boolean plsql;

      @Override
      public void preferenceChange(final PreferenceChangeEvent e) {
        // A null event counts as a change to every key, so the enable flag is checked as well.
        final String key = e == null ? null : e.getKey();

        if (key == null || "auto-text-enabled".equals(key)) {
          final boolean on = preferences.getBoolean("auto-text-enabled", true);

          if (on) {
            // Checking the installed component stops repeated events from installing the AutoText
            // twice or removing it twice.
            if (autoText.getTextComponent() == null) {
              autoText.install(textComponent);
            }
          } else {
            if (autoText.getTextComponent() != null) {
              autoText.uninstall(textComponent);
            }
          }
        }

        // The language flags are re-read on every event, whichever key changed.
        html = preferences.getBoolean("auto-text-html", true);
        plsql = preferences.getBoolean("auto-text-plsql", true);

        // Each generator is created once and kept after its flag is turned off, so the flags alone
        // decide which generators getAutoText uses.
        if (html && htmlAutoTextGenerator == null) {
          htmlAutoTextGenerator = new HTMLTagCloser();
        }

        if (plsql && plsqlAutoTextGenerator == null) {
          plsqlAutoTextGenerator = new PLSQLStatementCloser();
        }
      }

      @Override
      public String getAutoText(final Document document, final int currentPosition) {
        String text;

        // HTML takes priority, and PL/SQL is asked only when HTML is off or returns null. Before
        // the first preferenceChange call both flags are false, so no completion is offered.
        if (html) {
          text = htmlAutoTextGenerator.getAutoText(document, currentPosition);

          if (text != null) {
            return text;
          }
        }

        if (plsql) {
          text = plsqlAutoTextGenerator.getAutoText(document, currentPosition);

          if (text != null) {
            return text;
          }
        }

        return null;
      }
    }

    // The registration goes into disposables so the listener is released along with them.
    disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferences, new AutoTextHandler(), true));
  }
}
