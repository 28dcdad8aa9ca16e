/*
 * Builds and keeps up to date the Swing styles used for syntax highlighting, hands out one shared
 * tokenizer per language, and creates the editor kit. createStyleContext makes a "Default" style
 * and one child style for each further name in syntaxStyles, labelled from the parallel
 * syntaxStyleDescr array. Every child resolves through Default, so the foreground and font family
 * that text preferences set on Default reach each child that does not define them itself. Syntax
 * preferences hold one node per style name with one key per attribute in syntaxStyleAttributes;
 * importPreferences copies them into the styles and exportPreferences writes them back. Listener
 * registrations are added to the given Disposables.
 */
package solvitix.editor.features;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import solvitix.model.inspection.InspectionResultScheme;
import solvitix.util.Disposal;
import solvitix.util.Language;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.CssTwoLevelSemanticTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.EmptyTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.GroovyTwoLevelSemanticTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.JavaScriptTwoLevelSemanticTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.PalioTwoLevelSemanticTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.SqlTwoLevelSemanticTokenizer;

import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.editor.textblock.FilterableBoxView;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.LazyHierarchyChangeListener;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class SyntaxHighlightingFeature {

    /**
     * Styles with their descriptions only, with no preference listeners.
     */
    public static StyleContext createStyleContext() {
        return createStyleContext(null, null, null);
    }

    /**
     * Either preference node may be null, which skips its handler; a non-null node needs non-null
     * disposables to receive its listener registration.
     */
    public static StyleContext createStyleContext(final Preferences syntaxPreferences, final Preferences textPreferences, final Disposables disposables) {
        StyleContext context = new StyleContext();

        Style defaultStyle = context.addStyle("Default", null);
        defaultStyle.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, Language.getText("syntax.Default"));

        // Index 0 of syntaxStyles is "Default", already created without a parent, so the loop
        // starts at 1. Every other style gets Default as its resolving parent and its description
        // from the same index of syntaxStyleDescr.
        for (int i = 1; i < syntaxStyles.length; ++i) {
            Style style = context.addStyle(syntaxStyles[i], defaultStyle);
            style.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, syntaxStyleDescr[i]);
        }

        if (syntaxPreferences != null)
            installSyntaxPreferenceUpdateHandler(syntaxPreferences, context, disposables);
        if (textPreferences != null)
            installTextPreferencesUpdateHandler(textPreferences, context, disposables);

        return context;
    }

    private static void installTextPreferencesUpdateHandler(final Preferences textPreferences, final StyleContext styleContext, final Disposables disposables) {
        // Only Default is changed; child styles see the change through resolution unless they
        // define the attribute themselves.
        final Style defaultStyle = styleContext.getStyle("Default");

        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(textPreferences, new PreferenceChangeListener() {

            public void preferenceChange(final PreferenceChangeEvent e) {
                // A null event applies both keys at once; a change to any other key is ignored.
                if (e == null) {
                    setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));
                    setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
                }
                else if ("foreground".equals(e.getKey()))
                    setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));

                else if ("font-family".equals(e.getKey()))
                    setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
            }

            void setAttribute(final Object attrName, final Object value) {
                // A null preference removes the attribute rather than storing null, leaving it
                // undefined on Default.
                if (value != null) defaultStyle.addAttribute(attrName, value);
                else defaultStyle.removeAttribute(attrName);
            }
        }, true));
    }

    private static void installStyleAutoCopy(final Style fromStyle, final Style toStyle) {
        if (fromStyle != null && toStyle != null) {
            fromStyle.addChangeListener(new ChangeListener() {
                public void stateChanged(final ChangeEvent e) {
                    for (Object attributeName : syntaxStyleAttributes) {
                        Object oldValue = toStyle.getAttribute(attributeName);
                        Object newValue = fromStyle.getAttribute(attributeName);
                        if (!eq(oldValue, newValue)) {
                            if (newValue != null) toStyle.addAttribute(attributeName, newValue);
                            else toStyle.removeAttribute(attributeName);
                        }
                    }
                }
            });
        }
    }

    private static void installSyntaxPreferenceUpdateHandler(final Preferences syntaxEditorPreferences, final StyleContext styleContext, final Disposables disposables) {
        // Imported once up front so the styles match the stored preferences before any change
        // event arrives.
        importPreferences(syntaxEditorPreferences, styleContext);

        // Any change in the preference hierarchy re-imports every style, not only the one that
        // changed.
        HierarchyChangeListener lazyUpdater = new LazyHierarchyChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                importPreferences(syntaxEditorPreferences, styleContext);
            }
        });

        disposables.add(Disposal.addPreferenceHierarchyChangeListenerAndCreateDisposal(syntaxEditorPreferences, lazyUpdater));
    }


    /**
     * Names of every style that is created, imported and exported. Index 0 must stay "Default",
     * and the order must match syntaxStyleDescr. Names such as "PalioObjectCode" are also compared
     * with token styles by the tooltip resolver, so renaming one breaks that match. The last five
     * entries come from the inspection text styles.
     */
    public final static String[] syntaxStyles = new String[] {
        "Default",
        "PalioDefault",
        "JavaDefault",
        "HtmlDefault",
        "SuperPalioDefault",
        "JavaScriptDefault",
        "PalioParameterDefault",
        "StringDefault",
        "RegexDefault",
        "JavaKeyword",
        "JavaComment",
        "JavaScriptKeyword",
        "JavaScriptMethod",
        "JavaScriptComment",
        "TagMarker",
        "HtmlTag",
        "HtmlAttribute",
        "HtmlComment",
        "PalioComment",
        "PalioOperator",
        "PalioTypes",
        "PalioObjectCode",
        "PalioObjectID",
        "PalioMethod",
        "PalioParameterDate",
        "PalioParameterNumber",
        "PalioParameterKeyword",
        "PalioGlobalVariable",
        "PalioLocalVariable",
        "SqlDefault",
        "SqlComment",
        "SqlCommonKeyword",
        "SqlDataTypes",
        "SqlSystemFunctions",
        "SqlOperatorsWords",
        "SqlOtherWords",
        "SqlOperators",
        InspectionResultScheme.TextStyle.DEPRECATED.getStyleName(),
        InspectionResultScheme.TextStyle.ERROR.getStyleName(),
        InspectionResultScheme.TextStyle.ILLEGAL.getStyleName(),
        InspectionResultScheme.TextStyle.UNKNOWN.getStyleName(),
        InspectionResultScheme.TextStyle.REDUNDANT.getStyleName()
    };


    /**
     * Parallel to syntaxStyles: entry i labels style i, so both arrays must change together. The
     * texts are resolved once, when the class is initialized. createStyleContext does not read
     * entry 0 and looks up the Default label itself.
     */
    private final static String[] syntaxStyleDescr = new String[] {
        Language.getText("syntax.Default"),
        Language.getText("syntax.PalioDefault"),
        Language.getText("syntax.JavaDefault"),
        Language.getText("syntax.HtmlDefault"),
        Language.getText("syntax.SuperPalioDefault"),
        Language.getText("syntax.JavaScriptDefault"),
        Language.getText("syntax.PalioParameterDefault"),
        Language.getText("syntax.StringDefault"),
        Language.getText("syntax.RegexDefault"),
        Language.getText("syntax.JavaKeyword"),
        Language.getText("syntax.JavaComment"),
        Language.getText("syntax.JavaScriptKeyword"),
        Language.getText("syntax.JavaScriptMethod"),
        Language.getText("syntax.JavaScriptComment"),
        Language.getText("syntax.TagMarker"),
        Language.getText("syntax.HtmlTag"),
        Language.getText("syntax.HtmlAttribute"),
        Language.getText("syntax.HtmlComment"),
        Language.getText("syntax.PalioComment"),
        Language.getText("syntax.PalioOperator"),
        Language.getText("syntax.PalioTypes"),
        Language.getText("syntax.PalioObjectCode"),
        Language.getText("syntax.PalioObjectID"),
        Language.getText("syntax.PalioMethod"),
        Language.getText("syntax.PalioParameterDate"),
        Language.getText("syntax.PalioParameterNumber"),
        Language.getText("syntax.PalioParameterKeyword"),
        Language.getText("syntax.PalioGlobalVariable"),
        Language.getText("syntax.PalioLocalVariable"),
        Language.getText("syntax.SqlDefault"),
        Language.getText("syntax.SqlComment"),
        Language.getText("syntax.SqlCommonKeyword"),
        Language.getText("syntax.SqlDataTypes"),
        Language.getText("syntax.SqlSystemFunctions"),
        Language.getText("syntax.SqlOperatorsWords"),
        Language.getText("syntax.SqlOtherWords"),
        Language.getText("syntax.SqlOperators"),
        Language.getText("syntax.Deprecated"),
        Language.getText("syntax.Error"),
        Language.getText("syntax.Invalid"),
        Language.getText("syntax.NotExist"),
        Language.getText("syntax.Redundant")
    };

    /**
     * The only attributes kept in step with preferences; each is stored under its toString() key,
     * for example "bold" for StyleConstants.Bold. Any other attribute on a style is neither
     * imported nor exported.
     */
    private final static Object[] syntaxStyleAttributes = new Object[] {
        StyleConstants.Foreground,
        StyleConstants.Background,
        StyleConstants.Italic,
        StyleConstants.Bold,
        StyleConstants.Underline,
        StyleConstants.StrikeThrough
    };

    /**
     * Built lazily, one instance per language shared by all callers; read and written only inside
     * the synchronized getTokenizer.
     */
    private static Tokenizer<ParagraphContext> palioSemanticTokenizer;
    private static Tokenizer<ParagraphContext> groovySemanticTokenizer;
    private static Tokenizer<ParagraphContext> javaScriptSemanticTokenizer;
    private static Tokenizer<ParagraphContext> cssSemanticTokenizer;
    private static Tokenizer<ParagraphContext> sqlSemanticTokenizer;

    /**
     * Keys accepted by getTokenizer; any other string yields an empty tokenizer.
     */
    public static final String PALIO_LANGUAGE = "palioLanguage";
    public static final String GROOVY_LANGUAGE = "groovyLanguage";
    public static final String JAVA_SCRIPT_LANGUAGE = "javaScriptLanguage";
    public static final String CSS_LANGUAGE = "cssLanguage";
    public static final String SQL_LANGUAGE = "sqlLanguage";

    /**
     * Writes one preference node per style present in the context. isDefined checks only the
     * style's own attributes, so values inherited from Default are passed as null rather than
     * written as the child's own.
     */
    public static void exportPreferences(Preferences syntaxPrefs, StyleContext context) {
        for (String styleName : syntaxStyles) {
            Style style;
            if ((style = context.getStyle(styleName)) != null) {
                Preferences styleNode = syntaxPrefs.node(styleName);
                for (Object attribute : syntaxStyleAttributes)
                    styleNode.put(attribute.toString(), style.isDefined(attribute) ? style.getAttribute(attribute) : null);
            }
        }
    }

    /**
     * A null stored value removes the style's own attribute so that it inherits again; a non-null
     * value sets it. Example: a JavaKeyword node holding only "bold" = true removes the other five
     * attributes and adds Bold.
     */
    public static void importPreferences(Preferences syntaxPrefs, StyleContext context) {
        // Scratch sets reused for every style; changes are collected first so that each style gets
        // at most one remove call and one add call instead of one call per attribute.
        SimpleAttributeSet addAttr = new SimpleAttributeSet();
        ArrayList removeAttr = new ArrayList();

        for (String styleName : syntaxStyles) {
            Style style;
            if ((style = context.getStyle(styleName)) != null) {
                Preferences styleNode = syntaxPrefs.node(styleName);

                for (Object attribute : syntaxStyleAttributes) {
                    Object value = styleNode.get(attribute.toString());
                    if (value == null) removeAttr.add(attribute);
                    else addAttr.addAttribute(attribute, value);
                }

                if (!removeAttr.isEmpty())
                    style.removeAttributes(Collections.enumeration(removeAttr));
                if (!addAttr.isEmpty())
                    style.addAttributes(addAttr);
                // Emptied after each style so that its values never carry into the next style.
                addAttr.removeAttributes(addAttr);
                removeAttr.clear();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one tokenizer per language; language
     * must not be null. A construction failure becomes a RuntimeException whose message carries
     * the cause's text, and the field stays null, so a later call tries again.
     */
    public static synchronized Tokenizer<ParagraphContext> getTokenizer(String language) {
        if (language.equals(PALIO_LANGUAGE)) {
            if (palioSemanticTokenizer == null) {
                try {
                    palioSemanticTokenizer = (Tokenizer) new PalioTwoLevelSemanticTokenizer();
                }
                catch (Exception ex) {
                    throw new RuntimeException("Creating Palio tokenizer failed : " + ex);
                }
            }
            return palioSemanticTokenizer;
        }
        else if (language.equals(GROOVY_LANGUAGE)) {
            if (groovySemanticTokenizer == null) {
                try {
                    groovySemanticTokenizer = (Tokenizer) new GroovyTwoLevelSemanticTokenizer();
                }
                catch (Exception ex) {
                    throw new RuntimeException("Creating Java tokenizer failed : " + ex);
                }
            }
            return groovySemanticTokenizer;
        }
        else if (language.equals(JAVA_SCRIPT_LANGUAGE)) {
            if (javaScriptSemanticTokenizer == null) {
                try {
                    javaScriptSemanticTokenizer = (Tokenizer) new JavaScriptTwoLevelSemanticTokenizer();
                }
                catch (Exception ex) {
                    throw new RuntimeException("Creating Java script tokenizer failed : " + ex);
                }
            }
            return javaScriptSemanticTokenizer;
        }
        else if (language.equals(CSS_LANGUAGE)) {
            if (cssSemanticTokenizer == null) {
                try {
                    cssSemanticTokenizer = (Tokenizer) new CssTwoLevelSemanticTokenizer();
                }
                catch (Exception ex) {
                    throw new RuntimeException("Creating Css tokenizer failed : " + ex);
                }
            }
            return cssSemanticTokenizer;
        }
        else if (language.equals(SQL_LANGUAGE)) {
            if (sqlSemanticTokenizer == null) {
                try {
                    sqlSemanticTokenizer = (Tokenizer) new SqlTwoLevelSemanticTokenizer();
                }
                catch (Exception ex) {
                    throw new RuntimeException("Creating SQL tokenizer failed : " + ex);
                }
            }
            return sqlSemanticTokenizer;
        }
        else
            return (Tokenizer) new EmptyTokenizer();
    }

    private static boolean eq(Object a, Object b) {
        return a == null ?  b == null : a.equals(b);
    }

    /**
     * Returns a SyntaxEditorKit that is its own ViewFactory: elements named "section" are laid out
     * as a vertical FilterableBoxView, and all other elements go to the parent kit's factory.
     */
    public static EditorKit createEditorKit() {
        class PalioEditorKit extends SyntaxEditorKit implements ViewFactory {

            /**
             * Taken through super during construction, so it is the parent's factory and not this
             * one; delegating to getViewFactory() instead would make create call itself without
             * end.
             */
            ViewFactory superViewFactory = super.getViewFactory();

            public View create(Element elem) {
                String kind = elem.getName();
                if (kind != null && kind.equals("section"))
                    return new FilterableBoxView(elem, View.Y_AXIS);
                return superViewFactory.create(elem);
            }

            public ViewFactory getViewFactory() {
                return this;
            }
        }

        return new PalioEditorKit();
    }

}
