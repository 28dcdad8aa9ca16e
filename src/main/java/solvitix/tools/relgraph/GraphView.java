package solvitix.tools.relgraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import solvitix.tools.relgraph.ReferenceGraph.Node;
import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Object reference graph view.
 */
public class GraphView extends JPanel {
	
	/**
	 * Cell width.
	 */
	private static final int CELL_WIDTH = 80;
	/**
	 * Cell height.
	 */
	private static final int CELL_HEIGHT = 200;
	/**
	 * Node width.
	 */
	private static final int NODE_WIDTH = 30;
	/**
	 * Node height.
	 */
	private static final int NODE_HEIGHT = 30;
	/**
	 * Node background.
	 */
	private static final Color NODE_BACKGROUND = new Color(255, 255, 210);
	/**
	 * Node foreground (border).
	 */
	private static final Color NODE_FOREGROUND = new Color(0, 0, 0);
	/**
	 * Not selected connection color.
	 */
	private static final Color NOT_SELECTED_CONNECTION_COLOR = new Color(20, 20, 20);
	/**
	 * Selected connection color.
	 */
	private static final Color SELECTED_CONNECTION_COLOR = new Color(0, 0, 0);
	/**
	 * Open selected object action.
	 */
	private final Action action_open = new GenericAction(Language.getText("objects.graph.open"), new MethodInvocation(this, "open"));
	/**
	 * Remove selected node action.
	 */
	private final Action action_removeSelectedNode = new GenericAction(Language.getText("objects.graph.remove"), new MethodInvocation(this, "removeSelectedNode"));
	/**
	 * Remove most referenced node.
	 */
	private final Action action_removeMostReferenced = new GenericAction(Language.getText("objects.graph.remove-most-referenced"), new MethodInvocation(this, "removeMostReferenced"));
	/**
	 * Object relationship tools.
	 */
	private final ObjectRelationshipTools relationship;
	/**
	 * Reference graph.
	 */
	private final ReferenceGraph referenceGraph;
	
	/**
	 * The "-" string separates the graph-wide action from the node actions.
	 */
	public Object[] getActions() { return new Object[] { action_removeMostReferenced, "-", action_open, action_removeSelectedNode }; }
	
	/**
	 * Creates new object.
	 * 
	 * @param relationship object relationship tools
	 * @param referenceGraph reference graph
	 * @param rootObjects root objects
	 */
	public GraphView(ObjectRelationshipTools relationship, ReferenceGraph referenceGraph, Collection<OmeaObjectId> rootObjects) {
		this.relationship = relationship;
		this.referenceGraph = referenceGraph;
		setupReferenceGraph(rootObjects);
		// A non-null tooltip text registers the panel with the tooltip manager, so
		// getToolTipText(MouseEvent) is asked per position.
		setToolTipText("");
		setOpaque(true);
		setBackground(Color.white);
		addMouseListener(new MouseAdapter() {
			
			public void mouseReleased(MouseEvent e) {
				// The popup opens on release and also selects the node under the cursor, so the
				// popup actions apply to that node.
				if ((e.getClickCount() == 1) && SwingUtilities.isRightMouseButton(e)) {
					showPopupMenu(e);
				}
			}
			
			public void mousePressed(MouseEvent e) {
				Node node = getNodeAt(e.getX(), e.getY());
				if (node != null) {
					setSelectedNode(node);
				}
			}
			
			public void mouseClicked(MouseEvent e) {
				if ((e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e)) {
					open();
				}
			}
			
		});
	}
	
	/**
	 * Selected node.
	 */
	private Node selectedNode = null;
	
	/**
	 * Set selected node.
	 * 
	 * @param node new value
	 */
	public void setSelectedNode(Node node) {
		// Both the old and the new node are repainted, so the selection frame and the bold
		// connections move together.
		if (node != this.selectedNode) {
			if (this.selectedNode != null) {
				repaintNode(this.selectedNode);
			}
			this.selectedNode = node;
			if (this.selectedNode != null) {
				repaintNode(this.selectedNode);
			}
			action_open.setEnabled(this.selectedNode != null);
			action_removeSelectedNode.setEnabled(this.selectedNode != null);
		}
	}
	
