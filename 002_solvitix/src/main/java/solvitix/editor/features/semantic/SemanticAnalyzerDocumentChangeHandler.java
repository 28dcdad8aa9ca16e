/*
 * Keeps a component's semantic data in step with edits. It listens to the component's current
 * document as a pre-tokenizer listener, shifts the bounds of the cached internal model's elements
 * and the stored inspection fragments on each insert or removal, and then asks the generation
 * engine to regenerate. Inspection fragments and the model live as root attributes
 * "SemanticAnalyzer" and "SemanticModelAnalyzer", either on the component's document or on a
 * shared document found by object id. Construction attaches the inspection, generation and
 * document listeners; dispose detaches them and drops the handler's entry in SemanticAnalyzer.
 */
package solvitix.editor.features.semantic;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

import solvitix.editor.DocumentSharingContext;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.generator.PalioModelGenerationEngine;
import solvitix.model.palio.inspection.PalioInspectionEngine;

import torn.editor.syntax.DocumentPreTokenizerListener;
import torn.editor.syntax.MultiTypedFragment;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TypedFragmentSet;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.Disposable;
import torn.util.Disposables;

class SemanticAnalyzerDocumentChangeHandler implements
        Disposable,
        PropertyChangeListener,
        DocumentPreTokenizerListener {

	final PalioModelGenerationEngine palioModelGenerationEngine;
	private final DocumentSharingContext documentSharingContext;
	/**
	 * Document currently listened to; replaced in propertyChange and cleared in dispose.
	 */
	private Document document = null;
	private final JTextComponent textComponent;
	private final SemanticAnalyzer semanticAnalyzer;
	private final PalioInspectionEngine palioInspectionEngine;
	private final SemanticInspectionListener inspectionListener;
	private final SemanticGenerationEnginListener generationListener;

	public SemanticAnalyzerDocumentChangeHandler(
		SemanticAnalyzer semanticAnalyzer,
        JTextComponent textComponent,
		Disposables disposables,
        DocumentSharingContext documentSharingContext,
        PalioModelGenerationEngine modelEngine,
		PalioInspectionEngine inspectionEngine) {
		this.semanticAnalyzer = semanticAnalyzer;
		this.documentSharingContext = documentSharingContext;
		this.textComponent = textComponent;

        this.palioModelGenerationEngine = modelEngine;
        this.palioInspectionEngine = inspectionEngine;

        // Both listeners are kept in fields so dispose can remove exactly these instances.
        inspectionListener = new SemanticInspectionListener(this, documentSharingContext, textComponent);
        inspectionEngine.addInspectionEngineListener(inspectionListener);

        generationListener = new SemanticGenerationEnginListener(this, documentSharingContext, textComponent, inspectionEngine);
        modelEngine.addModelGenerationEngineListener(generationListener);

        textComponent.addPropertyChangeListener("document", this);
		// Attaches to the current document and may schedule a first generation; the event argument
		// is not read.
		propertyChange(null);

		// Without disposables the handler stays attached until dispose is called directly.
		if(disposables != null) {
			disposables.add(this);
		}
	}

	// --- Saving / loading highlight inspection set from attributes ------------------------------------------------------------
	TypedFragmentSet loadAttributes(OmeaObjectId id, MutableAttributeSet attributeSet) {
		// The id is compared by reference with the content property, so only that very object
		// selects the component's document; any other id goes to the shared document for it. An
		// empty MultiTypedFragment is returned when nothing is stored or no shared document
		// exists, so callers can always update the result.
		TypedFragmentSet tokenSet = null;
		if(id != textComponent.getClientProperty("content")) {
			if(documentSharingContext != null) {
				SyntaxDocument syntaxDocument = (SyntaxDocument) documentSharingContext.getSharedDocument(id);
				if(syntaxDocument != null) {
					attributeSet.addAttributes(syntaxDocument.getDefaultRootElement().getAttributes());
					tokenSet = (TypedFragmentSet) syntaxDocument.getDefaultRootElement().getAttributes().getAttribute("SemanticAnalyzer");
				}
			}
        } else {
            tokenSet = (TypedFragmentSet) ((SyntaxDocument)textComponent.getDocument()).getDefaultRootElement().getAttributes().getAttribute("SemanticAnalyzer");
			attributeSet.addAttributes(textComponent.getDocument().getDefaultRootElement().getAttributes());
		}
		if(tokenSet == null) tokenSet = new MultiTypedFragment();
		return tokenSet;
	}

	/**
	 * Uses the same lookup, but the fragment set always starts empty, so saving it drops every
	 * stored inspection fragment while the other copied root attributes remain.
	 */
	TypedFragmentSet loadAttributesWithNewInspections(OmeaObjectId id, MutableAttributeSet attributeSet) {
		TypedFragmentSet tokenSet = new MultiTypedFragment();
		if (id != textComponent.getClientProperty("content")) {
			if(documentSharingContext != null) {
				SyntaxDocument syntaxDocument = (SyntaxDocument) documentSharingContext.getSharedDocument(id);
				if(syntaxDocument != null) {
					attributeSet.addAttributes(syntaxDocument.getDefaultRootElement().getAttributes());
				}
			}
		} else {
			attributeSet.addAttributes(textComponent.getDocument().getDefaultRootElement().getAttributes());
		}
		return tokenSet;
	}


    /**
     * Writes to the same target document that loadAttributes reads from; when there is no shared
     * document for a foreign id, nothing is saved. With attributes copied by a load call, a null
     * model leaves the earlier SemanticModelAnalyzer value in place.
     */
    void saveAttributes(final OmeaObjectId id, TypedFragmentSet tokenSet,
    MutableAttributeSet attributeSet, PalioInternalModel palioInternalModel) {
        attributeSet.addAttribute("SemanticAnalyzer", tokenSet);
        if (palioInternalModel != null) {
            attributeSet.addAttribute("SemanticModelAnalyzer", palioInternalModel);
        }
        if (id != textComponent.getClientProperty("content")) {
            if (documentSharingContext != null) {
                SyntaxDocument syntaxDocument = (SyntaxDocument) documentSharingContext.getSharedDocument(id);
                if (syntaxDocument != null) {
                    syntaxDocument.setRootAttributes(attributeSet, true);
                }
            }
        } else {
            ((SyntaxDocument)textComponent.getDocument()).setRootAttributes(attributeSet, true);
        }
    }

	/**
	 * Removing the map entry lets install create a fresh handler for the component later.
	 */
	public void dispose() {
		if(document != null) {
			((SyntaxDocument) document).removePreTokenizerLister(this);
			document = null;
		}
		textComponent.removePropertyChangeListener("document", this);
		palioInspectionEngine.removeModelGenerationEngineListener(inspectionListener);
		palioModelGenerationEngine.removeModelGenerationEngineListener(generationListener);
		semanticAnalyzer.documentChangeHandlers.remove(textComponent);
	}


    private void scheduleGeneration() {
        // A component with a content id must also carry a Long "typeID" property, since it is
        // unboxed below.
        final OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
        Long type = (Long) textComponent.getClientProperty("typeID");
        if (id != null) {
            // Objects with type ids of 100 or more, and objects whose level is below semantic,
            // never get generation scheduled here.
            if (type < 100L) {
                if (documentSharingContext.getHighlightingLevel(id).isHigherOrEqual(DocumentSharingContext.Level.SEMANTIC)) {
                    palioModelGenerationEngine.cancelGeneration(id);
                    palioModelGenerationEngine.scheduleGeneration(id);
                    return;
                }
            }
        }
    }

	/**
	 * Records the id as last modified even when no model exists; without a cached model, neither
	 * element bounds nor inspection fragments are shifted.
	 */
	private synchronized void instatntInsertToModel(DocumentEvent e) {
        OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");

		semanticAnalyzer.setLastModifiedObject(id);

		if (palioModelGenerationEngine.getInternalModel(id) == null)
			return;

        List<? extends PalioModelElement> palioElements =
                ((PalioInternalModel) palioModelGenerationEngine.getInternalModel(id)).getChildren();

        insertUpdateChildren(e, palioElements);

		MutableAttributeSet attributeSet = new SimpleAttributeSet();
		TypedFragmentSet tokenSet = loadAttributes(id, attributeSet);
		// The stored fragments are shifted by the insertion and written back, with the model
		// attribute left as loaded.
		tokenSet.updateAfterInsert(e.getOffset(), e.getLength());
		saveAttributes(id, tokenSet, attributeSet, null);
	}

	/**
	 * For an element at 10–20 and three characters inserted: at 5 or at 10 it moves to 13–23, at
	 * 15 or 20 it grows to 10–23, and at 25 it stays put and its children are skipped, which
	 * relies on children lying inside their parent.
	 */
	private void insertUpdateChildren(DocumentEvent e, List<? extends PalioModelElement> palioElements) {
		for(final PalioModelElement element : palioElements) {
               int eventOffset = e.getOffset();
               if (eventOffset <= element.getElementStart()){
                    element.setElementBounds(element.getElementStart() + e.getLength(), element.getElementEnd() + e.getLength());
                    insertUpdateChildren(e, element.getChildren());
               } else if (eventOffset <= element.getElementEnd()){
                    element.setElementBounds(element.getElementStart(), element.getElementEnd() + e.getLength());
                    insertUpdateChildren(e, element.getChildren());
               }
          }
     }

	private synchronized void instatntRemoveFromModel(DocumentEvent e) {
        OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");

		// Same bookkeeping as for inserts, with removal rules for the bounds and fragments.
		semanticAnalyzer.setLastModifiedObject(id);

		if (palioModelGenerationEngine.getInternalModel(id) == null)
			return;

		List<? extends PalioModelElement> palioElements =
                ((PalioInternalModel) palioModelGenerationEngine.getInternalModel(id)).getChildren();

        removeUpdateChildren(e, palioElements);

		MutableAttributeSet attributeSet = new SimpleAttributeSet();
		TypedFragmentSet tokenSet = loadAttributes(id, attributeSet);
		tokenSet.updateAfterRemove(e.getOffset(), e.getLength());
		saveAttributes(id, tokenSet, attributeSet, null);
    }

    private void removeUpdateChildren(DocumentEvent e, List<? extends PalioModelElement> palioElements) {
               for(final PalioModelElement element : palioElements) {

                    int eventOffset = e.getOffset();
                    int eventLength = e.getLength();

                    // Examples use an element at 10–20. A removal ending before the start shifts
                    // the whole element: three characters at 5 give 7–17.
                    if(eventOffset + eventLength < element.getElementStart()){
                        element.setElementBounds(element.getElementStart() - eventLength, element.getElementEnd() - eventLength);
                        removeUpdateChildren(e, element.getChildren());
                    } else if (eventOffset < element.getElementStart() && eventOffset + eventLength < element.getElementEnd()){
                        // A removal starting before the element and ending inside it moves the
                        // start to the removal offset and shifts the end back, so five characters
                        // at 8 give 8–15.
                        element.setElementBounds(element.getElementStart() - (element.getElementStart() - eventOffset), element.getElementEnd() - eventLength);
                        removeUpdateChildren(e, element.getChildren());
                    } else if(eventOffset < element.getElementStart() && eventOffset + eventLength >= element.getElementEnd()){
                        // A removal covering the whole element collapses it to its start: fifteen
                        // characters at 8 give 10–10.
                        element.setElementBounds(element.getElementStart(), element.getElementStart());
                        removeUpdateChildren(e, element.getChildren());
                    } else if(eventOffset < element.getElementEnd() && eventOffset + eventLength < element.getElementEnd()){
                        // A removal inside the element shrinks only the end: three characters at
                        // 12 give 10–17.
                        element.setElementBounds(element.getElementStart(), element.getElementEnd() - eventLength);
                        removeUpdateChildren(e, element.getChildren());
                    } else if(eventOffset < element.getElementEnd()){
                        // A removal from inside the element through its end cuts the element at
                        // the offset: ten characters at 15 give 10–15. Removals at or after the
                        // end change nothing and skip the children.
                        element.setElementBounds(element.getElementStart(), eventOffset);
                        removeUpdateChildren(e, element.getChildren());
                    }
               }
          }


	// --- Document listener implementation ----------------------------------------------------------------------

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Every document set on the component is cast to SyntaxDocument, and the listener moves
		// from the old document to the new one.
		if (document != null) {
			((SyntaxDocument) document).removePreTokenizerLister(this);
		}
		document = textComponent.getDocument();
		((SyntaxDocument) document).addPreTokenizerLister(this);

        scheduleGeneration();
	}

    /**
     * Model bounds and fragments are shifted synchronously, before regeneration is scheduled, so
     * stored offsets follow the edit straight away.
     */
    @Override
	public void insertUpdate(DocumentEvent e) {
		instatntInsertToModel(e);
        scheduleGeneration();
	}

    @Override
	public void removeUpdate(DocumentEvent e) {
		instatntRemoveFromModel(e);
        scheduleGeneration();
	}

    /**
     * At or above semantic, generation is scheduled for the component's content id, not for the id
     * passed in. Below semantic, that id's inspection fragments are replaced by an empty set while
     * the other root attributes stay.
     */
    public void setHighlightingLevel(final OmeaObjectId id, DocumentSharingContext.Level value) {
		if (value.isHigherOrEqual(DocumentSharingContext.Level.SEMANTIC) ){
            scheduleGeneration();
        } else {
			MutableAttributeSet attributeSet = new SimpleAttributeSet();
			TypedFragmentSet tokenSet = loadAttributesWithNewInspections(id, attributeSet);
			saveAttributes(id, tokenSet, attributeSet, null);
		}
	}
}
