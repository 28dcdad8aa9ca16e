/*
 * Installs the editor's optional features on a text component, each gated by an optional map from
 * feature class to Boolean, and reads settings from fixed global preference nodes. It then
 * installs search, undo/redo, copy-paste, match highlighting, missing-method highlighting and the
 * semantic analyzer whatever the map says. Finally it registers the resulting actions under fixed
 * names in the action map. Some features are exposed as client properties that menus read.
 */
package solvitix.editor.features;

import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import solvitix.editor.DocumentSharingContext;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.editor.gutter.Gutter;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * Klasa obs³uguj¹ca wszsytkie funkcje dodatkowe dla textAreaEditora
 */
public class Features {
    /**
     * Preference nodes are static, so every editor shares and observes the same settings.
     */
    private static final Preferences textPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
    private static final Preferences miscPreferences = Preferences.getGlobalInstance().node("/gui/editor/misc");
    private static final Preferences featuresPreferences = Preferences.getGlobalInstance().node("/gui/editor/features");
    private static final Preferences searchPreferences = Preferences.getGlobalInstance().node("/gui/editor/search");
    private static final Preferences behaviorPreferences = Preferences.getGlobalInstance().node("/gui/editor/behavior");
    private static final Preferences refactorPreferences = Preferences.getGlobalInstance().node("/gui/editor/refactor");
    
    /**
     * A feature is skipped only when the map holds FALSE for its class; a null map or a missing
     * entry enables it. Example: {LineWrapFeature: false} skips line wrap and keeps everything
     * else.
     */
    private static boolean shouldEnable(Map<Class, Boolean> forcedFeatures, Class featureClass) {
        if (forcedFeatures == null) {
            return true;
        }
        Boolean forced = forcedFeatures.get(featureClass);
        return forced == null || forced;
    }

    /**
     * Unlike shouldEnable, an absent entry gives false; only TRUE or a null map forces the
     * feature.
     */
    private static boolean shouldForce(Map<Class, Boolean> forcedFeatures, Class featureClass) {
        if (forcedFeatures == null) {
            return true;
        }
        Boolean forced = forcedFeatures.get(featureClass);
        return forced != null && forced;
    }

    /**
     * Publishes the feature as a menu client property only when there is no map or its runtime
     * class has no entry, so any explicit TRUE or FALSE hides the menu.
     */
    private static void addChangeMenu(Map<Class, Boolean> forcedFeatures, JTextComponent textComponent, String property, Object feature) {
        if (forcedFeatures == null || forcedFeatures.get(feature.getClass()) == null) {
            textComponent.putClientProperty(property, feature);
        }
    }