	/**
	 * Repaints node and all its connections.
	 * 
	 * @param node node
	 */
	private void repaintNode(Node node) {
		Rectangle nodeRect = new Rectangle();
		Rectangle referencedNodeRect = new Rectangle();
		Rectangle connectionRect = new Rectangle();
		
		getNodeRect(node, nodeRect);
		repaint(nodeRect);
		// References to objects without a node in the graph have no drawn line and are skipped.
		for (OmeaObjectId omeaObjectId : node.getReferencedObjects()) {
			Node referencedNode = referenceGraph.getNodeWith(omeaObjectId);
			if (referencedNode == null) {
				continue;
			}
			getNodeRect(referencedNode, referencedNodeRect);
			getConnectionRect(nodeRect, referencedNodeRect, connectionRect);
			repaint(connectionRect);
		}
	}
	
	/**
	 * Returns selected node.
	 * 
	 * @return selected node.
	 */
	public Node getSelectedNode() {
		return this.selectedNode;
	}
	
	/**
	 * Assigns row and column numbers to nodes and computes the grid size.
	 * 
	 * @param initialObjects initial root objects
	 */
	private void setupReferenceGraph(Collection<OmeaObjectId> initialObjects) {
		// Breadth-first layering: row 0 holds the roots, row k holds unplaced objects referenced
		// from row k-1. A node keeps the first row it reaches because row stays -1 only until it
		// is placed, which also ends the loop on cycles.
		ArrayList<OmeaObjectId> currentRowObjects = new ArrayList<OmeaObjectId>();
		ArrayList<OmeaObjectId> referencedObjects = new ArrayList<OmeaObjectId>();
		int row;
		int column;
		Node node;
		OmeaObjectId object;
		int n;
		int maxColumns;
		
		currentRowObjects.addAll(initialObjects);
		row = 0;
		maxColumns = 0;
		while (!currentRowObjects.isEmpty()) {
			column = 0;
			n = currentRowObjects.size();
			for (int i = 0; i < n; i++) {
				object = currentRowObjects.get(i);
				node = referenceGraph.getNodeWith(object);
				// Duplicates within a row and objects already placed are skipped, so each node
				// gets exactly one cell.
				if ((node != null) && (node.row == -1)) {
					node.row = row;
					node.column = column++;
					referencedObjects.addAll(node.getReferencedObjects());
				}
			}
			row++;
			maxColumns = Math.max(maxColumns, column);
			currentRowObjects.clear();
			currentRowObjects.addAll(referencedObjects);
			referencedObjects.clear();
		}
		// Nodes unreachable from the roots are placed together in one extra row below the layers.
		column = 0;
		for (Node iterNode : referenceGraph.getNodes()) {
			if (iterNode.row == -1) {
				iterNode.row = row;
				iterNode.column = column++;
			}
		}
		maxColumns = Math.max(maxColumns, column);
		// The extra row is always counted, even when empty, so the grid has one more row than
		// there are layers.
		row++;
		rowCount = row;
		columnCount = maxColumns;
	}
	
