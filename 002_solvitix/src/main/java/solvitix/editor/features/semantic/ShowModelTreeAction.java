package solvitix.editor.features.semantic;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import solvitix.model.palio.generator.PalioModelGenerationEngine;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Akcja weryfikuje czy udało się wygenerowac model dla dokumentu. jeśli udało pokazuje drzewo modelu obiektowego (obiekt
 * klasy ShowModelTreeFrame). Jeśli nie pokazuje komunikat informujący o czekaniu aż model się wygeneruje.
 */
public class ShowModelTreeAction extends AbstractAction {

    /**
     * Id aktualnego itemu.
     */
    private OmeaObjectId item;

    /**
     * Okno rodzica.
     */
    private final Window parent;

    /**
     * Obiekt przy pomocy którego program kompiluje tworząc modelInternal i modelPublic. Inicjalizowany przy
     * każdej zmianie itemu.
     */
    PalioModelGenerationEngine palioModelGenerationEngine;

    /**
     * Konstruktor.
     *
     * @param parent okno rodzica.
     */
    public ShowModelTreeAction(Component parent) {
        // The parent window is resolved once, when the action is built; a component not yet in a
        // window gives null.
        this.parent = SwingUtilities.getWindowAncestor(parent);
    }

    public void actionPerformed(ActionEvent e) {

        // setActualItem must have been called first, because the engine field starts out null.
        if (palioModelGenerationEngine.getInternalModel(item) == null) {

            // A null model means generation has not finished, so the user is told to wait instead
            // of being shown a tree.
            Messages.showInfoMessage(parent, Language.getText("semantic.objectModelWait"));

        } else

            new ShowModelTreeFrame(parent, item,
                    palioModelGenerationEngine.getInternalModel(item)).setVisible(true);

    }

    /**
     * Metoda-setter inicjalizująca pola: actualItem i palioModelGenerationEngine.
     *
     * @param item obiekt id aktualnego itema.
     * @param palioModelGenerationEngine obiekt inicjalizowany.
     */
    public void setActualItem(OmeaObjectId item, PalioModelGenerationEngine palioModelGenerationEngine) {
        this.palioModelGenerationEngine = palioModelGenerationEngine;
        this.item = item;
    }
}
