/*
 * Updates inspection underlines when an inspection result changes, but only at the INSPECTIONS
 * highlighting level or above. It loads the document's stored fragment set through the change
 * handler, removes underlines of elements the new result no longer holds, puts underlines for
 * every current entry, and saves the set back. It then revalidates the edited component's document
 * or the shared document for the id, so the new marks are redrawn.
 */
package solvitix.editor.features.semantic;

import java.util.Map;

import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

import solvitix.editor.DocumentSharingContext;
import solvitix.model.AbstractModelElement;
import solvitix.model.inspection.AbstractInspectionEngine;
import solvitix.model.inspection.InspectionEngineListener;
import solvitix.model.inspection.InspectionResult;
import solvitix.model.inspection.InspectionResultEntry;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioPublicModel;
import solvitix.model.palio.inspection.PalioInspection;

import torn.editor.syntax.MultiTypedFragment;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TypedFragmentSet;
import torn.omea.framework.core.OmeaObjectId;

/**
 * Klasa obsługuje komunikaty z wnętrza InspectionEngine.
 *
 */
final class SemanticInspectionListener
        implements InspectionEngineListener<OmeaObjectId, PalioInternalModel, PalioPublicModel, PalioInspection> {

    /**
     * Obiekt klasy SemanticAnalyzerDocumentChangeHandler z którym współpracuje ten obiekt.
     */
    private final SemanticAnalyzerDocumentChangeHandler semanticAnalyzerDocumentChangeHandler;

    /**
     * Kontekst.
     */
    private final DocumentSharingContext documentSharingContext;

    private final JTextComponent textComponent;

    /**
     * Konstruktor.
     */
    SemanticInspectionListener(SemanticAnalyzerDocumentChangeHandler semanticAnalyzerDocumentChangeHandler,
                               DocumentSharingContext documentSharingContext, JTextComponent textComponent) {
        this.semanticAnalyzerDocumentChangeHandler = semanticAnalyzerDocumentChangeHandler;
        this.documentSharingContext = documentSharingContext;
        this.textComponent = textComponent;
    }

    public void modelChanged(
            AbstractInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel, PalioInspection> modelGenerationEngine,
            OmeaObjectId id, PalioInspection palioInspectionClass, InspectionResult previousInspection,
            InspectionResult inspectionResult) {


        // Below the INSPECTIONS level, inspection results leave the stored underlines untouched.
        if (!documentSharingContext.getHighlightingLevel(id).isHigherOrEqual(DocumentSharingContext.Level.INSPECTIONS))
            return;

        MutableAttributeSet attributeSet = new SimpleAttributeSet();

        // The handler fills attributeSet and returns the fragment set that is saved back with it.
        TypedFragmentSet tokenSet = semanticAnalyzerDocumentChangeHandler.loadAttributes(id, attributeSet);

        if (previousInspection != null) {

            for (Map.Entry<AbstractModelElement, InspectionResultEntry> prevInsEntry : previousInspection.getInspections()) {

                // Only underlines of elements missing from the new result are removed, and only
                // those with that entry's underline type.
                if (!inspectionResult.containsKey(prevInsEntry.getKey())) {

                    ((MultiTypedFragment) tokenSet).deleteTypedToken(prevInsEntry.getKey().
                            getElementStart(), prevInsEntry.getKey().getElementEnd(), prevInsEntry.getValue().getUnderline().getType());
                }
            }
        }

        // Every current entry is put again, including ones already present.
        for (Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : inspectionResult.getInspections()) {

            ((TypedFragmentSet) tokenSet).
                    putFragment(insEntry.getKey().getElementStart(), insEntry.getKey().getElementEnd(), insEntry.getValue().getUnderline().getType());
        }

        // Saved without a model, which differs from the generation listener.
        semanticAnalyzerDocumentChangeHandler.saveAttributes(id, tokenSet, attributeSet, null);

        // The id is compared by reference with the component's "content" property; a shared
        // document that is absent is skipped without error.
        if (id != textComponent.getClientProperty("content")) {
            if (documentSharingContext.getSharedDocument(id) == null)
                return;
            ((SyntaxDocument) documentSharingContext.getSharedDocument(id)).revalidateDocument();
        } else {

            ((SyntaxDocument) textComponent.getDocument()).revalidateDocument();
        }

    }

    /**
     * Wywoływana po ostatniej inspekcji wykonanej przez PalioInspectionEngine; nic nie robi.
     */
    public void lastInspectionMade(OmeaObjectId id) {
    }
}
