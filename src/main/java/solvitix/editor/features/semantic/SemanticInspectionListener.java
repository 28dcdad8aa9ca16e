/*
 * Applies a fresh inspection result to the stored highlighting fragments of one object and
 * revalidates its document. At the INSPECTIONS highlighting level it loads the fragments through
 * the shared document-change handler, removes underlines of elements the previous result had and
 * the new one lacks, puts the underline of every element in the new result, saves the fragments
 * without a model and revalidates either the editor's own document or the shared copy. The
 * end-of-run callback does nothing.
 */
package solvitix.editor.features.semantic;

import java.util.Map;

import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

import solvitix.editor.DocumentSharingContext;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspectionEngine;
import pl.com.obtalor.jpalio.model.inspection.InspectionEngineListener;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultEntry;

import torn.editor.syntax.MultiTypedFragment;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TypedFragmentSet;
import torn.omea.framework.core.OmeaObjectId;

final class SemanticInspectionListener implements InspectionEngineListener<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> {
	private final SemanticAnalyzerDocumentChangeHandler semanticAnalyzerDocumentChangeHandler;
	private final DocumentSharingContext documentSharingContext;
	private final JTextComponent textComponent;
	
	SemanticInspectionListener(SemanticAnalyzerDocumentChangeHandler semanticAnalyzerDocumentChangeHandler, DocumentSharingContext documentSharingContext, JTextComponent textComponent) {
		this.semanticAnalyzerDocumentChangeHandler = semanticAnalyzerDocumentChangeHandler;
		this.documentSharingContext = documentSharingContext;
		this.textComponent = textComponent;
	}

	@Override
	public void modelChanged(AbstractInspectionEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> modelGenerationEngine, OmeaObjectId objectId, AbstractInspection<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> palioInspectionClass, InspectionResult previousInspection, InspectionResult inspectionResult) {
			if(documentSharingContext.getHighlightingLevel(objectId).isHigherOrEqual(DocumentSharingContext.Level.INSPECTIONS)) {
				MutableAttributeSet attributeSet = new SimpleAttributeSet();
				TypedFragmentSet tokenSet = semanticAnalyzerDocumentChangeHandler.loadAttributes(objectId, attributeSet);
				
				// A first result has no previous one, so nothing is removed; removal goes through
				// MultiTypedFragment and names the underline type, so other types laid over the
				// same range stay.
				if(previousInspection != null) {
					for(Map.Entry<AbstractModelElement, InspectionResultEntry> prevInsEntry : previousInspection.getInspections()) {
						if(!inspectionResult.containsKey(prevInsEntry.getKey()))
							((MultiTypedFragment)tokenSet).deleteTypedToken(prevInsEntry.getKey().getElementStart(), prevInsEntry.getKey().getElementEnd(), prevInsEntry.getValue().getUnderline().getType());
					}
				}
				
				// Elements present in both results are put again with their new underline type.
				for(Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : inspectionResult.getInspections()) {
					tokenSet.putFragment(insEntry.getKey().getElementStart(), insEntry.getKey().getElementEnd(), insEntry.getValue().getUnderline().getType());
				}
				// null is passed where generationCompleted passes the internal model.
				semanticAnalyzerDocumentChangeHandler.saveAttributes(objectId, tokenSet, attributeSet, null);
				
				// An object not shown in this component revalidates its shared document; with none
				// registered only the saved fragments change.
				if(objectId != textComponent.getClientProperty("content")) {
					if(documentSharingContext.getSharedDocument(objectId) == null) {
						return;
					}
					((SyntaxDocument)documentSharingContext.getSharedDocument(objectId)).revalidateDocument();
				} else {
					((SyntaxDocument)textComponent.getDocument()).revalidateDocument();
				}
			}
	}

	/**
	 * Nothing is done when the run ends; each result is already applied as it arrives in
	 * modelChanged.
	 */
	@Override
	public void lastInspectionMade(OmeaObjectId objectId) {
	}
}