    public static void installAllFeatures(
            final Session context,
            JTextComponent textComponent,
            final StyleContext styleContext,
            Gutter gutter,
            DescriptionResolver describer,
            Disposables disposables,
            ObjectEditContext editContext,
            DocumentSharingContext documentSharingContext,
            SemanticAnalyzer semanticAnalyzer,
            Map<Class, Boolean> forcedFeatures) {
        // JEditorPane.setEditorKit replaces the document, so this runs before features that attach
        // to the document.
        if (textComponent instanceof JEditorPane) {
            ((JEditorPane) textComponent).setEditorKit(SyntaxHighlightingFeature.createEditorKit());
        }
        if (shouldEnable(forcedFeatures, IndentationFeature.class)) {
            IndentationFeature.install(textComponent, miscPreferences, disposables);
        }
        if (shouldEnable(forcedFeatures, ClosingTokenFeature.class)) {
            ClosingTokenFeature.install(textComponent, miscPreferences, disposables);
        }
        // One map key controls both parameter completion and code completion.
        if (shouldEnable(forcedFeatures, CodeCompletionFeature.class)) {
            ParameterCompletionFeature.installParameterCompletion(textComponent, context, behaviorPreferences, semanticAnalyzer);
            CodeCompletionFeature.installCodeCompletion(textComponent, context, behaviorPreferences, semanticAnalyzer);
        }
        if (shouldEnable(forcedFeatures, AutoTextFeature.class)) {
            AutoTextFeature.install(textComponent, featuresPreferences, disposables);
        }

        if (shouldEnable(forcedFeatures, TabulatorFeature.class)) {
            TabulatorFeature.install(textComponent, styleContext.getStyle("Default"), miscPreferences, disposables);
        }
        if (shouldEnable(forcedFeatures, MultipleContentSupportFeature.class)) {
            MultipleContentSupportFeature.install(textComponent);
        }

        if (shouldEnable(forcedFeatures, HighlightLineAtCursorFeature.class)) {
            HighlightLineAtCursorFeature.install(textComponent, miscPreferences, disposables);
        }
        if (shouldEnable(forcedFeatures, CloneOrDeleteLineAtCursorFeature.class)) {
            CloneOrDeleteLineAtCursorFeature.install(textComponent, miscPreferences, disposables);
        }
        if (shouldEnable(forcedFeatures, LineAtCursorMoveFeature.class)) {
            LineAtCursorMoveFeature.install(textComponent, miscPreferences, disposables);
        }
        // Both the selection and the color preference handlers share the EditorPropertiesHandler
        // key.
        if (shouldEnable(forcedFeatures, EditorPropertiesHandler.class)) {
            EditorPropertiesHandler.installSelectionPreferencesHandler(textComponent, miscPreferences, disposables);
            EditorPropertiesHandler.installColorPreferencesHandler(textComponent, textPreferences, disposables);
        }

        if (shouldEnable(forcedFeatures, LineNumberingFeature.class)) {
            // The force flag is true for a null map or an explicit TRUE entry, and it decides how
            // the feature applies its preference.
            addChangeMenu(forcedFeatures, textComponent, "line-numbering-menu", new LineNumberingFeature(textComponent, gutter, miscPreferences, disposables, shouldForce(forcedFeatures, LineNumberingFeature.class)));
        }

        if (shouldEnable(forcedFeatures, TextBlockCollapsingFeature.class)) {
            TextBlockCollapsingFeature.install(textComponent, featuresPreferences, gutter, disposables);
        }
        if (shouldEnable(forcedFeatures, MarkerFeature.class)) {
            MarkerFeature.install(textComponent, featuresPreferences, gutter, disposables);
        }

        if (shouldEnable(forcedFeatures, LineWrapFeature.class)) {
            addChangeMenu(forcedFeatures, textComponent, "line-wrap-menu", new LineWrapFeature(textComponent, miscPreferences, false, disposables));
        }

        if (shouldEnable(forcedFeatures, QuickFontSizeAdjustFeature.class)) {
            addChangeMenu(forcedFeatures, textComponent, "quick-font-size-adjust-menu", new QuickFontSizeAdjustFeature(styleContext.getStyle("Default"), textPreferences, disposables));
        }
        
        if (shouldEnable(forcedFeatures, ReplaceTabsWithSpacesFeature.class)) {
            ReplaceTabsWithSpacesFeature.install(textComponent, miscPreferences, disposables);
        }
        if (shouldEnable(forcedFeatures, SmartHomeKeyFeature.class)) {
            SmartHomeKeyFeature.install(textComponent, behaviorPreferences, disposables);
        }

        if (shouldEnable(forcedFeatures, SmartToolTipFeature.class)) {
            SmartToolTipFeature.install(textComponent, describer, semanticAnalyzer, documentSharingContext);
        }


        // The features from here on are installed regardless of the map.
        SearchFeature searchFeature = new SearchFeature(textComponent);
        UndoRedoFeature undoRedoFeature = new UndoRedoFeature(textComponent, miscPreferences, disposables);
        // Created before the action map entries below are replaced, so its forwarders wrap the
        // component's default clipboard actions.
        CopyPasteActions copyPasteActions = new CopyPasteActions(textComponent);
        HighlightMatchingTextFeature.install(textComponent, searchFeature, searchPreferences, disposables);

        NotExistingMethodHighlighting.install(textComponent, context, refactorPreferences);

        // semanticAnalyzer is dereferenced here unconditionally, so it must not be null even when
        // completion and tooltips are disabled.
        semanticAnalyzer.install(context, textComponent, disposables, editContext, documentSharingContext);
        
        // Key bindings refer to these names, so putting an action here changes what the bound keys
        // run.
        ActionMap actionMap = textComponent.getActionMap();
        actionMap.put("shift-line-left", AutomatedTextManagement.shiftLineLeftAction(textComponent));
        actionMap.put("shift-line-right", AutomatedTextManagement.shiftLineRightAction(textComponent));
        actionMap.put("comment", AutomatedTextManagement.commentAction(textComponent));
        actionMap.put("commentBlock", AutomatedTextManagement.commentBlockAction(textComponent));
        actionMap.put("find-text", searchFeature.findTextAction);
        actionMap.put("find-next", searchFeature.findNextAction);
        actionMap.put("go-to-line", searchFeature.goToLineAction);
        actionMap.put("search-and-replace", searchFeature.searchAndReplaceAction);
        actionMap.put("undo", undoRedoFeature.undoAction);
        actionMap.put("redo", undoRedoFeature.redoAction);
        actionMap.put("copy-to-clipboard", copyPasteActions.copyAction);
        actionMap.put("cut-to-clipboard", copyPasteActions.cutAction);
        actionMap.put("paste-from-clipboard", copyPasteActions.pasteAction);
        actionMap.put("jump-to-related-token", MarkerFeature.createJumpToRelatedTokenAction(textComponent));

        // Stores a factory rather than a menu, so each call builds a fresh conversion menu limited
        // to the "HtmlTag" style.
        textComponent.putClientProperty("html-text-conversion-menu",
            new MenuCapable() {
                public JMenuItem createMenuElement() {
                    return ContextSensitiveTextConversionFeature.createMenu(Language.getText("editor.html-text-conversion-menu"), new Style[] { styleContext.getStyle("HtmlTag") });
                }
            }
        );
    }
}
