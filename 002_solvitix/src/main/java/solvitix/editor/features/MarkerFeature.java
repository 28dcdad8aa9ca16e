/*
 * Gives a text component one shared Marker, kept in the "marker" client property. It shows the
 * marker's gutter column and paints marks while "marker-enabled" is true (the default), coloring
 * both from "marker-color". It also builds a Ctrl+J action that moves the caret to the end of the
 * current mark. getMarker installs the marker without a painter, so the action works whether or
 * not marking is shown. The preference listener attaches or removes the painter and gutter column
 * as the setting changes.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.marker.GenericPalioMarkAreaSelector;
import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.Utils;

import torn.editor.common.Fragment;
import torn.editor.gutter.Gutter;
import torn.editor.marker.DefaultMarkPainter;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.marker.Marker;
import torn.gui.ExtendedAction;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

public class MarkerFeature
{
	/**
	 * Creates the marker once per component and caches it in the client property. Later calls,
	 * from install or from the action factory, get the same instance.
	 */
	private static Marker getMarker(final JTextComponent textComponent)
	{
		Marker marker = (Marker)textComponent.getClientProperty("marker");
		if (marker == null)
		{
			MarkAreaSelector markAreaSelector = new GenericPalioMarkAreaSelector();
			marker = new Marker(markAreaSelector);
			marker.setMarkPainter(null);
			marker.install(textComponent);
			textComponent.putClientProperty("marker", marker);
		}
		return marker;
	}
	
	public static void install(final JTextComponent textComponent, final Preferences preferencesNode, final Gutter gutter, Disposables disposables)
	{
		disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(
			preferencesNode,
			new PreferenceChangeListener()
			{
				Marker marker;
				JComponent markerGutterComponent;
				Component filler;
				DefaultMarkPainter markPainter;
				boolean enabled = false;
				
				public void preferenceChange(PreferenceChangeEvent e)
				{
					if (e == null || "marker-enabled".equals(e.getKey()))
						updateInstalled();
					else if ("marker-color".equals(e.getKey()))
						updateColor();
				}

				// The gutter slot chosen on the first switch is the component count at that
				// moment, which appends at the end. It is reused afterwards, so the column or its
				// filler returns to the same position on every toggle.
				private int whereToInstall = -1;
				
				void updateInstalled()
				{
					boolean newEnabled = preferencesNode.getBoolean(
						"marker-enabled", true);
					
					if (newEnabled != enabled)
					{
						enabled = newEnabled;
						
						if (enabled)
						{
							if (marker == null)
								createMarker();
							marker.setMarkPainter(markPainter);
							
							if (filler != null)
								gutter.remove(filler);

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
							// The filler is added with constraint 2 at the remembered slot, taking
							// the place of the removed column.
							gutter.add(filler, Integer.valueOf(2), whereToInstall);
						}

						Component parent = gutter.getParent();
						if (parent != null)
						{
							parent.invalidate();
							parent.validate();
							parent.repaint();
						}
						else
							gutter.invalidate();
					}
					
					// When marking is off from the start there is no transition, so a filler is
					// put at the front of the gutter here.
					if (!enabled && filler == null)
					{
						filler = Utils.createFiller();
						gutter.add(filler, 0);
					}
				}

				void createMarker()
				{
					marker = getMarker(textComponent);
					markerGutterComponent = marker.createGutterComponent();
					markPainter = new DefaultMarkPainter();
					updateColor();
				}
				
				void updateColor()
				{
					Color color = (Color)preferencesNode.get("marker-color");
					if (markerGutterComponent != null)
						markerGutterComponent.setForeground(color);
					if (markPainter != null)
						markPainter.setColor(color);
					// Repainting redraws a visible mark in the new color right away.
					if(enabled)
						textComponent.repaint();
				}
			},
			true));
	}
	
	public static Action createJumpToRelatedTokenAction(final JTextComponent textComponent)
	{
		final Marker marker = getMarker(textComponent);
		Action action = new ExtendedAction(
			Language.getText("editor.jump-to-related-token"),
			new Property("MenuItemIcon", ResourceManager.getIcon("actions/jump-to-related-token.png")),
			new Property("SmallIcon", ResourceManager.getIcon("actions/jump-to-related-token.png")),
			new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK)))
		{
			public void actionPerformed(ActionEvent e)
			{
				Fragment mark = marker.getMark();
				// Jumps to the mark's end offset. Nothing happens when there is no mark.
				if (mark != null)
					textComponent.setCaretPosition(mark.getEndOffset());
			}
		};
		
		// Keeps the action enabled only while the marker holds a mark, updating on each marker
		// change.
		ChangeListener actionUpdater = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				action.setEnabled(marker.getMark() != null);
			}
		};
		// Sets the initial enabled state before any marker change arrives.
		actionUpdater.stateChanged(null);
		marker.addChangeListener(actionUpdater);
		
		// Binds Ctrl+J in the component's focused input map to the name "jump-to-related-token".
		textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK), "jump-to-related-token");
		
		return action;
	}
}
