package torn.editor.gutter;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Component used to display line numbers and other associated with each line information.
 */
public class Gutter extends JPanel {

	// instance variables
	private final JTextComponent textComponent;

	private int bottomInset = 0;

	private final Border gutterBorder = new GutterBorder();
	/**
	 * The layout keeps no state, so one instance is shared by every gutter.
	 */
	private static final Layout gutterLayout = new Layout();

	/**
	 * Creates new Gutter instance with LayoutManager which is just horizontally
	 * stored components from left to right or from right to left depending on orientation.
	 * The component have white background and default border which looks like
	 * vertical line near the right side bar of the component.
	 * Editor's JScrollPane have own horizontal scrollbar the Gutter's bottom inset
	 * is updated to be equal with the height of the horizontal scrollbar.
	 *
	 * @param textComponent component to attach to
	 * @param leftToRight if true the gutter orientation is from left
	 *                    to right otherwise it's vice versa
	 *
	 * @throws IllegalArgumentException if textComponent is null reference
	 */
	public Gutter(JTextComponent textComponent, boolean leftToRight) {
		super(gutterLayout);
		setComponentOrientation(
			leftToRight ?
				ComponentOrientation.LEFT_TO_RIGHT :
				ComponentOrientation.RIGHT_TO_LEFT
		);
		if (textComponent == null) {
			throw new IllegalArgumentException("Null component");
		}
		this.textComponent = textComponent;
		setBackground(Color.white);
		// A resize of the text component is when its scroll pane may have shown or hidden the
		// horizontal scrollbar, so the bottom inset is checked again.
		textComponent.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ce) {
				updateBorder();
			}
		});
		// At construction the text component may not be inside a scroll pane yet, or may not be
		// laid out yet. In either case the inset starts at 0 and is corrected on the first resize.
		bottomInset = getDesiredBottomInset();
		// The 2 pixel gap goes on the side facing away from the text. The bottom inset keeps the
		// gutter's children from reaching the area beside the horizontal scrollbar, so their rows
		// stay level with the text lines.
		setBorder(new CompoundBorder(
			new EmptyBorder(0, leftToRight? 2 : 0, bottomInset, leftToRight? 0 : 2),
			gutterBorder
		));
	}

	private static JScrollPane getScrollPane(Component component) {
		// The search starts at the parent, so the component itself is never returned. It returns
		// null when no ancestor is a JScrollPane.
		do {
			component = component.getParent();
		} while (component != null && !(component instanceof JScrollPane));
		return (JScrollPane)component;
	}
	
	private int getDesiredBottomInset() {
		JScrollPane scrollPane = getScrollPane(textComponent);
		if (scrollPane == null) {
			return 0; // not in JScrollPane
		}
		JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
		// A bar that is not visible, or not yet laid out, gives a height of 0.
		return scrollBar != null && scrollBar.isVisible() ? scrollBar.getHeight() : 0;
	}
	
	private void updateBorder() {
		int desiredInset = getDesiredBottomInset();
		// The border is rebuilt only when the inset really changes. This avoids a revalidate and
		// repaint on every resize.
		if (bottomInset != desiredInset) {
			bottomInset = desiredInset;
			// The orientation is read back from the component because the constructor argument is
			// not stored.
			boolean leftToRight = getComponentOrientation().isLeftToRight();
			setBorder(new CompoundBorder(
				new EmptyBorder(0, leftToRight? 2 : 0, bottomInset, leftToRight? 0 : 2),
				gutterBorder
			));
			revalidate();
			repaint();
		}
	}
	
	/**
	 * Simple layout manager which stores the gutter's components from left to right or
	 * from right to left depending on orientation.
	 */
	private static final class Layout implements LayoutManager2 {
		public void addLayoutComponent(String name, Component comp) {}
		public void addLayoutComponent(Component comp, Object constraints) {}
		public void removeLayoutComponent(Component comp) {}
		public void invalidateLayout(Container target) {}

		public void layoutContainer(Container target) {
			Insets insets = target.getInsets();
			// Every child gets the full inner height. Only the widths differ between children.
			int componentHeight = target.getHeight() - insets.top - insets.bottom;
			if (target.getComponentOrientation().isLeftToRight()) {
				int x = insets.left;
				for (int i = 0, n = target.getComponentCount(); i < n; ++i) {
					// Every child must be a JComponent, or this cast throws ClassCastException.
					JComponent component = (JComponent)target.getComponent(i);
					int width = component.getPreferredSize().width;
					component.setBounds(x, insets.top, width, componentHeight);
					x += width;
				}
			} else {
				// Right to left starts at the inner right edge, and each child is placed to the
				// left of the previous one.
				int x = target.getWidth() - insets.right;
				for (int i = 0, n = target.getComponentCount(); i < n; ++i) {
					JComponent component = (JComponent)target.getComponent(i);
					int width = component.getPreferredSize().width;
					component.setBounds(x - width, insets.top, width, componentHeight);
					x -= width;
				}
			}
		}

		public Dimension minimumLayoutSize     (Container target) {
			// The height is 0 because the parent decides the height. Only the width comes from the
			// children.
			return new Dimension(preferredWidth(target), 0);
		}
		
		public Dimension preferredLayoutSize   (Container target) {
			return new Dimension(preferredWidth(target), 0);
		}
		
		public Dimension maximumLayoutSize     (Container target) {
			return new Dimension(preferredWidth(target), Integer.MAX_VALUE);
		}

		private int preferredWidth(Container target) {
			Insets insets = target.getInsets();
			int width = 0;
			for (int i = 0, n = target.getComponentCount(); i < n; ++i) {
				width += target.getComponent(i).getPreferredSize().width;
			}
			// For example, children 30 and 10 wide with insets of 2 and 2 give 44.
			return width + insets.left + insets.right;
		}

		public float getLayoutAlignmentX       (Container target) {return 0.5f;}
		public float getLayoutAlignmentY       (Container target) {return 0.5f;}
	}

}
