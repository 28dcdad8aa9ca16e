/*
 * Wires every editor feature onto one text component through the static installAllFeatures. Five
 * preference nodes are resolved once and shared by all components. The forcedFeatures map controls
 * the optional features: a null map enables and forces them all. A class missing from the map is
 * enabled but not forced, TRUE enables and forces it, and FALSE skips it. Search, copy/paste,
 * highlighting of matching text, the semantic analyzer, selection and the named actions are
 * installed regardless of the map.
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
import solvitix.editor.features.autoclosing.ClosingTokenFeature;
import solvitix.editor.features.completion.CodeCompletionFeature;
import solvitix.editor.features.completion.ParameterCompletionFeature;
import solvitix.editor.features.copypaste.CopyPasteActions;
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
 * A utility class for applying all features to an editor pane that is used for editing
 * objects-functions.
 */
public class Features {
    //~ Constructors

    private Features() {
    }

    //~ Static fields

    private static final Preferences textPreferences;
    private static final Preferences miscPreferences;
    private static final Preferences featuresPreferences;
    private static final Preferences searchPreferences;
    private static final Preferences behaviorPreferences;

    //~ Initializers

    static {
        // Resolved in the static initializer, so every editor shares the same node objects and
        // sees the same preference changes.
        textPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
        miscPreferences = Preferences.getGlobalInstance().node("/gui/editor/misc");
        featuresPreferences = Preferences.getGlobalInstance().node("/gui/editor/features");
        searchPreferences = Preferences.getGlobalInstance().node("/gui/editor/search");
        behaviorPreferences = Preferences.getGlobalInstance().node("/gui/editor/behavior");
    }

    //~ Methods

    private static boolean shouldEnable(Map<Class<?>, Boolean> forcedFeatures, Class<?> featureClass) {
        if (forcedFeatures == null) {
            return true;
        }
        Boolean forced = forcedFeatures.get(featureClass);
        // Only an explicit FALSE disables a feature; for example, an empty map enables everything.
        return (forced == null || forced);
    }

    private static boolean shouldForce(Map<Class<?>, Boolean> forcedFeatures, Class<?> featureClass) {
        if (forcedFeatures == null) {
            return true;
        }
        Boolean forced = forcedFeatures.get(featureClass);
        // Forcing needs an explicit TRUE, unless the map itself is null.
        return (forced != null && forced);
    }

    private static void addChangeMenu(Map<Class<?>, Boolean> forcedFeatures, JTextComponent textComponent, String property,
            Object feature)
    {
        // The menu is published only when the feature's runtime class has no map entry, so a
        // forced feature (TRUE) gets no menu.
        if (forcedFeatures == null || forcedFeatures.get(feature.getClass()) == null) {
            textComponent.putClientProperty(property, feature);
        }
    }

