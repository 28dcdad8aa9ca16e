/*
 * Reacts to a finished model generation by rebuilding the highlighting fragments of one object's
 * document. Gated by the object's highlighting level, it schedules an inspection run, loads the
 * stored fragments through the shared document-change handler, adds underline fragments from
 * inspection results and from compilation errors, saves them back with the internal model and
 * revalidates the document. The document is the editor's own when the object is the component's
 * "content" property, otherwise the shared copy held by the sharing context. A cancelled
 * generation cancels the inspection that a completed one schedules at the same level.
 */
package solvitix.editor.features.semantic;

import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

import solvitix.editor.DocumentSharingContext;

import org.antlr.runtime.RecognitionException;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.syntax.SyntaxException;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.AbstractModelGenerationEngine;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.ModelException;
import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngineListener;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionEngine;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultEntry;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TypedFragmentSet;
import torn.omea.framework.core.OmeaObjectId;

class SemanticGenerationEngineListener implements ModelGenerationEngineListener<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> {
	private final SemanticAnalyzerDocumentChangeHandler semanticAnalyzerDocumentChangeHandler;
	private final DocumentSharingContext documentSharingContext;
	private final JTextComponent textComponent;
	
	/**
	 * Receives scheduling and cancellation requests only for objects at the INSPECTIONS level.
	 */
	private final DefaultInspectionEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> inspectionEngine;
	
