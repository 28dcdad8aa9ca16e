/*
 * Shares one model generation engine and one inspection engine among editor components and keeps
 * one document change handler per component, which the component's edits feed into. The engines
 * are created on the first install, and a component's handler removes its own map entry when
 * disposed. Highlighting level changes are passed to the component's handler, and listeners are
 * told when the level falls below semantic. Tokenizers are wrapped with inspection on or off, and
 * handlers record the last modified object id on each edit.
 */
package solvitix.editor.features.semantic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.JTextComponent;

import solvitix.editor.DocumentSharingContext;
import solvitix.model.palio.generator.PalioModelGenerationEngine;
import solvitix.model.palio.inspection.PalioInspectionEngine;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.Disposables;

public class SemanticAnalyzer {

    // A handler's dispose() removes its component's entry.
    final Map<JTextComponent, SemanticAnalyzerDocumentChangeHandler> documentChangeHandlers =
            new HashMap<JTextComponent, SemanticAnalyzerDocumentChangeHandler>();

	private PalioModelGenerationEngine palioModelGenerationEngine;

    private PalioInspectionEngine palioInspectionEngine;

    /**
     * Null until a handler records an edit; it holds the component's content id even when no model
     * has been generated for it.
     */
    private OmeaObjectId lastModifiedObject = null;

	public OmeaObjectId getLastModifiedObject() {
		return lastModifiedObject;
	}

	public void setLastModifiedObject(OmeaObjectId lastModifiedObject) {
		this.lastModifiedObject = lastModifiedObject;
	}

	/**
	 * Only the first call's session and edit context go into the engines; later calls reuse them.
	 * A second install for the same component does nothing until that component's handler is
	 * disposed.
	 */
	public void install(
            Session session,
            JTextComponent textComponent,
            Disposables disposables,
            ObjectEditContext editContext, DocumentSharingContext documentSharingContext) {
        // Both engines are assigned together here, so checking one tells whether both exist.
        if (palioInspectionEngine == null) {
            palioModelGenerationEngine = new PalioModelGenerationEngine(session, editContext);

            palioInspectionEngine = new PalioInspectionEngine(this, session);
        }

        if (!documentChangeHandlers.containsKey(textComponent)) {
            SemanticAnalyzerDocumentChangeHandler documentChangeHandler = new SemanticAnalyzerDocumentChangeHandler(
                    this,
                    textComponent,
                    disposables,
                    documentSharingContext,
                    palioModelGenerationEngine,
                    palioInspectionEngine);

            // The handler has already attached its listeners in its constructor, and may have
            // scheduled generation, before it is put here.
            documentChangeHandlers.put(textComponent, documentChangeHandler);
        }
    }

    public PalioModelGenerationEngine getPalioModelGenerationEngine(){
        if (palioModelGenerationEngine != null)
            return palioModelGenerationEngine;
        else
            return null;
    }

    public PalioInspectionEngine getPalioInspectionEngine(){
        if (palioInspectionEngine != null)
            return palioInspectionEngine;
        else
            return null;
    }

    public Tokenizer<ParagraphContext> getTokenizer(Tokenizer<ParagraphContext> tokenizer) {
        return new SemanticAnalyzerTokenizer(tokenizer, true);
    }
    public Tokenizer<ParagraphContext> getTokenizerWithoutInspection(Tokenizer<ParagraphContext> tokenizer) {
        return new SemanticAnalyzerTokenizer(tokenizer, false);
    }


    /**
     * Listeners fire for a level below semantic even when no handler exists for the component.
     */
    public void setHighlightingLevel(JTextComponent textComponent, OmeaObjectId id, DocumentSharingContext.Level value) {
		if (documentChangeHandlers.containsKey(textComponent)){
            documentChangeHandlers.get(textComponent).setHighlightingLevel(id, value);
        }
		if (!value.isHigherOrEqual(DocumentSharingContext.Level.SEMANTIC)) {
			fireHihglightingChanged();
		}
	}

	// --- Event listeners support ---------------------------------------------------------------------------------

	private final List<HighlightingChangeListener> listeners = new ArrayList<HighlightingChangeListener>();

	public void addModelGenerationEngineListener(HighlightingChangeListener listener) {
		listeners.add(listener);
	}

	public void removeModelGenerationEngineListener(HighlightingChangeListener listener) {
		// Removes only the first occurrence; a listener added twice stays registered once.
		listeners.remove(listener);
	}

	/**
	 * The loop walks the live list, so a listener must not add or remove listeners from inside
	 * highlightingChanged.
	 */
	protected void fireHihglightingChanged() {
		for(HighlightingChangeListener listener : listeners) {
			listener.highlightingChanged();
		}
	}

}
