/*
 * Reacts to the end of model generation by rebuilding a document's error and inspection marks. At
 * SEMANTIC level or above it loads the stored fragment set, adds underlines either from all
 * inspection results or, below INSPECTIONS, only from results with a null inspection key, and adds
 * a fragment of type 2 for each recorded parse error. It then saves the set together with the
 * internal model and revalidates the document. At INSPECTIONS level it also schedules an
 * inspection on completion and cancels it when generation is cancelled.
 */
package solvitix.editor.features.semantic;

import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

import solvitix.editor.DocumentSharingContext;
import solvitix.model.AbstractModelElement;
import solvitix.model.engine.AbstractModelGenerationEngine;
import solvitix.model.engine.ModelGenerationEngineListener;
import solvitix.model.inspection.InspectionResult;
import solvitix.model.inspection.InspectionResultEntry;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioPublicModel;
import solvitix.model.palio.inspection.PalioInspection;
import solvitix.model.palio.inspection.PalioInspectionEngine;

import org.antlr.runtime.RecognitionException;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TypedFragmentSet;
import torn.omea.framework.core.OmeaObjectId;

/**
 * Klasa ta odpowiada za obsługę komunikatów z PalioModelGenerationEngine.
 *
 */
class SemanticGenerationEnginListener
        implements ModelGenerationEngineListener<OmeaObjectId, PalioInternalModel, PalioPublicModel> {

    /**
     * Obiekt klasy SemanticAnalyzerDocumentChangeHandler, z którym współpracuje ten obiekt.
     */
    private final SemanticAnalyzerDocumentChangeHandler semanticAnalyzerDocumentChangeHandler;

    /**
     * Obiekt kontekstu.
     */
    private final DocumentSharingContext documentSharingContext;

    /**
     * Edytowana aktualnie zawartość.
     */
    private final JTextComponent textComponent;

    /**
     * Obiekt referencyjny do PalioInspectionEngine.
     */
    private final PalioInspectionEngine palioInspectionEngine;

    /**
     * Konstruktor.
     */
    SemanticGenerationEnginListener(SemanticAnalyzerDocumentChangeHandler semanticAnalyzerDocumentChangeHandler,
                                    DocumentSharingContext documentSharingContext,
                                    JTextComponent textComponent, PalioInspectionEngine palioInspectionEngine) {
        this.semanticAnalyzerDocumentChangeHandler = semanticAnalyzerDocumentChangeHandler;
        this.documentSharingContext = documentSharingContext;
        this.textComponent = textComponent;
        this.palioInspectionEngine = palioInspectionEngine;
    }

    public void generationCompleted(
            AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
            OmeaObjectId id) {

        // Below SEMANTIC, a finished generation changes nothing.
        if (!documentSharingContext.getHighlightingLevel(id).isHigherOrEqual(DocumentSharingContext.Level.SEMANTIC))
            return;

        // The inspection is scheduled before the marks are rebuilt.
        if (documentSharingContext.getHighlightingLevel(id).isHigherOrEqual(DocumentSharingContext.Level.INSPECTIONS))
            palioInspectionEngine.scheduleInspection(id, modelGenerationEngine);

        MutableAttributeSet attributeSet = new SimpleAttributeSet();

        TypedFragmentSet tokenSet = semanticAnalyzerDocumentChangeHandler.loadAttributesWithNewInspections(id, attributeSet);

        // The level chooses between all inspection results and only those with a null key.
        if (documentSharingContext.getHighlightingLevel(id).isHigherOrEqual(DocumentSharingContext.Level.INSPECTIONS))

            resolveInspections(semanticAnalyzerDocumentChangeHandler.palioModelGenerationEngine.getInternalModel(id), tokenSet);

        else

            resolveInspectionsOnlyFromCompilation(semanticAnalyzerDocumentChangeHandler.palioModelGenerationEngine.getInternalModel(id), tokenSet);

        String documentText = null;

        SyntaxDocument syntaxDocument = null;

        // Parse errors give line and column, so the text of the document for this id is needed;
        // the edited component's text is used when its "content" is this id.
        if (id != textComponent.getClientProperty("content")) {

            try {

                // With no shared document, the method returns before saving, so nothing is stored
                // or revalidated.
                if (documentSharingContext.getSharedDocument(id) == null)
                    return;

                syntaxDocument = (SyntaxDocument) documentSharingContext.getSharedDocument(id);
                documentText = syntaxDocument.getText(0, documentSharingContext.getSharedDocument(id).getLength());
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        } else {

            syntaxDocument = (SyntaxDocument) textComponent.getDocument();
            documentText = textComponent.getText();
        }

        for (RecognitionException exp :
                (semanticAnalyzerDocumentChangeHandler.palioModelGenerationEngine.getInternalModel(id)).getErrorList()) {

            // The recognizer's line is 1-based and its character position 0-based, so adding 1
            // turns it into the 1-based column resolveOffset expects.
            int offset = resolveOffset(documentText, exp.line, exp.charPositionInLine + 1);

            // The mark covers the token's text, or one character when there is no token text.
            tokenSet.putFragment(offset,
                    offset + ((exp.token != null && exp.token.getText() != null ?
                            exp.token.getText().length() : 1)),
                    2);
        }


        // The internal model is saved with the fragments.
        semanticAnalyzerDocumentChangeHandler.saveAttributes(id, tokenSet, attributeSet,
                semanticAnalyzerDocumentChangeHandler.palioModelGenerationEngine.getInternalModel(id));

        // Revalidating makes the editor tokenize again and show the new marks.
        syntaxDocument.revalidateDocument();

    }

    /**
     * Metoda znajduje offset na podstawie wierszu i kolumny przy pomocy wyszukiwania po znakach końca wiersza.
     */
    private int resolveOffset(String text, int line, int column) {

        int position = -1;

        while (line > 1) {

            // A "\r\n" found ahead is preferred, and the column counts from its '\n'. For
            // example, "ab\r\ncd" with line 2, column 1 gives position 3, then 3 + 1 = 4, the
            // offset of 'c'.
            int temp = text.indexOf("\r\n", position + 1);

            if (temp == -1) {
                position = text.indexOf('\n', position + 1);
            } else {
                position = temp + 1;
            }

            // Fewer line breaks than the line number needs gives -1.
            if (position == -1) {
                return -1;
            }

            --line;
        }

        position += column;

        // A column past the end is clamped to the text length.
        return (position > text.length()) ? text.length() : position;
    }

    /**
     * Metoda odraza inspekcje na dokumencie.
     */
    private void resolveInspections(final PalioInternalModel internalModel, TypedFragmentSet tokenSet) {

        // All inspection results are used, whatever their inspection key.
        for (Map.Entry<PalioInspection, InspectionResult> insResult : internalModel.getInspectionResultsEntrySet()) {
            for (Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : insResult.getValue().getInspections()) {

                int underlineType = insEntry.getValue().getUnderline().getType();
                // An underline type of 0 adds no mark.
                if (underlineType != 0) {
                    tokenSet.putFragment(insEntry.getKey().getElementStart(),
                            insEntry.getKey().getElementEnd(), underlineType);

                }
            }
        }
    }

    /**
     * Metoda odraza inspekcje na dokumencie, ale tylko te, które zostały stworzone przez kompilację, używa się
     * to jeśli poziom odnoszenia semantyki jest ustawiony na wyższy lub równy Level.SEMANTIC.
     */
    private void resolveInspectionsOnlyFromCompilation(final PalioInternalModel internalModel, TypedFragmentSet tokenSet) {

        for (Map.Entry<PalioInspection, InspectionResult> insResult : internalModel.getInspectionResultsEntrySet()) {

            // Only results with a null inspection key are used, and their underline type is put
            // even when it is 0.
            if (insResult.getKey() == null) {

                for (Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : insResult.getValue().getInspections()) {

                    tokenSet.putFragment(insEntry.getKey().getElementStart(),
                            insEntry.getKey().getElementEnd(), insEntry.getValue().getUnderline().getType());
                }
            }
        }
    }

    /**
     * At INSPECTIONS level the inspection for this id is cancelled with generation; below it,
     * there is nothing to cancel.
     */
    public void generationCancelled(
            AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
            OmeaObjectId objectId) {

        if (documentSharingContext.getHighlightingLevel(objectId).isHigherOrEqual(DocumentSharingContext.Level.INSPECTIONS))
            palioInspectionEngine.cancelInspection(objectId);
    }
}
