/*
 * Lays out grids with SpringLayout: the first method adds the components to a new panel in
 * row-major order, and the second replaces the container's layout and sets each cell's x, width, y
 * and height springs. It finally ties the container's east and south edges to the grid's total
 * size.
 */
package palio.application.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays components out in a grid whose columns are as wide as their widest cell and whose rows are
 * as high as their highest cell. Cells are xPad/yPad apart; with outerX/outerY the same gap also
 * stands before the first column/row and after the last.
 */
public class SpringUtilities {

	public static JPanel makeCompactGrid(int rows, int cols, int xPad, int yPad, boolean outerX, boolean outerY, Component... components) {
		JPanel panel = new JPanel(new SpringLayout());
		for (Component component : components)
			panel.add(component);
		makeCompactGrid(panel, rows, cols, xPad, yPad, outerX, outerY);
		return panel;
	}

	/**
	 * The container must hold at least rows*cols components, cell (r, c) being component r*cols +
	 * c; with fewer, getComponent throws.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int xPad, int yPad, boolean outerX, boolean outerY) {
		SpringLayout layout = new SpringLayout();
		// The new layout is installed first because constraints() reads it back from the
		// container.
		parent.setLayout(layout);

		// With two columns whose widest cells are 50 and 120, xPad 8 and outerX false, the columns
		// start at 0 and 58 and x ends at 178; with outerX true they start at 8 and 66 and x ends
		// at 194.
		Spring x = Spring.constant(outerX ? xPad : 0);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, constraints(parent, r, c, cols).getWidth());
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints constraints = constraints(parent, r, c, cols);
				constraints.setX(x);
				constraints.setWidth(width);
			}
			x = Spring.sum(x, width);
			if (c < cols - 1 || outerX)
				x = Spring.sum(x, Spring.constant(xPad));
		}

		// Rows follow the same steps as columns, using heights, yPad and outerY.
		Spring y = Spring.constant(outerY ? yPad : 0);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, constraints(parent, r, c, cols).getHeight());
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints constraints = constraints(parent, r, c, cols);
				constraints.setY(y);
				constraints.setHeight(height);
			}
			y = Spring.sum(y, height);
			if (r < rows - 1 || outerY)
				y = Spring.sum(y, Spring.constant(yPad));
		}

		// Tying the east and south edges to the final x and y makes the container's preferred size
		// cover the whole grid.
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.EAST, x);
		parentConstraints.setConstraint(SpringLayout.SOUTH, y);
	}

	private static SpringLayout.Constraints constraints(Container parent, int row, int col, int cols) {
		return ((SpringLayout) parent.getLayout()).getConstraints(parent.getComponent(row * cols + col));
	}
}
