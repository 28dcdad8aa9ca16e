/*
 * Defines the editor's named text styles and keeps them in step with user preferences.
 * createStyleContext makes a "Default" style and one child style per entry of SYNTAX_STYLES, each
 * labelled with the localized text at the same index of SYNTAX_STYLE_DESCRIPTION, so the two
 * arrays must keep the same length and order. When preference nodes are given, it loads the syntax
 * colours at once and reloads them on each preference hierarchy change. Meanwhile the text
 * preferences drive Default's foreground and font family, and each listener's removal handle goes
 * into the supplied Disposables. exportPreferences and importPreferences move six visual
 * attributes between the styles and one preference node per style name. createEditorKit returns a
 * kit whose view factory lays out "section" elements with a filterable box view.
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

import solvitix.util.Disposal;
import solvitix.util.Language;

import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;

import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.editor.textblock.FilterableBoxView;
import torn.omea.utils.JavaUtils;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.LazyHierarchyChangeListener;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public final class SyntaxHighlightingFeature implements MultiLanguageFeature {
    private SyntaxHighlightingFeature() {
    }

    /**
     * A context with all styles but no preference listeners, so the styles carry only their
     * descriptions.
     */
    public static StyleContext createStyleContext() {
        return createStyleContext(null, null, null);
    }