	/**
	 * Number of rows.
	 */
	private int rowCount;
	/**
	 * Number of columns.
	 */
	private int columnCount;
	
	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		// Example: 5 columns and 3 rows with no insets give 400 by 600 pixels.
		return new Dimension(insets.left + insets.right + columnCount * CELL_WIDTH, insets.top + insets.bottom + rowCount * CELL_HEIGHT);
	}
	
	public Rectangle getNodeRect(Node node) {
		return getNodeRect(node, new Rectangle());
	}
	
	/**
	 * Returns connection rectangle.
	 * 
	 * @param nodeRect node rectangle
	 * @param referencedNodeRect referenced node rectangle
	 * @param rect connection rectangle
	 * @return connection rectangle
	 */
	public Rectangle getConnectionRect(Rectangle nodeRect, Rectangle referencedNodeRect, Rectangle rect) {
		// The 10-pixel margin and +21 extent cover the arrowhead and line width around the segment
		// between the two line end points (bottom centre of the node, top centre of the referenced node).
		rect.x = Math.min(nodeRect.x, referencedNodeRect.x) + 15 - 10;
		rect.y = Math.min(nodeRect.y + NODE_HEIGHT, referencedNodeRect.y) - 10;
		rect.width = Math.abs(nodeRect.x - referencedNodeRect.x) + 21;
		rect.height = Math.abs(nodeRect.y + NODE_HEIGHT - referencedNodeRect.y) + 21;
		return rect;
	}
	
	/**
	 * Returns node rectangle.
	 * 
	 * @param node node
	 * @param rect result
	 * @return node rectangle
	 */
	public Rectangle getNodeRect(Node node, Rectangle rect) {
		Insets insets = getInsets();
		
		rect.x = CELL_WIDTH * node.column + insets.left;
		rect.y = CELL_HEIGHT * node.row + insets.top;
		// The extra pixel covers the right and bottom edges drawn by drawRect.
		rect.width = NODE_WIDTH + 1;
		rect.height = NODE_HEIGHT + 1;
		return rect;
	}
	
	/**
	 * Returns node under point (px, py).
	 * 
	 * @param px x coord
	 * @param py y coord
	 * @return node at point px, py
	 */
	public Node getNodeAt(int px, int py) {
		Insets insets = getInsets();
		px -= insets.left; py -= insets.top;
		// Only the top-left NODE_WIDTH by NODE_HEIGHT part of each cell is a node; the rest of the
		// cell is gap. Example: x=95 gives 95 % 80 = 15, within the node in column 1.
		if (((px % CELL_WIDTH) <= NODE_WIDTH) && ((py % CELL_HEIGHT) <= NODE_HEIGHT)) {
			return referenceGraph.getNodeAt(px / CELL_WIDTH, py / CELL_HEIGHT);
		}
		else {
			return null;
		}
	}
	
	public void paintComponent(Graphics g) {
		Rectangle clip;
		Node referencedNode;
		
		clip = g.getClipBounds();
		g.setColor(Color.white);
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		
		Rectangle nodeRect = new Rectangle();
		Rectangle referencedNodeRect = new Rectangle();
		Rectangle connectionRect = new Rectangle();
		
		int x1, y1;
		int x2, y2;
		
		// Nodes and connections are tested against the clip separately, so a line may be drawn
		// even when its end nodes lie outside it.
		for (Node node : referenceGraph.getNodes()) {
			getNodeRect(node, nodeRect);
			if (clip.intersects(nodeRect)) {
				paintNode(g, node, nodeRect.x, nodeRect.y);
			}
			// draw connections
			for (OmeaObjectId omeaObjectId : node.getReferencedObjects()) {
				referencedNode = referenceGraph.getNodeWith(omeaObjectId);
				if (referencedNode != null) {
					getNodeRect(referencedNode, referencedNodeRect);
					
					// A line starts at the bottom centre of the source node and ends at the top
					// centre of the referenced node.
					x1 = nodeRect.x + 15; y1 = nodeRect.y + NODE_HEIGHT;
					x2 = referencedNodeRect.x + 15; y2 = referencedNodeRect.y;
					getConnectionRect(nodeRect, referencedNodeRect, connectionRect);
					if (clip.intersects(connectionRect)) {
						paintConnection(g, node, x1, y1, x2, y2);
					}
				}
			}
		}
	}
	
	/**
	 * Paints node at (px, py) coordinates.
	 * 
	 * @param g graphics
	 * @param node node
	 * @param px x coord
	 * @param py y coord
	 */
	private void paintNode(Graphics g, Node node, int px, int py) {
		g.setColor(NODE_BACKGROUND);
		g.fillRect(px, py, NODE_WIDTH, NODE_HEIGHT);
		g.setColor(NODE_FOREGROUND);
		g.drawRect(px, py, NODE_WIDTH, NODE_HEIGHT);
		if (node == this.selectedNode) {
			g.drawRect(px + 2, py + 2, NODE_WIDTH - 4, NODE_HEIGHT - 4);
		}
		FontMetrics fm = g.getFontMetrics();
		String text = node.getObject().toString();
		int textWidth = fm.stringWidth(text);
		int textHeight = fm.getHeight();
		px += (NODE_WIDTH - textWidth) / 2;
		py += (NODE_HEIGHT - textHeight) / 2;
		g.drawString(text, px, py + fm.getAscent());
	}
	
	/**
	 * General path.
	 */
	private static final GeneralPath path = new GeneralPath();
	/**
	 * Polygon for arrow.
	 */
	private static final Polygon polygon = new Polygon();
	/**
	 * Wide stroke.
	 */
	private static final Stroke fatStroke = new BasicStroke(3f);
	/**
	 * Node popup menu.
	 */
	private JPopupMenu popupMenu;
	
	/**
	 * Paints reference line.
	 * 
	 * @param g graphics
	 * @param node the source node
	 * @param x1 x-src coord
	 * @param y1 y-src coord
	 * @param x2 x-tgt coord
	 * @param y2 y-tgt coord
	 */
	private void paintConnection(Graphics g, Node node, int x1, int y1, int x2, int y2) {
		// The arrowhead is 12 pixels long and 8 wide, built from the unit direction (w/z, h/z) and
		// its perpendicular. Coinciding endpoints give z = 0 and NaN coordinates.
		g.setColor((node == this.selectedNode) ? SELECTED_CONNECTION_COLOR : NOT_SELECTED_CONNECTION_COLOR);
		// drawing arrows
		double h = y2 - y1, w = x2 - x1;
		double z = Math.sqrt(w * w + h * h);
		// (x0, y0) is the base of the arrowhead; the line stops there so it does not poke through
		// the tip.
		double x0 = x2 - 12.0 * w / z, y0 = y2 - 12.0 * h / z;
		polygon.reset();
		polygon.addPoint(x2, y2);
		polygon.addPoint((int)Math.round(x0 + 4.0 * h / z), (int)Math.round(y0 - 4.0 * w / z));
		polygon.addPoint((int)Math.round(x0 - 4.0 * h / z), (int)Math.round(y0 + 4.0 * w / z));
		polygon.addPoint(x2, y2);
		g.fillPolygon(polygon);
		// line
		x2 = (int)Math.round(x0); y2 = (int)Math.round(y0);
		// The selected node's lines are drawn as a filled band 2 pixels wide, since Graphics may
		// not support stroke widths.
		if (node == this.selectedNode) {
			polygon.reset();
			polygon.addPoint(x1 - 1, y1);
			polygon.addPoint(x1 + 1, y1);
			polygon.addPoint(x2 + 1, y2);
			polygon.addPoint(x2 - 1, y2);
			g.fillPolygon(polygon);
		}
		else {
			g.setColor(Color.black);
			g.drawLine(x1, y1, x2, y2);
		}
	}
	
	/**
	 * Any lookup failure simply shows no tooltip.
	 */
	public String getToolTipText(MouseEvent e) {
		try {
			Node node = getNodeAt(e.getX(), e.getY());
			if (node == null) {
				return null;
			}
			else {
				OmeaObject object = relationship.getContext().get(node.getObject(), false);
				if (object == null) {
					return null;
				}
				else {
					return object.toString();
				}
			}
		}
		catch (OmeaException ex) {
			return null;
		}
	}
	
	/**
	 * Opens selected object.
	 */
	public void open() {
		// Opening hands the object to the relationship selector and does nothing when no selector
		// is set.
		if ((this.selectedNode != null) && (this.relationship.getSelector() != null)) {
			relationship.getSelector().setSelectedItem(this.selectedNode.getObject());
		}
	}
	
	/**
	 * Removes selected node from reference graph.
	 */
	public void removeSelectedNode() {
		if (this.selectedNode != null) {
			referenceGraph.removeNode(this.selectedNode);
			repaint();
		}
	}
	
	/**
	 * Removes node with most references to it.
	 */
	public void removeMostReferenced() {
		// Starting at zero means nodes with no referees are never removed; ties keep the first
		// node found.
		int maxRefereeCount = 0;
		Node bestNode = null;
		for (Node node : referenceGraph.getNodes()) {
			int refereeCount = node.getRefereeObjects().size();
			if (refereeCount > maxRefereeCount) {
				maxRefereeCount = refereeCount;
				bestNode = node;
			}
		}
		if (bestNode != null) {
			referenceGraph.removeNode(bestNode);
			repaint();
		}
	}
	
	/**
	 * Shows popup menu.
	 * 
	 * @param e mouse event
	 */
	private void showPopupMenu(MouseEvent e) {
		Node node = getNodeAt(e.getX(), e.getY());
		if (node != null) {
			setSelectedNode(node);
			// The menu is built once and reused; its actions follow the selection state.
			if (this.popupMenu == null) {
				this.popupMenu = createPopupMenu();
			}
			this.popupMenu.show(this, e.getX(), e.getY());
		}
	}
	
	/**
	 * Creates popup menu.
	 * 
	 * @return popup menu.
	 */
	private JPopupMenu createPopupMenu() {
		return GUIUtils.createPopupMenu(new Object[] { action_open, action_removeSelectedNode });
	}
	
}
