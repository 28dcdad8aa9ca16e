/*
 * A popup panel that lists completion choices in a mouse-aware JList, with an optional description
 * label on top, for a completion manager. The manager fills it with setContent and drives
 * selection through moveSelectionUp, moveSelectionDown and acceptSelectedItem. A flag set by
 * setContent and cleared by the next getPreferredSize call makes the list ignore mouse events
 * until the popup has been resized for the new content. How an accepted item is applied depends on
 * whether the owner is a CodeCompletionManager or a ParameterCompletionManager.
 */
package torn.editor.completion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import torn.gui.DataModels;

public class DefaultCodeCompletionPane extends JPanel implements CodeCompletionPane {
	
	protected final Object owner;
	
	protected final JLabel description;
	protected final JList list;
	
	private static final Color DESCRIPTION_BACKGROUND = new Color(200, 200, 200);
	private static final Color DESCRIPTION_FOREGROUND = new Color(180, 0, 0);
	private static final Color BORDER_COLOR = new Color(40, 40, 40);
	
	/**
	 * True from setContent until the next getPreferredSize, which pack calls. Meanwhile a resting
	 * pointer cannot select or accept items by their old positions.
	 */
	private boolean ignoreMouseMotionBetweenContentChangeAndPopupResize = false;
	

	public DefaultCodeCompletionPane(CompletionManager owner, boolean withDescription) {
		super(new BorderLayout());
		this.owner = owner;
		
		if (withDescription) {
			description = createDescription();
		} else {
			description = null;
		}
		
		list = createList();
		
		// Parameter hints are shown in a plain font; any other owner keeps the list's default
		// font.
		if (owner instanceof ParameterCompletionManager) {
			// Request a different font style (no bold)
			list.setFont( list.getFont().deriveFont(Font.PLAIN) );
		}
		
		setBorder(new LineBorder(BORDER_COLOR));
	}
	
	
	private final List createList() {
		List list = new List();
		
		list.setCellRenderer(createExpansionOpportunityRenderer());
		JScrollPane pane = new JScrollPane(list);
		pane.setBorder(null);
		add(pane);
		return list;
	}

	
	private final JLabel createDescription() {
		// The placeholder text is replaced by the description on each setContent.
		JLabel label = new JLabel("*", JLabel.LEFT);
		label.setForeground(DESCRIPTION_FOREGROUND);
		label.setBackground(DESCRIPTION_BACKGROUND);
		label.setBorder(new EmptyBorder(0, 4, 0, 4));
		add(label, BorderLayout.NORTH);
		return label;
	}
	

	public JComponent getComponent() {
		return this;
	}
	
	
	public void moveSelectionDown() {
		// Clamped at the last index: with 5 items and index 4 selected, min(4, 5) keeps 4. With no
		// selection (-1) it moves to 0.
		int min = Math.min(list.getModel().getSize() -1, list.getSelectedIndex() + 1);
		list.setSelectedIndex(min);
		list.ensureIndexIsVisible(min);
	}


	public void moveSelectionUp() {
		// Clamped at 0: from index 0, or from no selection (-1), it selects 0.
		int max = Math.max(0, list.getSelectedIndex() - 1);
		list.setSelectedIndex(max);
		list.ensureIndexIsVisible(max);
	}

	
	public void acceptSelectedItem() {
		ExpansionOpportunity item = (ExpansionOpportunity)list.getSelectedValue();
		if (item != null) {
			// A code completion owner is deactivated before the item expands; a parameter owner
			// keeps the popup open. Any other owner leaves the call without effect.
			if (owner instanceof CodeCompletionManager) {
				((CodeCompletionManager)owner).deactivate();
				item.expand();
			} else if (owner instanceof ParameterCompletionManager) {
				// Do not deactivate the popup
				item.expand();
			}
			
		}
	}


	public void setContent(String desc, java.util.List<ExpansionOpportunity> items, boolean selectFirst) {
		ignoreMouseMotionBetweenContentChangeAndPopupResize = true;
		if (description != null) {
			description.setText(desc);
		}
		// The model is replaced on every call, so any previous selection is dropped; with
		// selectFirst false no item is selected.
		list.setModel(DataModels.createListModel(items));
		if (selectFirst && !items.isEmpty()) {
			list.setSelectedIndex(0);
		}
	}
	
	
	protected ListCellRenderer createExpansionOpportunityRenderer() {
		return new Renderer();
	}
	
	
	/**
	 * Clears the mouse-ignore flag, then widens the natural size by 30, with at least 60: width 20
	 * gives 60, width 100 gives 130.
	 */
	public Dimension getPreferredSize() {
		ignoreMouseMotionBetweenContentChangeAndPopupResize = false;
		Dimension size = super.getPreferredSize();
		return new Dimension(Math.max(60, size.width + 30), size.height);
	}
		
	
	
	/**
	 * One label is stamped for every cell, so the empty validate and repaint overrides below skip
	 * work that has no effect for a rubber-stamp renderer.
	 */
	private static final class Renderer extends JLabel implements ListCellRenderer {
			
		Renderer() {
			setBorder(new EmptyBorder(0, 4, 0, 8));
			setOpaque(true);
		}

		public Component getListCellRendererComponent(
				JList l, Object o, int i, boolean isSelected, boolean cellHasFocus)
		{
			ExpansionOpportunity item = (ExpansionOpportunity)o;
			
			if (isSelected) {
				setBackground(l.getSelectionBackground());
				setForeground(l.getSelectionForeground());
			} else {
				setBackground(l.getBackground());
				setForeground(l.getForeground());
			}

			setEnabled(l.isEnabled());
			setFont(l.getFont());
			setIcon(item.getIcon());
			setText(item.getDescription());
			return this;
		}
		
		public void validate() {}
		public void revalidate() {}
		public void repaint(long tm, int x, int y, int width, int height) {}
		public void repaint(Rectangle r) {}
	}
	
	
	
	/**
	 * Never takes focus, so key input stays in the text component while the popup is open.
	 */
	private class List extends JList {
		
		public List() {
			setBorder(null);
			setRequestFocusEnabled(false);
			
			addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					if (ignoreMouseMotionBetweenContentChangeAndPopupResize) {
						return;
					}
					
					if (e.getClickCount() == 2 &&
						SwingUtilities.isLeftMouseButton(e))
					{
						acceptSelectedItem();
					}
				}
			});
			
			addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent e) {
					if (ignoreMouseMotionBetweenContentChangeAndPopupResize) {
						return;
					}
					
					int index = locationToIndex(e.getPoint());
					if (index != -1) {
						setSelectedIndex(index);
					}
				}
			});	
		}
		
		public boolean isFocusTraversable() {return false;}
		
		/**
		 * Returning the full preferred size lets the scroll pane, and so the packed popup, grow to
		 * show every item.
		 */
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}
	}
}
