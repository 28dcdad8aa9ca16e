package solvitix.editor.features.refactoring;

import javax.swing.text.JTextComponent;

import solvitix.prefs.shortcut.ShortcutPreferenceChangeListener;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;

/**
 * Klasa do obsługi zmiany skrótów klawiszowych dla poszczególnych opcji
 * refaktoryzacji. Jest to jedna klasa dla wszystkich.
 */
final class RefactorShortcutPreferenceChangeListener implements
        ShortcutPreferenceChangeListener {

    /**
     * RefactorFeature, czyli jedna z klas obsługująca poszczególne funkcjonulności
     * spod "logo" refaktoringu.
     */
    private final RefactorFeature refactorFeature;
    /**
     * textCompoenent wykorzystywane do pobierania ste i aktualizacji skrótów.
     */
    private final JTextComponent textComponent;

    /**
     * Konstruktor inicjalizujący. Pobiera odpowiedni obiekt odpowiadający za
     * funkcjonowanie danego Refactoringu, czyli klasa dziedzicząca po RefactorFeature.
     * @param inlineLocalVariableRefactorFeature
     * @param textComponent
     */
    RefactorShortcutPreferenceChangeListener(
            RefactorFeature inlineLocalVariableRefactorFeature,
            JTextComponent textComponent) {
        // The shared listener stores the feature and component it should rebind when the shortcuts
        // change.
        this.refactorFeature = inlineLocalVariableRefactorFeature;
        this.textComponent = textComponent;
    }

    /**
     * Metoda inicjowana gdy zmieniono skróty klawiszowe.
     */
    public void shortcutsChanged() {
        // Jeżeli KeyStroke zostało zmienione
        if (refactorFeature.getInitiateKeyStroke() != ShortcutPreferencesManager
                .getInstance().getKeyStroke(refactorFeature.getKey())) {
            // Jeżeli w InputMap aktualny KeyStroke wskazuje na akcję
            // refaktoringu.
            if (textComponent.getInputMap().get(
                    refactorFeature.getInitiateKeyStroke()) == refactorFeature.initializeAction)
                // Usunięcie szukanego klucza
                textComponent.getInputMap().remove(
                        refactorFeature.getInitiateKeyStroke());

            // Pobranie nowego skrótu
            refactorFeature.setInitiateKeyStroke(ShortcutPreferencesManager
                    .getInstance().getKeyStroke(refactorFeature.getKey()));

            // przyłączenie do textComponent nowego KeyStroke.
            textComponent.getInputMap().put(
                    refactorFeature.getInitiateKeyStroke(),
                    refactorFeature.initializeAction);
        }
    }
}