/**
 * Creates the syntax style context, kept up to date with the given preferences when they are not null.
 * Foreground and font-family from the text preferences are installed onto the "Default" style
 * after the syntax preferences.
 */
    public static StyleContext createStyleContext(Preferences syntaxPreferences,
    		Preferences textPreferences, Disposables disposables) {
        // Every other style gets Default as its resolve parent, so an attribute a style leaves
        // undefined is looked up in Default, and a change to Default reaches all of them.
        StyleContext context = new StyleContext();
        Style defaultStyle = context.addStyle("Default", null);
        defaultStyle.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, Language.getText("syntax.Default"));
        // Starts at 1 because index 0 is "Default", created above with the same description; a
        // name added to SYNTAX_STYLES without a matching description throws
        // ArrayIndexOutOfBoundsException here.
        for (int i=1; i< SYNTAX_STYLES.length; i++) {
            Style style = context.addStyle(SYNTAX_STYLES[i], defaultStyle);
            style.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, SYNTAX_STYLE_DESCRIPTION[i]);
        }
        // disposables must be non-null whenever either preference node is given, since both
        // handlers add their removal handle to it.
        if (syntaxPreferences != null)
            installSyntaxPreferenceUpdateHandler(syntaxPreferences, context, disposables);
    	if (textPreferences != null) {
            installTextPreferencesUpdateHandler(textPreferences, context, disposables);
    	}
        return context;
    }

	private static void installTextPreferencesUpdateHandler(
			final Preferences textPreferences, final StyleContext styleContext,
			final Disposables disposables) {
		final Style defaultStyle = styleContext.getStyle("Default");
		// Puts the text foreground back when a syntax preference import leaves Default without one.
		defaultStyle.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Adding the attribute fires this listener again, but Foreground is then defined,
				// so the condition stops the repeat.
				Object foreground = textPreferences.get("foreground");
				if (foreground != null && !defaultStyle.isDefined(StyleConstants.Foreground))
					defaultStyle.addAttribute(StyleConstants.Foreground, foreground);
			}
		});
		// A null event is handled as a full refresh that applies both keys; any other key in the
		// text preferences is ignored.
		disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(textPreferences, new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent e) {
				if (e == null) {
					setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));
					setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
				} else if ("foreground".equals(e.getKey())) {
					setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));
				} else if ("font-family".equals(e.getKey())) {
			        setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
				}
			}

			// A null value removes the attribute, so Default no longer defines it and only
			// children that set their own value keep one.
			void setAttribute(Object attrName, Object value) {
				if (value != null)
					defaultStyle.addAttribute(attrName, value);
				else
					defaultStyle.removeAttribute(attrName);
			}
		}, true));
	}

    /**
     * Mirrors the six syntaxStyleAttributes from one style into another whenever the source
     * changes, adding values that differ and removing those the source lacks; does nothing when
     * either style is null.
     */
    private static void installStyleAutoCopy(final Style fromStyle, final Style toStyle) {
        if (fromStyle == null || toStyle == null)
            return;
        fromStyle.addChangeListener(new ChangeListener() {
        	public void stateChanged(ChangeEvent e) {
                for (Object attributeName : syntaxStyleAttributes) {
                    // getAttribute also searches the resolve parent, so a value the source
                    // inherits is copied as if the source defined it.
                    Object oldValue = toStyle.getAttribute(attributeName);
                    Object newValue = fromStyle.getAttribute(attributeName);
                    if (!JavaUtils.eq(oldValue, newValue)) {
                    	if (newValue != null)
                            toStyle.addAttribute(attributeName, newValue);
                    	else
                            toStyle.removeAttribute(attributeName);
                    }
                }
        	}
        });
    }

	private static void installSyntaxPreferenceUpdateHandler(
			final Preferences syntaxEditorPreferences,
			final StyleContext styleContext, final Disposables disposables) {
		// Imported once right away so the context matches the stored preferences before any change
		// event arrives.
		importPreferences(syntaxEditorPreferences, styleContext);
        // Any change in the preference hierarchy re-imports every style in full, not only the
        // changed node.
        HierarchyChangeListener lazyUpdater = new LazyHierarchyChangeListener(new ChangeListener() {
        	public void stateChanged(ChangeEvent e) {
        		importPreferences(syntaxEditorPreferences, styleContext);
        	}
        });
        disposables.add(Disposal.addPreferenceHierarchyChangeListenerAndCreateDisposal(syntaxEditorPreferences, lazyUpdater));
	}

    /**
     * Index i names the style described by SYNTAX_STYLE_DESCRIPTION[i], and index 0 must stay
     * "Default", which createStyleContext creates separately. The last five names come from the
     * inspection result scheme, so inspection markings get styles of their own.
     */
    public static final String[] SYNTAX_STYLES = new String[]{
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
        "GroovyKeyword",
        "GroovyComment",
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
        "PalioElOperator",
        "SqlDefault",
        "SqlComment",
        "SqlCommonKeyword",
        "CssDefault",
        "CssComment",	
        "CssKeyword",
        "CssSelector",
        "CssStyleNumber",
        "CssStyleKey",
        "CssStyleKeySpecific",
        "CssStyleValue",
        "PropertiesDefault",
        "PropertiesComment",
        "PropertiesKey",
        "PropertiesValue",
        InspectionResultScheme.TextStyle.DEPRECATED.getStyleName(),
        InspectionResultScheme.TextStyle.ERROR.getStyleName(),
        InspectionResultScheme.TextStyle.ILLEGAL.getStyleName(),
        InspectionResultScheme.TextStyle.UNKNOWN.getStyleName(),
        InspectionResultScheme.TextStyle.REDUNDANT.getStyleName()
    };

    /**
     * Parallel to SYNTAX_STYLES index by index; the texts are resolved once, when the class is
     * initialized.
     */
    private static final String[] SYNTAX_STYLE_DESCRIPTION = new String[]{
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
        Language.getText("syntax.GroovyKeyword"),
        Language.getText("syntax.GroovyComment"),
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
        Language.getText("syntax.PalioElOperator"),
        Language.getText("syntax.SqlDefault"),
        Language.getText("syntax.SqlComment"),
        Language.getText("syntax.SqlCommonKeyword"),
        Language.getText("syntax.CssDefault"),
        Language.getText("syntax.CssComment"),
        Language.getText("syntax.CssKeyword"),
        Language.getText("syntax.CssSelector"),
        Language.getText("syntax.CssStyleNumber"),
        Language.getText("syntax.CssStyleKey"),
        Language.getText("syntax.CssStyleKeySpecific"),
        Language.getText("syntax.CssStyleValue"),
        Language.getText("syntax.PropertiesDefault"),
        Language.getText("syntax.PropertiesComment"),
        Language.getText("syntax.PropertiesKey"),
        Language.getText("syntax.PropertiesValue"),
        Language.getText("syntax.Deprecated"),
        Language.getText("syntax.Error"),
        Language.getText("syntax.Invalid"),
        Language.getText("syntax.NotExist"),
        Language.getText("syntax.Redundant")
    };

    /**
     * The only attributes read from or written to syntax preferences; each is stored under its
     * toString() key.
     */
    private static final Object[] syntaxStyleAttributes = new Object[]{
            StyleConstants.Foreground,
            StyleConstants.Background,
            StyleConstants.Italic,
            StyleConstants.Bold,
            StyleConstants.Underline,
            StyleConstants.StrikeThrough
    };

    /**
     * For each style present in the context, writes the six attributes to the child node named
     * after the style; isDefined checks only the style's own attributes, so a value inherited from
     * Default is written as null.
     */
    public static void exportPreferences(Preferences syntaxPrefs, StyleContext context) {
        for (String styleName : SYNTAX_STYLES) {
            Style style = context.getStyle(styleName);
            if (style == null)
                continue;
            Preferences styleNode = syntaxPrefs.node(styleName);
            for (Object attribute : syntaxStyleAttributes)
                styleNode.put(attribute.toString(), style.isDefined(attribute) ? style.getAttribute(attribute) : null);
        }
    }

    /**
     * Reads the same keys back: a null or missing value removes the attribute from the style, any
     * other value sets it, and styles absent from the context are skipped.
     */
    public static void importPreferences(Preferences syntaxPrefs, StyleContext context) {
        // Scratch collections reused across styles; each style's removals and additions are
        // applied as one batch apiece, so a style fires at most two change events per import
        // instead of one per attribute.
        SimpleAttributeSet addAttr = new SimpleAttributeSet();
        ArrayList removeAttr = new ArrayList();
        for (String styleName : SYNTAX_STYLES) {
            Style style = context.getStyle(styleName);
            if (style == null)
                continue;
            Preferences styleNode = syntaxPrefs.node(styleName);
            for (Object attribute : syntaxStyleAttributes) {
                Object value = styleNode.get(attribute.toString());
                if (value == null)
                    removeAttr.add(attribute);
                else
                    addAttr.addAttribute(attribute, value);
            }
            if (!removeAttr.isEmpty())
                style.removeAttributes(Collections.enumeration(removeAttr));
            if (!addAttr.isEmpty())
                style.addAttributes(addAttr);
            // Passing the set to its own removeAttributes empties it; together with clear() this
            // keeps one style's values out of the next style's batch.
            addAttr.removeAttributes(addAttr);
            removeAttr.clear();
        }
    }

    public static EditorKit createEditorKit( ) {
    	return new PalioEditorKit();
    }

    /**
     * Serves as its own view factory so it can replace the view for one element kind and delegate
     * every other kind.
     */
    private static class PalioEditorKit extends SyntaxEditorKit implements ViewFactory {
    	/**
    	 * Calls the superclass factory explicitly; the overriding getViewFactory would return this
    	 * kit, and create would then delegate to itself without end.
    	 */
    	private final ViewFactory superViewFactory = super.getViewFactory();

    	/**
    	 * Elements named "section" become vertical FilterableBoxViews; any other element,
    	 * including an unnamed one, gets the superclass factory's view.
    	 */
    	public View create(Element elem) {
    		String kind = elem.getName();
    		if (kind != null) {
    			if (kind.equals("section")) {
    				return new FilterableBoxView(elem, View.Y_AXIS);
    			} else {
    				return superViewFactory.create(elem);
    			}
    		}
    		return superViewFactory.create(elem);
    	}

        private static final long serialVersionUID = -2477135696805209347L;    	
        
        @Override
        public ViewFactory getViewFactory() {
        	return this;
        }
	}
}
