/*
 * Keeps a text style's font size equal to the "font-size" preference times a scale factor stored
 * in the style, and offers a menu of five fixed scales. The constructor registers one Updater on
 * both the preference key and the style, so a change to either recomputes the size. Each menu item
 * stores its scale in the style when clicked. That style change reaches the Updater, which
 * resizes, and every item, which re-checks whether its own scale is the stored one.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

public class QuickFontSizeAdjustFeature implements MenuCapable {
	/**
	 * Key under which a Float scale is stored in the style; when absent or equal to 1, the
	 * preference size is used as is.
	 */
	public static final String FontScaleAttribute = "FontScale";

	private final Style style;

	public QuickFontSizeAdjustFeature(Style style, final Preferences preferencesNode, Disposables disposables) {
		this.style = style;
		final class Updater implements ChangeListener, PreferenceChangeListener {
			public void stateChanged(ChangeEvent e) {
				udjustFontSize();
			}

			public void preferenceChange(PreferenceChangeEvent e) {
				udjustFontSize();
			}

			/**
			 * Example: preference 12 and scale .75 gives round(9.0) = 9; scale 1.3 gives
			 * round(15.6) = 16. Writing only on a difference keeps a write that changes nothing
			 * from notifying the style's listeners, this one included, again.
			 */
			void udjustFontSize() {
				Integer oldFontSize = (Integer) style.getAttribute(StyleConstants.FontSize);
				// The preference must hold an Integer here; a missing value fails at intValue
				// below.
				Integer unscaledFontSize = (Integer) preferencesNode.get("font-size");

				Float scale = (Float) style.getAttribute(FontScaleAttribute);
				Integer newFontSize = (scale != null && scale.floatValue() != 1) ? Math.round(unscaledFontSize.intValue() * scale.floatValue())
						: unscaledFontSize.intValue();

				if (!newFontSize.equals(oldFontSize)) {
					style.addAttribute(StyleConstants.FontSize, newFontSize);
				}
			}
		};
		Updater updater = new Updater();
		// The same Updater listens to the "font-size" key and to the style, and both registrations
		// are handed to disposables as disposal objects.
		disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(preferencesNode, "font-size", updater, true));
		disposables.add(Disposal.addChangeListenerAndCreateDisposal(style, updater));
	}

	/**
	 * One check-box entry bound to a single scale; it listens to the shared style so its check
	 * mark follows whichever scale is stored, whichever item stored it.
	 */
	final class QuickFontSizeAdjustMenuItem extends JCheckBoxMenuItem implements ActionListener, ChangeListener {
		private final Float fontScale;

		public QuickFontSizeAdjustMenuItem(String name, float fontScale) {
			super(name);
			this.fontScale = fontScale;
			addActionListener(this);
			// Only the 1F item starts checked, matching a style with no stored scale; stateChanged
			// corrects every item after the next style change.
			setState(fontScale == 1F);
			style.addChangeListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			style.addAttribute(FontScaleAttribute, fontScale);
		}

		public void stateChanged(ChangeEvent e) {
			// Float.equals compares values, so the .9F stored by one item matches the .9F held by
			// the same item.
			setSelected(fontScale.equals(style.getAttribute(FontScaleAttribute)));
		}
	}

	/**
	 * With a preference of 12, the five entries give sizes 9, 11 (10.8 rounded), 12, 16 (15.6) and
	 * 21.
	 */
	public JMenuItem createMenuElement() {
		JMenu menu = new JMenu(Language.getText("editor.font-size.title"));
		menu.setIcon(ResourceManager.getIcon("small/font.png"));
		menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.1"), .75F));
		menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.2"), .9F));
		menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.3"), 1F));
		menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.4"), 1.3F));
		menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.5"), 1.75F));
		return menu;
	}
}
