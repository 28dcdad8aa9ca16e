/*
 * Keeps a text style's font size equal to the "font-size" preference multiplied by the style's
 * FontScale attribute, and offers a menu for choosing that scale. The constructor registers a
 * single updater on both the preference and the style, so either one changing recomputes the size.
 * Menu items write FontScale into the style. That style change both rescales the font through the
 * updater and updates every item's check mark.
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

public class QuickFontSizeAdjustFeature implements MenuCapable, MultiLanguageFeature
{
	public static final String FontScaleAttribute = "FontScale"; //$NON-NLS-1$

	private final Style style;

	public QuickFontSizeAdjustFeature(final Style style, final Preferences preferencesNode,
	        final Disposables disposables)
	{
		this.style = style;

		final class Updater implements ChangeListener, PreferenceChangeListener
		{
			public void stateChanged(final ChangeEvent e)
			{
				adjustFontSize();
			}

			public void preferenceChange(final PreferenceChangeEvent e)
			{
				adjustFontSize();
			}

			/**
			 * Example: font-size 12 and FontScale 1.3 give Math.round(15.6) = 16. A missing scale
			 * or a scale of exactly 1 leaves 12 unchanged.
			 */
			void adjustFontSize()
			{
				final Integer oldFontSize = (Integer) style.getAttribute(StyleConstants.FontSize);
				final Integer unscaledFontSize = (Integer) preferencesNode.get("font-size"); //$NON-NLS-1$
				final Float scale = (Float) style.getAttribute(FontScaleAttribute);
				final Integer newFontSize = scale != null && scale.floatValue() != 1 ? Math.round(unscaledFontSize
				        .intValue()
				        * scale.floatValue()) : unscaledFontSize.intValue();

				// The updater also listens to the style. Writing only on a real change means that
				// if this write notifies it again, the second pass finds the sizes equal and
				// stops.
				if (!newFontSize.equals(oldFontSize))
					style.addAttribute(StyleConstants.FontSize, newFontSize);
			}
		}

		final Updater updater = new Updater();
		disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(preferencesNode, "font-size", updater, true)); //$NON-NLS-1$
		disposables.add(Disposal.addChangeListenerAndCreateDisposal(style, updater));
	}

	/**
	 * Check-box item tied to one scale factor. It starts checked only for scale 1. After any style
	 * change it is selected exactly when the style's FontScale equals this item's scale.
	 */
	final class QuickFontSizeAdjustMenuItem extends JCheckBoxMenuItem implements ActionListener, ChangeListener
	{
		private final Float fontScale;

		public QuickFontSizeAdjustMenuItem(final String name, final float fontScale)
		{
			super(name);
			this.fontScale = Float.valueOf(fontScale);
			addActionListener(this);
			setState(fontScale == 1);
			style.addChangeListener(this);
		}

		public void actionPerformed(final ActionEvent e)
		{
			// Setting the attribute notifies the style's listeners, which resizes the font and
			// re-checks the items so only the matching one stays selected.
			style.addAttribute(FontScaleAttribute, fontScale);
		}

		public void stateChanged(final ChangeEvent e)
		{
			setSelected(fontScale.equals(style.getAttribute(FontScaleAttribute)));
		}
	}

	/**
	 * Each call builds a new menu of five scale choices from 0.75 to 1.75, with labels from the
	 * language resources.
	 */
	public JMenuItem createMenuElement()
	{
		final JMenu menu = new JMenu(Language.getText("editor.font-size.title")); //$NON-NLS-1$

		menu.setIcon(ResourceManager.getIcon("small/font.png")); //$NON-NLS-1$
		menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.1"), 0.75F)); //$NON-NLS-1$
		menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.2"), 0.9F)); //$NON-NLS-1$
		menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.3"), 1.0F)); //$NON-NLS-1$
		menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.4"), 1.3F)); //$NON-NLS-1$
		menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.5"), 1.75F)); //$NON-NLS-1$

		return menu;
	}
}
