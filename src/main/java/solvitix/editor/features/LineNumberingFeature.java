/*
 * Shows or hides a line-number pane at the front of an editor gutter, following the
 * "line-numbering-enabled" preference or always when forced, and offers checkbox menu items bound
 * to that preference. A preference listener, registered through Disposal and added to the given
 * Disposables, builds the pane on first use and swaps it with a filler component so the first
 * gutter slot stays occupied. The same listener applies "line-numbering-color" to the pane. After
 * each enable check it resyncs every checkbox created by createMenuElement with a null event.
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

public class LineNumberingFeature implements MenuCapable, MultiLanguageFeature {
	
	private final Preferences preferencesNode;
	/**
	 * Holds the Updater of each menu item created, so the constructor's listener can refresh every
	 * checkbox.
	 */
	private final WeakCollection preferencesListeners = new WeakCollection(new ArrayList());
	
	public LineNumberingFeature(final JTextComponent textComponent, final Gutter gutter, Preferences preferencesNode, Disposables disposables, final boolean forced) {
		this.preferencesNode = preferencesNode;

		disposables.add( Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode, new PreferenceChangeListener() {
            // Pane and filler are created lazily and reused; enabled records what is currently
            // shown and starts as hidden.
            LineNumberPane lineNumberPane = null;
            Component filler;
            boolean enabled = false;

            public void preferenceChange(PreferenceChangeEvent e) {
                // A null event is treated as a full refresh of the enabled state.
                if(e == null || "line-numbering-enabled".equals(e.getKey())) {
                    updateEnabled();
                } else if("line-numbering-color".equals(e.getKey())) {
                    this.updateColor();
                }
            }

            void updateColor() {
                if( lineNumberPane != null )
                    lineNumberPane.setForeground( (Color)preferencesNode.get("line-numbering-color") );
            }

            void updateEnabled() {
                // forced keeps numbering on whatever the stored value; the preference defaults to
                // false.
                boolean newEnabled = forced || preferencesNode.getBoolean("line-numbering-enabled", false);

                // Only an actual change touches the gutter; e.g. going from false to true creates
                // the pane if needed, attaches it to the text component and puts it at index 0 in
                // place of the filler.
                if(newEnabled != enabled) {
                    enabled = newEnabled;
                    if(enabled) {
                        if( lineNumberPane == null )
                            createLineNumberPane();

                        lineNumberPane.setTextComponent(textComponent);

                        if(filler != null) {
                            gutter.remove(filler);
                        }
                        gutter.add(lineNumberPane, 0);
                    } else {
                        lineNumberPane.setTextComponent(null);
                        gutter.remove(lineNumberPane);
                        if(filler == null)
                            filler = Utils.createFiller();
                        gutter.add(filler, 0);
                    }

                    // Relayout from the gutter's parent when there is one so the width change
                    // shows; without a parent the gutter is only marked invalid.
                    Component parent = gutter.getParent();
                    if( parent != null ) {
                        parent.invalidate();
                        parent.validate();
                        parent.repaint();
                    } else {
                        gutter.invalidate();
                    }
                }

                // Covers the first call with numbering off: enabled starts false, so no change is
                // seen and the branch above never adds the filler.
                if(!enabled && filler == null) {
                    filler = Utils.createFiller();
                    gutter.add(filler, 0);
                }

                // Each checkbox rereads the stored preference.
                for( Iterator i = preferencesListeners.iterator(); i.hasNext(); )
                    ((PreferenceChangeListener)i.next()).preferenceChange(null);
            }

            void createLineNumberPane() {
                lineNumberPane = new LineNumberPane();
                lineNumberPane.setAlign( 4 );
                Font font = UIManager.getFont("TextPane.font");
                // The numbers use the text pane font at 95 percent size, e.g. 12 pt becomes 11.4
                // pt.
                font = font.deriveFont(Font.PLAIN, font.getSize() * 0.95f);
                lineNumberPane.setFont(font);
                lineNumberPane.setBackground( Utils.brighter( UIManager.getColor("Panel.background"), 0.85 ) );
                lineNumberPane.setForeground( (Color)preferencesNode.get("line-numbering-color") );
            }
        }, true) );
	}

	/**
	 * Each call makes a new checkbox whose Updater writes its state to the preference on change
	 * and reads it back on preference change. The initial preferenceChange(null) runs before the
	 * change listener is attached, so building the item writes nothing. When forced, the checkbox
	 * still shows only the stored preference.
	 */
	public JMenuItem createMenuElement() {
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem( Language.getText("editor.line-numbering-enabled") );
        item.setBorder(new EmptyBorder(0, 10, 0, 0));
        item.setPreferredSize(new Dimension(item.getPreferredSize().width, 20));
        class Updater implements ChangeListener, PreferenceChangeListener {
            public void stateChanged(ChangeEvent e) {
                preferencesNode.put("line-numbering-enabled", item.isSelected());
            }

            public void preferenceChange(PreferenceChangeEvent e) {
                item.setSelected(preferencesNode.getBoolean("line-numbering-enabled", false));
            }
        };
        Updater updater = new Updater();
        updater.preferenceChange(null);
        item.addChangeListener(updater);
        preferencesListeners.add(updater);
        return item;
	}
}
