/*
 * Keeps one text component's semantic data in step with its edits. On each insert or remove it
 * shifts the bounds of the current internal model elements and the stored typed fragment set at
 * once, then asks the model engine to regenerate. Fragment sets, and models when given, are stored
 * as root-element attributes under "SemanticAnalyzer" and "SemanticModelAnalyzer", on either the
 * component's own document or a shared document from the sharing context. A property listener
 * moves the handler's pre-tokenizer listener when the component's document is replaced, and
 * dispose() undoes every registration and removes the handler from the analyzer's map.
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

import pl.com.obtalor.jpalio.lang.Type;
import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.DefaultModelGenerationEngine;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionEngine;

import torn.editor.syntax.DocumentPreTokenizerListener;
import torn.editor.syntax.MultiTypedFragment;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TypedFragmentSet;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.Disposable;
import torn.util.Disposables;

/**
 * Document change events handler.
 * Handles events which change the document, like inserting or removing text,
 * keeps model element bounds and TypedFragmentSets in sync and schedules model generation.
 */
class SemanticAnalyzerDocumentChangeHandler implements Disposable, PropertyChangeListener,
        DocumentPreTokenizerListener {

    /**
     * The analyzer's shared engine; used here to read and shift the current internal model and to
     * cancel and schedule generation.
     */
    final DefaultModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>
            defaultModelGenerationEngine;

    private final DocumentSharingContext documentSharingContext;

    /**
     * The document the pre-tokenizer listener is attached to; it is set by the constructor's first
     * propertyChange call and is null again after dispose().
     */
    private Document document = null;

    private final JTextComponent textComponent;

    private final SemanticAnalyzer semanticAnalyzer;

    private final DefaultInspectionEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>
            inspectionEngine;

    /**
     * This listener and the generation listener are created per handler, registered in the
     * constructor and removed in dispose().
     */
    private final SemanticInspectionListener inspectionListener;

    private final SemanticGenerationEngineListener generationListener;

    SemanticAnalyzerDocumentChangeHandler(final SemanticAnalyzer semanticAnalyzer, final JTextComponent textComponent,
                                          final Disposables disposables,
                                          final DocumentSharingContext documentSharingContext,
                                          final DefaultModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>,
                                                  PublicModel<OmeaObjectId>> modelEngine,
                                          final DefaultInspectionEngine<OmeaObjectId, InternalModel<OmeaObjectId>,
                                                  PublicModel<OmeaObjectId>> inspectionEngine) {

        this.semanticAnalyzer = semanticAnalyzer;
        this.documentSharingContext = documentSharingContext;
        this.textComponent = textComponent;

        defaultModelGenerationEngine = modelEngine;
        this.inspectionEngine = inspectionEngine;

        // The listeners hold references to this handler and the component; dispose() removes them
        // from the engines.
        inspectionListener = new SemanticInspectionListener(this, documentSharingContext, textComponent);
        inspectionEngine.addInspectionEngineListener(inspectionListener);

        generationListener = new SemanticGenerationEngineListener(this, documentSharingContext, textComponent,
                inspectionEngine);
        modelEngine.addModelGenerationEngineListener(generationListener);

        // Listening only to the "document" property lets the handler follow the component when its
        // document is replaced.
        textComponent.addPropertyChangeListener("document", this);
        // propertyChange never reads its event, so passing null attaches to the current document
        // at once and schedules a first generation.
        propertyChange(null);
        // With no disposables, the handler stays registered until dispose() is called directly.
        if (disposables != null) {
            disposables.add(this);
        }
    }

    /**
     * Reads the fragment set stored under "SemanticAnalyzer" and copies all root attributes into
     * the given set. It uses the component's own document when the id is the very object in the
     * "content" client property and a shared document otherwise. The ids are compared by
     * reference, so an equal but distinct id takes the shared-document path. A missing sharing
     * context, shared document or stored set yields a fresh empty MultiTypedFragment, so callers
     * never get null.
     */
    TypedFragmentSet loadAttributes(final OmeaObjectId omeaObjectId, final MutableAttributeSet attributes) {
        TypedFragmentSet loadedTypedFragmentSet = null;
        if (omeaObjectId != textComponent.getClientProperty("content")) {
            if (documentSharingContext != null) {
                SyntaxDocument<ParagraphContext> syntaxDocument =
                        (SyntaxDocument<ParagraphContext>) documentSharingContext.getSharedDocument(omeaObjectId);
                if (syntaxDocument != null) {
                    attributes.addAttributes(syntaxDocument.getDefaultRootElement().getAttributes());
                    // The cast relies on this key holding what saveAttributes stores under it.
                    loadedTypedFragmentSet = (TypedFragmentSet) syntaxDocument.getDefaultRootElement().getAttributes().
                            getAttribute("SemanticAnalyzer");
                }
            }
        } else {
            loadedTypedFragmentSet = (TypedFragmentSet) textComponent.getDocument().getDefaultRootElement().
                    getAttributes().getAttribute("SemanticAnalyzer");
            attributes.addAttributes(textComponent.getDocument().getDefaultRootElement().getAttributes());
        }
        if (loadedTypedFragmentSet == null) {
            loadedTypedFragmentSet = new MultiTypedFragment();
        }
        return loadedTypedFragmentSet;
    }

    /**
     * Does the same lookup as loadAttributes but always returns a new empty fragment set. Saving
     * that set afterwards replaces the stored fragments while writing the other root attributes
     * back unchanged.
     */
    TypedFragmentSet loadAttributesWithNewInspections(final OmeaObjectId omeaObjectId,
                                                      final MutableAttributeSet attributes) {
        TypedFragmentSet loadedTypedFragmentSet = new MultiTypedFragment();
        if (omeaObjectId != textComponent.getClientProperty("content")) {
            if (documentSharingContext != null) {
                SyntaxDocument<ParagraphContext> syntaxDocument =
                        (SyntaxDocument<ParagraphContext>) documentSharingContext.getSharedDocument(omeaObjectId);
                if (syntaxDocument != null) {
                    attributes.addAttributes(syntaxDocument.getDefaultRootElement().getAttributes());
                }
            }
        } else {
            attributes.addAttributes(textComponent.getDocument().getDefaultRootElement().getAttributes());
        }
        return loadedTypedFragmentSet;
    }

    /**
     * Callers pass attributes filled by a load method, so the document's existing root attributes
     * are written back together with the updated fragment set. If no shared document is found,
     * nothing is written.
     */
    void saveAttributes(final OmeaObjectId omeaObjectId, final TypedFragmentSet typedFragmentSet,
                        final MutableAttributeSet attributes, final InternalModel<OmeaObjectId> model) {
        attributes.addAttribute("SemanticAnalyzer", typedFragmentSet);
        if (model != null) {
            // With a null model the key is not added, so any model already copied in by the load
            // method stays as it was.
            attributes.addAttribute("SemanticModelAnalyzer", model);
        }
        if (omeaObjectId != textComponent.getClientProperty("content")) {
            if (documentSharingContext != null) {
                SyntaxDocument<ParagraphContext> syntaxDocument =
                        (SyntaxDocument<ParagraphContext>) documentSharingContext.getSharedDocument(omeaObjectId);
                if (syntaxDocument != null) {
                    syntaxDocument.setRootAttributes(attributes, true);
                }
            }
        } else {
            ((SyntaxDocument<ParagraphContext>) textComponent.getDocument()).setRootAttributes(attributes, true);
        }
    }

    @Override
    public void dispose() {
        // The handler is detached from the document before the reference is cleared, so the old
        // document stops calling it.
        if (document != null) {
            ((SyntaxDocument<ParagraphContext>) document).removePreTokenizerLister(this);
            document = null;
        }

        textComponent.removePropertyChangeListener("document", this);
        inspectionEngine.removeModelGenerationEngineListener(inspectionListener);
        defaultModelGenerationEngine.removeModelGenerationEngineListener(generationListener);
        // Removing the map entry lets a later install() for this component create a fresh handler.
        semanticAnalyzer.documentChangeHandlers.remove(textComponent);
    }

    /**
     * Schedules model generation for the edited object.
     * The modeling engine does it asynchronously.
     */
    private void scheduleGeneration() {
        final OmeaObjectId omeaObjectId = (OmeaObjectId) textComponent.getClientProperty("content");

        final Long typeId = (Long) textComponent.getClientProperty("typeID");

        // Generation needs a component with a "content" id, a highlighting level of SEMANTIC or
        // above and one of the three listed types. This requires a non-null sharing context, and a
        // "typeID" property whenever those first checks pass, because both are dereferenced here.
        if (omeaObjectId != null && (documentSharingContext.getHighlightingLevel(omeaObjectId).
                isHigherOrEqual(DocumentSharingContext.Level.SEMANTIC)) && (typeId.equals(Type.JPALIO_CLASSIC.getId())
                || typeId.equals(Type.JPALIO_STATIC.getId()) || typeId.equals(Type.GROOVY.getId()))) {
            // Any earlier request for this object is cancelled before a new one is scheduled.
            defaultModelGenerationEngine.cancelGeneration(omeaObjectId);
            defaultModelGenerationEngine.scheduleGeneration(omeaObjectId);
        }
    }

    /**
     * Synchronized on the handler, so an insert and a remove handled here never shift bounds at
     * the same moment. An edit made before any model exists only updates lastModifiedObject.
     */
    private synchronized void instantInsertToModel(final DocumentEvent e) {
        final OmeaObjectId omeaObjectId = (OmeaObjectId) textComponent.getClientProperty("content");
        semanticAnalyzer.setLastModifiedObject(omeaObjectId);

        if (defaultModelGenerationEngine.getInternalModel(omeaObjectId) == null) {
            return;
        }

        final List<? extends AbstractModelElement> parent = defaultModelGenerationEngine.
                getInternalModel(omeaObjectId).getChildren();
        // Element bounds and fragment offsets are shifted in place, so they keep matching the
        // edited text without waiting for regeneration.
        insertUpdateChildren(e, parent);

        final MutableAttributeSet attributes = new SimpleAttributeSet();
        final TypedFragmentSet typedFragmentSet = loadAttributes(omeaObjectId, attributes);
        typedFragmentSet.updateAfterInsert(e.getOffset(), e.getLength());
        saveAttributes(omeaObjectId, typedFragmentSet, attributes, null);
    }

    /**
     * Example for an element at 10–20 with 5 characters inserted: an insert at offset 10 (at or
     * before the start) moves both ends, giving 15–25. An insert at offset 15, or at the end
     * offset 20, extends only the end, giving 10–25. An insert at offset 21 leaves the element
     * unchanged and skips its children.
     */
    private static void insertUpdateChildren(final DocumentEvent e,
                                             final List<? extends AbstractModelElement> palioElements) {
        for (AbstractModelElement palioElement : palioElements) {

            final int offset = e.getOffset();
            if (offset <= palioElement.getElementStart()) {
                palioElement.setElementBounds(palioElement.getElementStart() + e.getLength(),
                        palioElement.getElementEnd() + e.getLength());
                insertUpdateChildren(e, palioElement.getChildren());
            } else if (offset <= palioElement.getElementEnd()) {
                palioElement.setElementBounds(palioElement.getElementStart(),
                        palioElement.getElementEnd() + e.getLength());
                insertUpdateChildren(e, palioElement.getChildren());
            }
        }
    }

    private synchronized void instantRemoveFromModel(final DocumentEvent e) {
        final OmeaObjectId omeaObjectId = (OmeaObjectId) textComponent.getClientProperty("content");
        semanticAnalyzer.setLastModifiedObject(omeaObjectId);

        if (defaultModelGenerationEngine.getInternalModel(omeaObjectId) == null) {
            return;
        }

        final List<? extends AbstractModelElement> parent = defaultModelGenerationEngine.
                getInternalModel(omeaObjectId).getChildren();
        removeUpdateChildren(e, parent);

        final MutableAttributeSet attributes = new SimpleAttributeSet();
        final TypedFragmentSet typedFragmentSet = loadAttributes(omeaObjectId, attributes);
        typedFragmentSet.updateAfterRemove(e.getOffset(), e.getLength());
        saveAttributes(omeaObjectId, typedFragmentSet, attributes, null);
    }

    /**
     * Adjusts each element for the removed range from offset to offset+length. An element whose
     * end is at or before the offset is left unchanged, and its children are skipped. In every
     * other case the element's children are adjusted in the same way.
     */
    private static void removeUpdateChildren(final DocumentEvent e,
                                             final List<? extends AbstractModelElement> palioElements) {
        for (AbstractModelElement palioElement : palioElements) {
            int offset = e.getOffset();
            int length = e.getLength();
            // This is the case where the removal ends before the element: for an element at 10–20,
            // removing 3 at 5 gives 7–17.
            if (offset + length < palioElement.getElementStart()) {
                palioElement.setElementBounds(palioElement.getElementStart() - length,
                        palioElement.getElementEnd() - length);
                removeUpdateChildren(e, palioElement.getChildren());
            } else if ((offset < palioElement.getElementStart()) &&
                    (offset + length < palioElement.getElementEnd())) {
                // start - (start - offset) equals offset, because the removal began before the
                // element and ends inside it: for 10–20, removing 5 at 8 gives 8–15. A removal
                // ending exactly at the start lands here and gives the same result as the shift
                // above.
                palioElement.setElementBounds(palioElement.getElementStart() - (palioElement.getElementStart() - offset),
                        palioElement.getElementEnd() - length);
                removeUpdateChildren(e, palioElement.getChildren());
            } else if ((offset < palioElement.getElementStart()) && (offset + length >= palioElement.getElementEnd())) {
                // The removal covers the whole element, so it is collapsed to an empty range at
                // the removal offset.
                palioElement.setElementBounds(offset, offset);
                removeUpdateChildren(e, palioElement.getChildren());
            } else if ((offset < palioElement.getElementEnd()) &&
                    (offset + length < palioElement.getElementEnd())) {
                // This is the case where the removal lies inside the element: for 10–20, removing
                // 3 at 12 gives 10–17.
                palioElement.setElementBounds(palioElement.getElementStart(), palioElement.getElementEnd() - length);
                removeUpdateChildren(e, palioElement.getChildren());
            } else if ((offset < palioElement.getElementEnd())) {
                // This is the case where the removal starts inside the element and runs to or past
                // its end: for 10–20, removing 10 at 15 gives 10–15.
                palioElement.setElementBounds(palioElement.getElementStart(), offset);
                removeUpdateChildren(e, palioElement.getChildren());
            }
        }
    }

    /**
     * Moves the pre-tokenizer listener from the previous document to the component's current one
     * and schedules generation. The casts require every document set on the component to be a
     * SyntaxDocument.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        if (document != null) {
            ((SyntaxDocument<ParagraphContext>) document).removePreTokenizerLister(this);
        }

        document = textComponent.getDocument();

        ((SyntaxDocument<ParagraphContext>) document).addPreTokenizerLister(this);
        scheduleGeneration();
    }

    /**
     * The immediate offset update comes first, and the asynchronous regeneration is requested
     * after it.
     */
    public void insertUpdate(final DocumentEvent event) {
        instantInsertToModel(event);
        scheduleGeneration();
    }

    public void removeUpdate(final DocumentEvent event) {
        instantRemoveFromModel(event);
        scheduleGeneration();
    }

    /**
     * At SEMANTIC or above this only schedules generation for the component's "content" object,
     * whatever editedDocumentId is. Below that level, the fragment set stored for editedDocumentId
     * is replaced with an empty one and its other root attributes are kept.
     */
    public void setHighlightingLevel(final OmeaObjectId editedDocumentId,
                                     final DocumentSharingContext.Level highlightingLevel) {
        if (highlightingLevel.isHigherOrEqual(DocumentSharingContext.Level.SEMANTIC)) {
            scheduleGeneration();
        } else {
            final MutableAttributeSet attributes = new SimpleAttributeSet();
            final TypedFragmentSet typedFragmentSet = loadAttributesWithNewInspections(editedDocumentId, attributes);
            saveAttributes(editedDocumentId, typedFragmentSet, attributes, null);
        }
    }
}
