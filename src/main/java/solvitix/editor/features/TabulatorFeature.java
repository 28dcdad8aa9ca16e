/*
 * Keeps a syntax document's "TabSize" root attribute equal to the configured tab count times the
 * width of one space in the style's font, with that width rounded up to whole pixels. One updater
 * listens to the "tab-size" preference, to the text component's "document" property and to the
 * style. Each event recomputes the width, and the attribute is written only when the new value
 * differs from the stored one.
 */
package solvitix.editor.features;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;

import solvitix.util.Disposal;

import torn.editor.syntax.SyntaxDocument;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class TabulatorFeature implements MultiLanguageFeature {

	public static void install(
		final JTextComponent	textComponent,
		final Style				style,
		final Preferences		preferencesNode,
		Disposables				disposables)
	{

		final class TabulatorUpdater implements
			ChangeListener,
			PreferenceChangeListener,
			PropertyChangeListener
		{
			/**
			 * Reused on every update: each write replaces its "TabSize" entry before it is applied
			 * to the document root.
			 */
			final SimpleAttributeSet attr = new SimpleAttributeSet();



			public void propertyChange(PropertyChangeEvent e) {
				updateTabSize();
			}


			public void stateChanged(ChangeEvent e) {
				updateTabSize();
			}


			public void preferenceChange(PreferenceChangeEvent e) {
				updateTabSize();
			}


			/**
			 * Falls back to a context with no transform, no antialiasing and no fractional metrics
			 * when getGraphics gives no Graphics2D, for example null before the component is
			 * displayable.
			 */
			FontRenderContext getFontRenderContext() {
				Graphics g = textComponent.getGraphics();
				if (g instanceof Graphics2D)
					return ((Graphics2D)g).getFontRenderContext();
				
				return new FontRenderContext(null, false, false);
			}


			void updateTabSize() {
				Document currentDocument = textComponent.getDocument();
				if (currentDocument instanceof SyntaxDocument) {
					SyntaxDocument document = (SyntaxDocument)currentDocument;
					// Documents that are not SyntaxDocument instances are left untouched.
					Integer oldTabSize = (Integer)document.getDefaultRootElement().getAttributes().getAttribute("TabSize");
					int tabCount = preferencesNode.getInt("tab-size", 4);

					Font font = document.getStyleContext().getFont(style);
					// Example: a tab size of 4 and a space 6.4 pixels wide give ceil(6.4) = 7, so
					// a tab is 28 pixels.
					Integer newTabSize = tabCount * (int)Math.ceil(font.getStringBounds(" ", getFontRenderContext()).getWidth());

					// Skipping an equal value keeps repeated style or preference events from
					// re-setting the root attributes.
					if (oldTabSize == null || !oldTabSize.equals(newTabSize)) {
						attr.addAttribute("TabSize", newTabSize);
						document.setRootAttributes(attr, false);
					}
				}
			}
			

		}



		TabulatorUpdater updater = new TabulatorUpdater();

		// Each registration is wrapped in a disposal added to disposables, so disposing them
		// detaches the updater from all three sources.
		disposables.add(
			Disposal.addPreferenceChangeListenerAndCreateDisposal(
				preferencesNode, "tab-size", updater, true));

		disposables.add(
			Disposal.addPropertyChangeListenerAndCreateDisposal(
				textComponent, "document", updater));

		disposables.add(
			Disposal.addChangeListenerAndCreateDisposal(
				style, updater));
			

	}

}
