/*
 * Edits the editor's text appearance preferences: four font and colour controls are registered
 * under node keys through addControl, and a SyntaxHighlightingCustomizer edits the styles of a
 * StyleContext, all shown on a common preview. Style changes flow from the customizer to the
 * node's "syntax" child through a change listener on each style. startEditing goes the other way,
 * importing that child into the styles. The importing flag, and the syntaxNode that is set only
 * between startEditing and stopEditing, decide when such writes happen.
 */
package solvitix.customize;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.StyleContext;

import solvitix.editor.TokenizerFactory;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.util.Language;

import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.gui.AbstractControl;
import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.prefs.Preferences;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

/**
 * AbstractPreferencesNodeEditor variation dedicated to 'text-appeareance' node: the editor's font
 * and colours, and the syntax styles kept in its "syntax" child node, shown on a preview.
 */
public class TextPreferencesEditor extends AbstractPreferencesNodeEditor {

    private final JPanel pane = GUIUtils.createVerticalPanel();
    /**
     * The styles edited in the customizer; the exporter listener writes them to the syntax node.
     */
    private final StyleContext styleContext = SyntaxHighlightingFeature.createStyleContext();
    /**
     * The preview text is split into tokens by the tokenizer from getHtmlPalioTokenizer, which
     * decides which styles colour it.
     */
    private final SyntaxHighlightingCustomizer customizer =
            new SyntaxHighlightingCustomizer(styleContext, TokenizerFactory.getHtmlPalioTokenizer());
    /**
     * Null outside an editing session, and then the exporter writes nothing.
     */
    private Preferences syntaxNode;
    /**
     * True while the syntax node is being read into the styles, so the change events that the
     * import causes are not written straight back.
     */
    private boolean importing;

    public TextPreferencesEditor() {
        pane.add(createFontAndColorsChooser());
        customizer.setStyleNames(styleNames());
        customizer.setPreviewText(Language.getText("prefs.gui.editor.text-appeareance.preview"));
        customizer.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),
                Language.getText("prefs.gui.editor.text-appeareance.syntax")));
        pane.add(customizer);

        // A style changed in the customizer is written to the syntax node at once.
        ChangeListener exporter = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (syntaxNode != null && !importing)
                    SyntaxHighlightingFeature.exportPreferences(syntaxNode, styleContext);
            }
        };
        // Listeners go only on the styles named by styleNames at construction; the same names are
        // given to the customizer.
        for (String name : styleNames())
            styleContext.getStyle(name).addChangeListener(exporter);
    }

    /**
     * The syntax styles, "Default" first.
     */
    private String[] styleNames() {
        List<String> names = new ArrayList<String>();
        for (Enumeration<?> e = styleContext.getStyleNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            // Both the Swing default style name and "Default" are skipped here, and "Default" is
            // put back at the front, so it appears once even if the context lacks it, e.g.
            // {default, Default, keyword, comment} gives [Default, comment, keyword].
            if (!name.equals(StyleContext.DEFAULT_STYLE) && !name.equals("Default"))
                names.add(name);
        }
        Collections.sort(names);
        names.add(0, "Default");
        return names.toArray(new String[names.size()]);
    }

    private Component createFontAndColorsChooser() {
        final JComboBox fontFamily = new JComboBox(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        // Offers common sizes; setValidRange limits accepted sizes to 4-72.
        final NumericComboBox fontSize = new NumericComboBox(
                DataModels.createComboBoxModel(new Integer[] { 8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 24 }));
        fontSize.setValidRange(4, 72);
        final ColorField foreground = new ColorField();
        final ColorField background = new ColorField();

        final AbstractControl familyControl = AbstractControlAdapters.asAbstractControl(fontFamily);
        final AbstractControl sizeControl = AbstractControlAdapters.asAbstractControl(fontSize);
        final AbstractControl foregroundControl = AbstractControlAdapters.asAbstractControl(foreground);
        final AbstractControl backgroundControl = AbstractControlAdapters.asAbstractControl(background);
        // Registered with the base editor under these preference keys.
        addControl("font-family", familyControl);
        addControl("font-size", sizeControl);
        addControl("foreground", foregroundControl);
        addControl("background", backgroundControl);

        // Copies each control's current value to the preview; a control with no value leaves that
        // preview setting as it was, and a change in any one control refreshes all four.
        ChangeListener previewUpdater = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (familyControl.getValue() != null)
                    customizer.setPreviewFontFamily((String) familyControl.getValue());
                if (sizeControl.getValue() != null)
                    customizer.setPreviewFontSize(((Number) sizeControl.getValue()).intValue());
                if (foregroundControl.getValue() != null)
                    customizer.setPreviewForeground((Color) foregroundControl.getValue());
                if (backgroundControl.getValue() != null)
                    customizer.setPreviewBackground((Color) backgroundControl.getValue());
            }
        };
        for (AbstractControl control : new AbstractControl[] { familyControl, sizeControl, foregroundControl, backgroundControl })
            control.addChangeListener(previewUpdater);

        // LimitHeightPanel keeps this row at its preferred height inside the vertical pane.
        JPanel fontPane = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        fontPane.add(new JLabel(Language.getText("prefs.gui.editor.text-appeareance.font-family")));
        fontPane.add(fontFamily);
        fontPane.add(new JLabel(Language.getText("prefs.gui.editor.text-appeareance.font-size")));
        fontPane.add(fontSize);
        fontPane.add(new JLabel(Language.getText("prefs.gui.editor.text-appeareance.foreground")));
        fontPane.add(foreground);
        fontPane.add(new JLabel(Language.getText("prefs.gui.editor.text-appeareance.background")));
        fontPane.add(background);
        fontPane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),
                Language.getText("prefs.gui.editor.text-appeareance.font")));
        return fontPane;
    }

    @Override
    public void startEditing(Preferences node) {
        super.startEditing(node);
        syntaxNode = node.node("syntax");
        // importing is raised around the import and cleared in finally, so a failed import does
        // not leave later style edits unexported.
        importing = true;
        try {
            SyntaxHighlightingFeature.importPreferences(syntaxNode, styleContext);
        } finally {
            importing = false;
        }
    }

    @Override
    public void stopEditing() {
        // Cleared before the base stop, so from then on no style event is exported to a node that
        // is no longer edited.
        syntaxNode = null;
        super.stopEditing();
    }

    @Override
    public Component getPane() {
        // The same pane for every call, built once in the constructor.
        return pane;
    }
}
