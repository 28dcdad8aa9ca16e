/*
 * Shows the problems of the edited object's semantic model as a list and keeps the list current.
 * getSyntaxMessages rebuilds the list from the default model generation engine. It runs when
 * highlighting changes, when the engine completes a model and when the pane is shown. Parse errors
 * are listed with an offset of -1 and cannot be jumped to. Each inspection entry carries its
 * element's start offset, which the double-click handler uses to place the caret in the editor's
 * text component.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.semantic.DefaultLanguageProxy;
import solvitix.editor.features.semantic.HighlightingChangeListener;
import solvitix.editor.features.semantic.SemanticAnalyzer;

import pl.com.obtalor.jpalio.grammar.PalioRecognitionExceptionResolver;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.AbstractModelGenerationEngine;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.ModelException;
import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngineListener;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.groovy.inspection.GroovyMultipleErrorsInspection;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultEntry;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Lists the parse errors and inspection results of the semantic model of the object in the
 * content editor; a double click on an inspection result moves the caret to its element.
 */
public class SemanticProblemsPane extends JPanel {

    private final ObjectContentEditor contentEditor;
    private final SemanticAnalyzer semanticAnalyzer;
    private final DefaultListModel<Problem> problems = new DefaultListModel<Problem>();

    /**
     * List entry pairing a message with a caret offset; toString gives the text JList renders, and
     * a negative offset means there is no position to jump to.
     */
    private static final class Problem {
        final String message;
        final int offset;

        Problem(String message, int offset) {
            this.message = message;
            this.offset = offset;
        }

        public String toString() {
            return message;
        }
    }

    public SemanticProblemsPane(ObjectContentEditor contentEditor, SemanticAnalyzer semanticAnalyzer) {
        super(new BorderLayout());
        this.contentEditor = contentEditor;
        this.semanticAnalyzer = semanticAnalyzer;
        final JList<Problem> list = new JList<Problem>(problems);
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                Problem problem = list.getSelectedValue();
                // Only a double click on a selected entry with an offset of 0 or more acts; parse
                // errors, stored with -1, are ignored.
                if (e.getClickCount() == 2 && problem != null && problem.offset >= 0) {
                    JTextComponent text = SemanticProblemsPane.this.contentEditor.getEditor().getTextComponent();
                    // The offset is clamped to the document length because the text may have
                    // shrunk since the model was built; an offset of 120 in a 100-character
                    // document puts the caret at 100.
                    text.setCaretPosition(Math.min(problem.offset, text.getDocument().getLength()));
                    // Focus moves to the editor so the caret is visible and typing continues
                    // there.
                    text.requestFocusInWindow();
                }
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
        semanticAnalyzer.addModelGenerationEngineListener(new HighlightingChangeListener() {
            public void highlightingChanged() {
                getSyntaxMessages();
            }
        });
        // A new model of the edited object is listed at once, also while the tab is showing.
        semanticAnalyzer.getDefaultModelGenerationEngine().addModelGenerationEngineListener(
                new ModelGenerationEngineListener<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>>() {
            public void generationCompleted(AbstractModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> engine, OmeaObjectId object) {
                getSyntaxMessages();
            }

            public void generationCancelled(AbstractModelGenerationEngine<OmeaObjectId, InternalModel<OmeaObjectId>, PublicModel<OmeaObjectId>> engine, OmeaObjectId object) {
            }
        });
        // Refreshes the list each time the pane becomes visible.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                getSyntaxMessages();
            }
        });
    }

    /** Refills the list from the current model of the edited object. */
    public void getSyntaxMessages() {
        // Cleared first, so the early return below leaves an empty list rather than stale
        // problems.
        problems.clear();
        OmeaObjectId id = (OmeaObjectId) contentEditor.getEditor().getEditedItem();
        // A missing edited object or a missing default engine both yield no model; the null check
        // on the first engine lookup keeps getInternalModel from being called on null.
        InternalModel<OmeaObjectId> model = id == null || semanticAnalyzer.getDefaultModelGenerationEngine() == null
                ? null : semanticAnalyzer.getDefaultModelGenerationEngine().getInternalModel(id);
        if (model == null) {
            return;
        }
        // Each ModelException holds either a Palio recognition exception, turned into text by the
        // resolver, or a Groovy exception whose message may be null, which String.valueOf shows as
        // "null".
        for (ModelException error : model.getErrorList()) {
            problems.addElement(new Problem(error.getPalioException() != null
                    ? PalioRecognitionExceptionResolver.getExceptionMessage(error.getPalioException())
                    : String.valueOf(error.getGroovyException().getMessage()), -1));
        }
        // Inspection results are keyed by the inspection that produced them, and each result holds
        // one entry per flagged model element.
        for (Map.Entry<?, InspectionResult> result : model.getInspectionResultsEntrySet()) {
            // This inspection repeats the parse errors listed above.
            if (result.getKey() instanceof GroovyMultipleErrorsInspection) {
                continue;
            }
            // The element's start offset is stored with the message, so a double click moves the
            // caret to where that element begins.
            for (Map.Entry<AbstractModelElement, InspectionResultEntry> entry : result.getValue().getInspections()) {
                problems.addElement(new Problem(entry.getValue().getMessage(DefaultLanguageProxy.getInstance()),
                        entry.getKey().getElementStart()));
            }
        }
    }
}