	SemanticGenerationEngineListener(SemanticAnalyzerDocumentChangeHandler semanticAnalyzerDocumentChangeHandler, DocumentSharingContext documentSharingContext, JTextComponent textComponent, DefaultInspectionEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> inspectionEngine) {
		this.semanticAnalyzerDocumentChangeHandler = semanticAnalyzerDocumentChangeHandler;
		this.documentSharingContext = documentSharingContext;
		this.textComponent = textComponent;
		this.inspectionEngine = inspectionEngine;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void generationCompleted(AbstractModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> modelGenerationEngine, OmeaObjectId omeaObjectId) {
			// Below the SEMANTIC level nothing is done; the INSPECTIONS test inside adds
			// inspection scheduling on top.
			if(documentSharingContext.getHighlightingLevel(omeaObjectId).isHigherOrEqual(DocumentSharingContext.Level.SEMANTIC)) {
				if(documentSharingContext.getHighlightingLevel(omeaObjectId).isHigherOrEqual(DocumentSharingContext.Level.INSPECTIONS)) {
					inspectionEngine.scheduleInspection(omeaObjectId, modelGenerationEngine);
				}

				MutableAttributeSet attributeSet = new SimpleAttributeSet();
				// A fresh attribute set is filled by the handler and handed back to saveAttributes
				// together with the updated fragments.
				TypedFragmentSet tokenSet = semanticAnalyzerDocumentChangeHandler.loadAttributesWithNewInspections(omeaObjectId, attributeSet);
				
				InternalModel<OmeaObjectId> internalModel = semanticAnalyzerDocumentChangeHandler.defaultModelGenerationEngine.getInternalModel(omeaObjectId);
				// At the INSPECTIONS level every inspection result adds its non-zero underlines;
				// below it only results under a null inspection key are used.
				if(documentSharingContext.getHighlightingLevel(omeaObjectId).isHigherOrEqual(DocumentSharingContext.Level.INSPECTIONS)) {
					resolveInspections(internalModel, tokenSet);
				} else {
					resolveInspectionsOnlyFromCompilation(internalModel, tokenSet);
				}

				String documentText = null;
				SyntaxDocument<ParagraphContext> syntaxDocument = null;
				
				// The client property is compared by reference; an object not shown in this
				// component uses its shared document, and when none is registered the new
				// fragments are never saved.
				if(omeaObjectId != textComponent.getClientProperty("content")) {
					try {
						if(documentSharingContext.getSharedDocument(omeaObjectId) == null) {
							return;
						}
						syntaxDocument = (SyntaxDocument<ParagraphContext>) documentSharingContext.getSharedDocument(omeaObjectId);
						documentText = syntaxDocument.getText(0, documentSharingContext.getSharedDocument(omeaObjectId).getLength());
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				} else {
					syntaxDocument = (SyntaxDocument<ParagraphContext>) textComponent.getDocument();
					documentText = textComponent.getText();
				}
				
				//Compilation error inspection results
				for(ModelException exception : internalModel.getErrorList()) {
					int offset = -1;
					if(internalModel instanceof PalioInternalModel<?>) {
						RecognitionException expPalio = exception.getPalioException();
						offset = resolveOffset(documentText, expPalio.line, expPalio.charPositionInLine + 1);
						tokenSet.putFragment(offset, offset + (expPalio.token != null && expPalio.token.getText() != null ? expPalio.token.getText().length() : 1), 2);
					} else if(internalModel instanceof GroovyInternalModel) {
						// The compiler's first error gives the line and the 1-based column of the
						// failure; one character is marked there.
						if(exception.getGroovyException() instanceof MultipleCompilationErrorsException) {
							SyntaxException cause = ((MultipleCompilationErrorsException) exception.getGroovyException()).getErrorCollector().getSyntaxError(0);
							if(cause != null) {
								offset = resolveOffset(documentText, cause.getLine(), cause.getStartColumn());
							}
						}
						tokenSet.putFragment(offset, offset + 1, 2);
					}
				}
				
				// The internal model is saved along with the fragments, while the inspection
				// listener passes null here.
				semanticAnalyzerDocumentChangeHandler.saveAttributes(omeaObjectId, tokenSet, attributeSet, internalModel);
				syntaxDocument.revalidateDocument();
			}
	}
	
	/**
	 * Converts a 1-based line and column into a document offset. For "ab\ncd", line 2 column 1
	 * gives 2 + 1 = 3, the 'c'; for "ab\r\ncd" it gives 3 + 1 = 4, as the parser counts columns
	 * after the LF of a CRLF. Returns -1 when the text has fewer lines, and never returns more
	 * than the text length.
	 */
	private static int resolveOffset(String documentText, int expLineNumber, int expColumnNumber) {
		int offset = -1;
		int lineNr = 1;
		while(lineNr < expLineNumber) {
			int newOffset = documentText.indexOf("\r\n", offset + 1);
			if(newOffset == -1) {
				offset = documentText.indexOf('\n', offset + 1);
			} else {
				offset = newOffset + 1;
			}
			// Each pass moves offset to the break that ends the current line; no break found means
			// the requested line does not exist.
			if(offset == -1) return -1;
			lineNr++;
		}
		offset += expColumnNumber;
		if(offset > documentText.length()) return documentText.length();
		return offset;
	}

	/**
	 * Puts one fragment per inspected element for every inspection, skipping a zero underline
	 * type.
	 */
	private static void resolveInspections(InternalModel<OmeaObjectId> internalModel, TypedFragmentSet tokenSet) {
		for(Map.Entry<AbstractInspection<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>, InspectionResult> insResult : internalModel.getInspectionResultsEntrySet()) {
			for(Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : insResult.getValue().getInspections()) {
				int underlineType = insEntry.getValue().getUnderline().getType();
				if(underlineType != 0) {
					tokenSet.putFragment(insEntry.getKey().getElementStart(), insEntry.getKey().getElementEnd(), underlineType);
				}
			}
		}
	}
	
	/**
	 * Only results stored under a null inspection key are used, and each entry's underline type is
	 * put as it is, zero included.
	 */
	private static void resolveInspectionsOnlyFromCompilation(InternalModel<OmeaObjectId> internalModel, TypedFragmentSet tokenSet) {
		for(Map.Entry<AbstractInspection<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>, InspectionResult> insResult : internalModel.getInspectionResultsEntrySet()) {
			if(insResult.getKey() == null) {
				for(Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry : insResult.getValue().getInspections()) {
					tokenSet.putFragment(insEntry.getKey().getElementStart(), insEntry.getKey().getElementEnd(), insEntry.getValue().getUnderline().getType());
				}
			}
		}
	}

	@Override
	public void generationCancelled(AbstractModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> modelGenerationEngine, OmeaObjectId objectId) {
			// Uses the same level test that guards scheduling in generationCompleted.
			if(documentSharingContext.getHighlightingLevel(objectId).isHigherOrEqual(DocumentSharingContext.Level.INSPECTIONS)) {
				inspectionEngine.cancelInspection(objectId);
			}
	}
}
