/*
 * Provides a read-only SQL preview panel. A syntax-highlighting document is styled from the editor
 * syntax preferences, and a toolbar offers find and go-to-line. The style context is created with
 * the panel's Disposables collection, which dispose clears through disposeAll, so the owner should
 * call dispose when the panel is no longer used.
 */
package solvitix.parts;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.text.StyleContext;

import solvitix.editor.TokenizerFactory;
import solvitix.editor.features.SearchFeature;
import solvitix.editor.features.SyntaxHighlightingFeature;

import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.SyntaxEditorKit;
import torn.prefs.Preferences;
import torn.util.Disposable;
import torn.util.Disposables;

/**
 * Podgl± źródła SQL
 */
public class SourcePreviewPane
        extends JPanel
        implements Disposable
{
    /**
     * Garaûowniczek
     */
    private final Disposables disposables = new Disposables();

    /**
     * Pole tekstowe
     */
    private final JEditorPane textPane = new JEditorPane();

    /**
     * Karkas
     */
    public SourcePreviewPane() {
        super(new BorderLayout());

        // The preview cannot be edited, although the search actions still work on it.
        textPane.setEditable(false);
        textPane.setBorder(SharedBorders.empty2Pixels);

        // Passes this panel's Disposables so that what the style context registers is released
        // later by dispose.
        StyleContext styleContext = SyntaxHighlightingFeature.createStyleContext(Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax"), null, disposables);
        // setEditorKit installs a fresh default document from the kit, so the syntax document has
        // to be set after it.
        textPane.setEditorKit(new SyntaxEditorKit());
        textPane.setDocument(new SyntaxDocument(
            styleContext,
            TokenizerFactory.getSqlTokenizer()
        ));

        // The search feature is bound to this text pane, and its find and go-to-line actions are
        // placed on the toolbar.
        SearchFeature searchFeature = new SearchFeature(textPane);
        JToolBar toolBar = Swing.toolBar(false, new Object[]{
                searchFeature.findTextAction,
                searchFeature.goToLineAction,
                "-"
        });
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(textPane), BorderLayout.CENTER);
    }

    /**
     * Zmienia zawartoąª pola tekstowego
     */
    public void setText(String text) {
        textPane.setText(text);
        // Moves the caret to the start so each new text is shown from its first line.
        textPane.setCaretPosition(0);
    }

    /**
     * SprzπtaczeczkÍ
     */
    public void dispose() {
        disposables.disposeAll();
    }
}
