/*
 * Owns one model generation engine and one inspection engine, which are created on the first
 * install() call and reused for every text component registered after it. Each component gets one
 * SemanticAnalyzerDocumentChangeHandler, which feeds that component's edits into the two shared
 * engines. The class also hands out tokenizer wrappers with or without inspection and records the
 * object most recently edited in any component. When a component's highlighting level is lowered
 * below SEMANTIC, it tells its highlighting listeners.
 */
package solvitix.editor.features.semantic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.swing.text.JTextComponent;

import solvitix.editor.DocumentSharingContext;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.ClientApplicationSource;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.engine.DefaultModelGenerationEngine;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.groovy.inspection.GroovyClassInvocationInspection;
import pl.com.obtalor.jpalio.model.groovy.inspection.GroovyDeprecatedMethodInspection;
import pl.com.obtalor.jpalio.model.groovy.inspection.GroovyMethodInvocationInspection;
import pl.com.obtalor.jpalio.model.groovy.inspection.GroovyMultipleErrorsInspection;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionEngine;
import pl.com.obtalor.jpalio.model.inspection.InspectionEngine;
import pl.com.obtalor.jpalio.model.palio.inspection.ClassCastInspection;
import pl.com.obtalor.jpalio.model.palio.inspection.MethodInvokedOnLocalVariableInspection;
import pl.com.obtalor.jpalio.model.palio.inspection.ObjectInvocationInspection;
import pl.com.obtalor.jpalio.model.palio.inspection.PalioDeprecatedMethodInspection;
import pl.com.obtalor.jpalio.model.palio.inspection.ParameterMeaningInspection;
import pl.com.obtalor.jpalio.model.palio.inspection.SimilarGlobalVariableNameInspection;
import pl.com.obtalor.jpalio.model.palio.inspection.UglySqlQueryStyleInspection;

import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.Disposables;

/**
 * Inspect change on document, register tree for all modified files;
 */
public class SemanticAnalyzer {

    /**
     * One change handler per text component; install() adds a handler only when none is registered
     * for that component yet, and the handler's dispose() removes it.
     */
    final Map<JTextComponent, SemanticAnalyzerDocumentChangeHandler> documentChangeHandlers
            = new HashMap<JTextComponent, SemanticAnalyzerDocumentChangeHandler>(50);

    /**
     * Assigned in install() right before the inspection engine, and each of the two engines gets
     * its own single-thread scheduled executor.
     */
    private DefaultModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>
            defaultModelGenerationEngine;

    private DefaultInspectionEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>
            defaultInspectionEngine;

    /**
     * Written by each change handler on every insert or remove, even when that object has no
     * internal model yet, so it can name an object the engines know nothing about.
     */
    private OmeaObjectId lastModifiedObject = null;

    public OmeaObjectId getLastModifiedObject() {
        return lastModifiedObject;
    }

    public void setLastModifiedObject(final OmeaObjectId lastModifiedObject) {
        this.lastModifiedObject = lastModifiedObject;
    }

    /**
     * The engines are built only while defaultInspectionEngine is null, so only the session and
     * edit context of the first call reach them; later calls contribute just their component,
     * disposables and sharing context to a new handler.
     */
    public void install(final Session session, final JTextComponent textComponent,
                        final Disposables disposables, final ObjectEditContext editContext,
                        final DocumentSharingContext documentSharingContext) {
        // The two engines are assigned together, so a null inspection engine means neither exists
        // yet.
        if (defaultInspectionEngine == null) {
            // One application source is given to both engines and to every inspection that takes
            // one, so they all resolve objects through the same edit context and session.
            final ApplicationSource applicationSource = new ClientApplicationSource(editContext, session, this);
            defaultModelGenerationEngine = new DefaultModelGenerationEngine(applicationSource,
                    Executors.newSingleThreadScheduledExecutor());

            defaultInspectionEngine = new DefaultInspectionEngine(applicationSource,
                    Executors.newSingleThreadScheduledExecutor());

            // Runs once per analyzer, after the inspection engine exists, because the install
            // methods below call into it.
            installInspections(applicationSource);
        }
        // A component that already has a handler is left alone, so calling install() again does
        // not add a second set of listeners.
        if (!documentChangeHandlers.containsKey(textComponent)) {

            // The handler's constructor registers itself with both engines and the component and
            // adds itself to disposables; its dispose() removes this map entry again.
            final SemanticAnalyzerDocumentChangeHandler documentChangeHandler =
                    new SemanticAnalyzerDocumentChangeHandler(this, textComponent, disposables,
                            documentSharingContext,
                            defaultModelGenerationEngine, defaultInspectionEngine);

            documentChangeHandlers.put(textComponent, documentChangeHandler);
        }
    }