    public static void installAllFeatures(final Session context,
            JTextComponent textComponent, StyleContext styleContext, Gutter gutter,
            final DescriptionResolver describer, Disposables disposables, ObjectEditContext editContext, 
            DocumentSharingContext documentSharingContext, SemanticAnalyzer semanticAnalyzer, Map<Class<?>, Boolean> forcedFeatures)
    {
        // JEditorPane.setEditorKit installs a new default document from the kit, so it must run
        // first for later features to attach to the syntax document rather than the old one.
        if (textComponent instanceof JEditorPane) {
            ((JEditorPane) textComponent).setEditorKit(SyntaxHighlightingFeature.createEditorKit());
        }

        if (shouldEnable(forcedFeatures, IndentationFeature.class)) {
            IndentationFeature.install(textComponent, miscPreferences, disposables);
        }
        
        if (shouldEnable(forcedFeatures, ClosingTokenFeature.class)) {
            ClosingTokenFeature.install(textComponent, semanticAnalyzer, miscPreferences, disposables);
        }

        if (shouldEnable(forcedFeatures, AutoTextFeature.class)) {
            AutoTextFeature.install(
                    textComponent, featuresPreferences, disposables);
        }

        if (shouldEnable(forcedFeatures, TabulatorFeature.class)) {
            TabulatorFeature.install(
                    textComponent, styleContext.getStyle("Default"),
                    miscPreferences, disposables);
        }

        if (shouldEnable(forcedFeatures, MultipleContentSupportFeature.class))
        {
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

        // One map key gates two handlers, which read selection colours from the misc node and the
        // background from the text-appearance node.
        if (shouldEnable(forcedFeatures, EditorPropertiesHandler.class)) {
            EditorPropertiesHandler.installSelectionPreferencesHandler(
                textComponent, miscPreferences, disposables);
            EditorPropertiesHandler.installColorPreferencesHandler(
                textComponent, textPreferences, disposables);
        }

        if (shouldEnable(forcedFeatures, LineNumberingFeature.class)) {
            // The feature object is built even when its menu is not published, and it receives
            // whether it is forced.
            addChangeMenu(forcedFeatures, textComponent, "line-numbering-menu", new LineNumberingFeature(textComponent, gutter,
                    miscPreferences, disposables, shouldForce(forcedFeatures, LineNumberingFeature.class)));
        }

        if (shouldEnable(forcedFeatures, TextBlockCollapsingFeature.class)) {
            TextBlockCollapsingFeature.install(textComponent, 
                featuresPreferences, gutter, disposables);
        }

        if (shouldEnable(forcedFeatures, MarkerFeature.class)) {
            MarkerFeature.install(textComponent, featuresPreferences, gutter, disposables);
        }

        if (shouldEnable(forcedFeatures, LineWrapFeature.class)) {
            addChangeMenu(forcedFeatures, textComponent, "line-wrap-menu", new LineWrapFeature(textComponent,
                    miscPreferences, false, disposables));
        }

        if (shouldEnable(forcedFeatures, QuickFontSizeAdjustFeature.class)) {
            addChangeMenu(forcedFeatures, textComponent, "quick-font-size-adjust-menu", new QuickFontSizeAdjustFeature(styleContext
                    .getStyle("Default"), textPreferences, disposables));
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

        // Created before the map-gated completion block, because matching-text highlighting and
        // the search actions registered below both use this instance.
        SearchFeature searchFeature = new SearchFeature(textComponent);
        CopyPasteActions copyPasteActions = new CopyPasteActions(textComponent);

        HighlightMatchingTextFeature.install(textComponent,
                    searchFeature, searchPreferences, disposables);

        // Installed before the completion and selection features, which receive the same analyzer.
        semanticAnalyzer.install(context, textComponent, disposables, editContext, documentSharingContext);

        // Parameter and code completion are enabled together, and both require the map and the
        // "spaceCodeCompletion" preference, which defaults to true.
        if (shouldEnable(forcedFeatures, CodeCompletionFeature.class) && behaviorPreferences.getBoolean("spaceCodeCompletion", true)) {
            
            /* install parameter completion */
            new ParameterCompletionFeature(textComponent, context, semanticAnalyzer);
            
            /* install code completion */
            new CodeCompletionFeature(textComponent, context, semanticAnalyzer);
        }
        
        // Selection is installed for every component, whatever the map says.
        new SelectionFeature(textComponent, semanticAnalyzer);

        // The actions below are stored by name in the component's ActionMap, so they can be looked
        // up under these keys.
        ActionMap actionMap = textComponent.getActionMap();
       
        actionMap.put("shift-line-left", 
                AutomatedTextManagement.shiftLineLeftAction(textComponent));
        actionMap.put("shift-line-right", 
                AutomatedTextManagement.shiftLineRightAction(textComponent));
        // Its return value is not stored in the ActionMap; the call is made only for its effect on
        // the component.
        AutomatedTextManagement.shiftLineLeftActionAlternate(textComponent);

        actionMap.put("comment", 
                AutomatedTextManagement.commentAction(textComponent));
        actionMap.put("commentBlock", 
                AutomatedTextManagement.commentBlockAction(textComponent));

        actionMap.put("find-text", searchFeature.findTextAction);
        actionMap.put("find-next", searchFeature.findNextAction);
        actionMap.put("go-to-line", searchFeature.goToLineAction);
        actionMap.put("search-and-replace", searchFeature.searchAndReplaceAction);

       
        actionMap.put("copy-to-clipboard", copyPasteActions.copyAction);
		actionMap.put("cut-to-clipboard", copyPasteActions.cutAction);
		actionMap.put("paste-from-clipboard", copyPasteActions.pasteAction);
		actionMap.put("history-paste", copyPasteActions.historyPasteAction);
       
        actionMap.put("jump-to-related-token", 
                MarkerFeature.createJumpToRelatedTokenAction(textComponent));

        // The conversion menu is rebuilt on each createMenuElement call and acts only on the
        // "HtmlTag" style, so the array holds one element.
        textComponent.putClientProperty("html-text-conversion-menu", new MenuCapable() {

            public JMenuItem createMenuElement() {
                return ContextSensitiveTextConversionFeature.createMenu(
                                Language.getText("editor.html-text-conversion-menu"),
                                new Style[]{styleContext.getStyle("HtmlTag")});
            }
        });
    }
}
