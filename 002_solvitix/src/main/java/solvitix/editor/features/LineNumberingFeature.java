/*
 * Shows a line-number column at the front of an editor gutter whenever the
 * "line-numbering-enabled" preference is true or the feature is forced, and tracks its color from
 * "line-numbering-color". A preference listener owns the lazily built pane and a filler component
 * that takes slot 0 while numbering is off. Menu check boxes from createMenuElement write the same
 * preference. After every enable update, the listener calls their updaters with a null event so
 * each box re-reads the stored value.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;
import palio.application.util.Utils;

import torn.editor.features.LineNumberPane;
import torn.editor.gutter.Gutter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.WeakCollection;

public class LineNumberingFeature implements MenuCapable
{
	private final Preferences preferencesNode;
	/**
	 * Holds the Updater of each check box made by createMenuElement so that updateEnabled can
	 * resync them all.
	 */
	private final WeakCollection preferencesListeners = new WeakCollection(new ArrayList());
    
	public LineNumberingFeature(final JTextComponent textComponent, final Gutter gutter, final Preferences preferencesNode, Disposables disposables, final boolean forced)
	{
		this.preferencesNode = preferencesNode;
		disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(
			preferencesNode,
			new PreferenceChangeListener()
			{
				LineNumberPane lineNumberPane = null;
				Component filler;
				// Starts false, so the first call only produces a transition when numbering should
				// be on; the off case is handled by the filler step below.
				boolean enabled = false;

				public void preferenceChange(PreferenceChangeEvent e)
				{
					if (e == null || "line-numbering-enabled".equals(e.getKey()))
						updateEnabled();
					else if ("line-numbering-color".equals(e.getKey()))
						updateColor();
				}

				void updateColor()
				{
					if (lineNumberPane != null)
						lineNumberPane.setForeground((Color)preferencesNode.get("line-numbering-color"));
				}
				
				void updateEnabled()
				{
					// When forced is true the preference is ignored and the column always shows.
					boolean newEnabled = forced ||
						preferencesNode.getBoolean(
							"line-numbering-enabled", false);
					
					// Gutter components are swapped only on a real change, so a repeated event
					// never adds the pane or filler twice.
					if (newEnabled != enabled)
					{
						enabled = newEnabled;
						
						if (enabled)
						{
							if (lineNumberPane == null)
								createLineNumberPane();
							lineNumberPane.setTextComponent(textComponent);

							if (filler != null)
								gutter.remove(filler);
							gutter.add(lineNumberPane, 0);
						}
						else
						{
							// This branch follows an earlier switch-on, so the pane already exists
							// here.
							lineNumberPane.setTextComponent(null);
							
							gutter.remove(lineNumberPane);
							if (filler == null)
								filler = Utils.createFiller();
							gutter.add(filler, 0);
						}

						// Revalidating the parent lets the layout absorb the width change caused
						// by adding or removing the column.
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
					
					// On a first call with numbering off, no transition happened, so a filler is
					// placed at slot 0 here instead.
					if (!enabled && filler == null)
					{
						filler = Utils.createFiller();
						gutter.add(filler, 0);
					}

					for (Iterator i = preferencesListeners.iterator(); i.hasNext();)
						((PreferenceChangeListener)i.next()).preferenceChange(null);
				}
				
				void createLineNumberPane()
				{
					lineNumberPane = new LineNumberPane();
					lineNumberPane.setAlign(4);
					Font font = UIManager.getFont("TextPane.font");
					// Shrinks the text font to 95 percent, e.g. 12 pt becomes 11.4 pt.
					font = font.deriveFont(Font.PLAIN, font.getSize() * 0.95f);
					lineNumberPane.setFont(font);
					lineNumberPane.setBackground(Utils.brighter(UIManager.getColor("Panel.background"), 0.85));
					lineNumberPane.setForeground((Color)preferencesNode.get("line-numbering-color"));
				}
			}, true));
	}
	
	public JMenuItem createMenuElement()
	{
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(
			Language.getText("editor.line-numbering-enabled"));
		item.setBorder(new EmptyBorder(0, 10, 0, 0));
		item.setPreferredSize(new Dimension(item.getPreferredSize().width, 20));
		
		class Updater implements ChangeListener, PreferenceChangeListener
		{
			public void stateChanged(ChangeEvent e)
			{
				// Any model change on the item writes its current selected state back to the
				// preference.
				preferencesNode.put("line-numbering-enabled", item.isSelected());
			}
			
			public void preferenceChange(PreferenceChangeEvent e)
			{
				item.setSelected(preferencesNode.getBoolean(
					"line-numbering-enabled", false));
			}
		}
		
		Updater updater = new Updater();
		// Sets the box from the stored preference before its listener is attached.
		updater.preferenceChange(null);
		item.addChangeListener(updater);
		preferencesListeners.add(updater);
		
		return item;
	}
}
