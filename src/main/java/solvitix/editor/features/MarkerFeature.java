package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.marker.GenericPalioMarkAreaSelector;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.util.Disposal;

import palio.application.util.Utils;

import torn.editor.common.Fragment;
import torn.editor.gutter.Gutter;
import torn.editor.marker.DefaultMarkPainter;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.marker.Marker;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Installs marker support for an editor component. Marker is enabled and its
 * gutter component is shown or hidden according to the <tt>marker-enabled</tt> preference.
 * Marker color is controled with <tt>marker-color</tt> preference.
 * 
 * @see Preferences
 */
public class MarkerFeature implements PalioFeature
{

	/**
	 * Returns a marker for <code>textComponent</code>, and if a marker does
	 * not exist yet, a new one, storing it as a client property of the
	 * component.
	 */
	private static Marker getMarker(JTextComponent textComponent)
	{
		// The client property lets the install listener and the jump action share one marker per
		// text component.
		Marker marker = (Marker) textComponent.getClientProperty("marker"); //$NON-NLS-1$
		if (marker == null)
		{
			MarkAreaSelector markAreaSelector = new GenericPalioMarkAreaSelector();
			marker = new Marker(markAreaSelector);
			// Starts with no painter so marks stay invisible until the enabled preference installs
			// one.
			marker.setMarkPainter(null);
			marker.install(textComponent);
			textComponent.putClientProperty("marker", marker); //$NON-NLS-1$
		}
		return marker;
	}

	/**
	 * Installs marker support, according to the specified preferences.
	 */
	public static void install(final JTextComponent textComponent, final Preferences preferencesNode,
	        final Gutter gutter, final Disposables disposables)
	{
		// The trailing true appears to fire the listener immediately with a null event, which the
		// null check in preferenceChange routes to updateInstalled.
		disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode, new PreferenceChangeListener()
		{
			Marker marker;
			JComponent markerGutterComponent;
			Component filler;
			DefaultMarkPainter markPainter;
			boolean enabled = false; // marker not installed

			public void preferenceChange(PreferenceChangeEvent e)
			{
				if (e == null || "marker-enabled".equals(e.getKey())) //$NON-NLS-1$
					updateInstalled();
				else if ("marker-color".equals(e.getKey())) //$NON-NLS-1$
					updateColor();
			}

			// Remembers the gutter index first used, so toggling swaps the marker component and
			// the filler in the same slot instead of appending each time.
			private int whereToInstall = -1;

			void updateInstalled()
			{
				// Defaults to enabled when the preference is absent.
				final boolean newEnabled = preferencesNode.getBoolean("marker-enabled", true); //$NON-NLS-1$

				// optimization
				if (newEnabled != enabled)
				{
					enabled = newEnabled;
					if (enabled)
					{
						// ensure that marker exists
						if (marker == null)
							createMarker();

						// install marker paint and gutter
						marker.setMarkPainter(markPainter);

						if (filler != null)
							gutter.remove(filler);

						// The index is taken before adding, so the first installed component goes
						// at the current end of the gutter.
						if (whereToInstall == -1)
							whereToInstall = gutter.getComponentCount();
						gutter.add(markerGutterComponent, whereToInstall);
					}
					else
					{
						marker.setMarkPainter(null);

						gutter.remove(markerGutterComponent);

						if (filler == null)
							filler = Utils.createFiller();

						if (whereToInstall == -1)
							whereToInstall = gutter.getComponentCount();
						// The filler keeps the gutter slot occupied while the marker is off, so
						// neighbouring gutter components do not shift.
						gutter.add(filler, Integer.valueOf(2), whereToInstall);
					}

					// Validate the changes in the gutter
					final Component parent = gutter.getParent();
					// Without a parent the gutter cannot be laid out yet, so it is only marked
					// invalid.
					if (parent != null)
					{
						parent.invalidate();
						parent.validate();
						parent.repaint();
					}
					else
						gutter.invalidate();
				}

				// When the first call finds the marker disabled, enabled is already false and the
				// block above is skipped, so the filler is created here instead.
				if (!enabled)
				{
					if (filler == null)
					{
						filler = Utils.createFiller();
						gutter.add(filler, 0);
					}
				}
			}

			void createMarker()
			{
				// Reuses a marker another caller may already have created for this component.
				marker = getMarker(textComponent);
				markerGutterComponent = marker.createGutterComponent();
				markPainter = new DefaultMarkPainter();
				// Applies the current color now, because a color change that arrived before
				// creation found no painter to update.
				updateColor();
			}

			void updateColor()
			{
				final Color color = (Color) preferencesNode.get("marker-color"); //$NON-NLS-1$
				if (markerGutterComponent != null)
					markerGutterComponent.setForeground(color);
				if (markPainter != null)
					markPainter.setColor(color);
				// Repainting while disabled would be wasted, since no painter is installed.
				if (enabled)
					textComponent.repaint();
			}
		}, true));
	}

	/**
	 * Creates action which jumps to the token related to currently selected
	 * token. If there is no currently selected token, or it is not uniquely
	 * identified with a concrete other token, or such a token does not exist,
	 * the action is disabled.
	 */
	public static Action createJumpToRelatedTokenAction(final JTextComponent textComponent)
	{
		final Marker marker = getMarker(textComponent);

		Action action = new PreferencedGenericAction("editor.jump-to-related-token", textComponent, //$NON-NLS-1$
		        new Property("MenuItemIcon", ResourceManager.getIcon("actions/jump-to-related-token.png")), //$NON-NLS-1$ //$NON-NLS-2$
		        new Property("SmallIcon", ResourceManager.getIcon("actions/jump-to-related-token.png")), //$NON-NLS-1$ //$NON-NLS-2$
		        null)
		{
			public void actionPerformed(ActionEvent e)
			{
				// Jumps to the end offset of the related fragment.
				Fragment mark = marker.getMark();
				if (mark != null)
					textComponent.setCaretPosition(mark.getEndOffset());
			}
		};

		// track marker state
		ChangeListener actionUpdater = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				action.setEnabled(marker.getMark() != null);
			}
		};
		// Called once by hand so the enabled state is correct before the first marker change.
		actionUpdater.stateChanged(null);
		marker.addChangeListener(actionUpdater);
		return action;
	}
}