    /**
     * Groovy inspections are installed before the Palio ones, each group in the order of the calls
     * below.
     */
    private void installInspections(final ApplicationSource applicationSource) {
        installGroovyInspections(applicationSource);
        installPalioInspections(applicationSource);
    }

    private void installGroovyInspections(final ApplicationSource applicationSource) {
        defaultInspectionEngine.installGroovyLocalInspection(new GroovyDeprecatedMethodInspection());
        defaultInspectionEngine.installGroovyLocalInspection(new GroovyClassInvocationInspection(applicationSource));
        defaultInspectionEngine.installGroovyLocalInspection(new GroovyMethodInvocationInspection(applicationSource));
        defaultInspectionEngine.installGroovyLocalInspection(new GroovyMultipleErrorsInspection());
    }

    private void installPalioInspections(final ApplicationSource applicationSource) {
        defaultInspectionEngine.installPalioLocalInspection(new ObjectInvocationInspection(applicationSource));
        defaultInspectionEngine.installPalioLocalInspection(new ParameterMeaningInspection(applicationSource));
        defaultInspectionEngine.installPalioLocalInspection(new ClassCastInspection());
        defaultInspectionEngine.installPalioLocalInspection(new PalioDeprecatedMethodInspection());
        defaultInspectionEngine.installPalioLocalInspection(new UglySqlQueryStyleInspection());
        defaultInspectionEngine.installPalioLocalInspection(new SimilarGlobalVariableNameInspection());
        defaultInspectionEngine.installPalioLocalInspection(new MethodInvokedOnLocalVariableInspection());
    }

    /**
     * Returns null until install() has run at least once.
     */
    public DefaultModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>
    getDefaultModelGenerationEngine() {
        if (defaultModelGenerationEngine != null) {
            return defaultModelGenerationEngine;
        } else {
            return null;
        }
    }

    /**
     * Exposes the same engine as its InspectionEngine interface; null until install() has run.
     */
    public InspectionEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>
    getDefaultInspectionEngine() {
        if (defaultInspectionEngine != null) {
            return defaultInspectionEngine;
        } else {
            return null;
        }
    }

    /**
     * Both factory methods wrap the given tokenizer in a new SemanticAnalyzerTokenizer and differ
     * only in the boolean flag passed to it.
     */
    public static Tokenizer<ParagraphContext> getTokenizerWithInspection(final Tokenizer<ParagraphContext> tokenizer) {
        return new SemanticAnalyzerTokenizer(tokenizer, true);
    }

    public static Tokenizer<ParagraphContext> getTokenizerWithoutInspection(final Tokenizer<ParagraphContext> tokenizer) {
        return new SemanticAnalyzerTokenizer(tokenizer, false);
    }

    /**
     * Sets highlighting level for document
     *
     * @param textComponent       text component
     * @param editedDocumentId    id of edited document
     * @param highlightingLevel   highlighting level
     */
    public void setHighlightingLevel(final JTextComponent textComponent, OmeaObjectId editedDocumentId,
                                     DocumentSharingContext.Level highlightingLevel) {
        // A component never passed to install() has no handler, so for it only the listener
        // notification below can happen.
        if (documentChangeHandlers.containsKey(textComponent)) {
            documentChangeHandlers.get(textComponent).setHighlightingLevel(editedDocumentId, highlightingLevel);
        }
        // Raising the level to SEMANTIC or above fires nothing here; in that case the handler only
        // schedules a new generation.
        if (!highlightingLevel.isHigherOrEqual(DocumentSharingContext.Level.SEMANTIC)) {
            fireHighlightingChanged();
        }
    }

    /**
     * Highlighting change listeners
     */
    private final List<HighlightingChangeListener> listeners = new ArrayList<HighlightingChangeListener>(10);

    /**
     * Registers a listener that fireHighlightingChanged() calls; the list keeps duplicates, so a
     * listener added twice is notified twice and each remove takes out one occurrence.
     */
    public void addModelGenerationEngineListener(HighlightingChangeListener listener) {
        listeners.add(listener);
    }

    public void removeModelGenerationEngineListener(HighlightingChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notifies listeners in the order they were added, on the calling thread.
     */
    protected void fireHighlightingChanged() {
        for (HighlightingChangeListener listener : listeners) {
            listener.highlightingChanged();
        }
    }
}
