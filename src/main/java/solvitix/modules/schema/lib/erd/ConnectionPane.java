/*
 * Shows an editable label box for a connection: a cascade toggle button and an uppercase name
 * field in a 20-pixel-high frame centred horizontally on a point. Five properties are registered
 * statically: name, location, cascade, visible and connection. Each setter with a body returns
 * early when the element is read-only or the value is unchanged; otherwise it updates the Swing
 * children and then fires the property change. User edits in the button or field go back through
 * putValue instead of the setters. Size and bounds updates are skipped while isChanging() holds,
 * and validateProperties reruns both.
 */
package solvitix.modules.schema.lib.erd;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

import solvitix.util.Language;

import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.parts.SpeedButton;
import torn.schema.parts.SpeedEdit;
import torn.schema.util.InteractionMode;
import torn.schema.util.PropertyHandlers;
import torn.schema.util.SchemaUtils;
import torn.schema.util.StandardElement;

public class ConnectionPane extends StandardElement implements ERDConstants
   {
	private final SpeedButton cascadeButton;
	private final SpeedEdit nameEdit;

	/**
	 * The width of pane.
	 */
	private int width;

	public String getElementClass()
	   {
		return "ConnectionPane";
	   }

	public Icon getIcon()
	   {
		return ERDLibrary.BLUE_CONNECTION_ICON;
	   }

	public final int getPreferredLayer()
	   {
		return 18;
	   }

	public ConnectionPane(SymbolLibrary library, Schema schema) throws SchemaException
	   {
		super(library, schema);
		// The visible property starts FALSE, and setVisible returns early for an unchanged value,
		// so the control must be hidden here to match it.
		control.setVisible(false);
		// Instance field initialisers run before this body whatever their position in the class,
		// so name, cascade and actionListener are already set; the icon matches the FALSE cascade
		// default.
		cascadeButton = new SpeedButton(this, schema, Language.getText("schema.lib.erd.connection.cascade"), NOT_CASCADE_ICON, true, true);
		nameEdit = new SpeedEdit(this, schema, name, new SpeedEdit.AllUpperDocument());
		cascadeButton.addActionListener(actionListener);
		nameEdit.addActionListener(actionListener);
		// Both children go in at index 0, so the name field, added second, ends up first in the
		// child order.
		control.add(cascadeButton, 0);
		control.add(nameEdit, 0);
		recalculateSize();
	   }

	/**
	 * Returns the size of pane.
	 * 
	 * @return the size of pane.
	 */
	public Dimension getComponentSize()
	   {
		// The fixed height of 20 matches the height used by updateBounds.
		return new Dimension(width, 20);
	   }

	protected final JComponent createWrappedComponent()
	   {
		return new ConnectionPaneComponent();
	   }

	private void recalculateSize()
	   {
		if (isChanging()) return;
		// The 32 extra pixels hold the button and padding; the field gets width - 22, so a
		// 50-pixel name gives width 82 and a 60-pixel field.
		width = nameEdit.getFontMetrics(nameEdit.getFont()).stringWidth(name) + 32;
	   }

	private void updateBounds()
	   {
		if (isChanging()) return;
		// Centres on location: for location (100, 50) and width 82 the bounds are (59, 41, 82,
		// 20).
		control.setBounds((int)location.getX() - width / 2, (int)location.getY() - 9, width, 20);
		doLayout();
	   }

	private void doLayout()
	   {
		cascadeButton.setBounds(3, 3, 14, 14);
		nameEdit.setBounds(19, 2, width - 22, 16);
		control.repaint();
	   }

	protected final void fireHighlightChanged()
	   {
		super.fireHighlightChanged();
		// The frame colour in paintComponent depends on isHighlighted, so the pane is laid out and
		// repainted after the change.
		doLayout();
	   }

	private final ActionListener actionListener = new ActionListener()
	   {
		public void actionPerformed(ActionEvent e)
		   {
			  try
				 {
					// A cascade click toggles the stored value and a name edit sends the field
					// text, and both go through putValue; a SchemaException is reported to the
					// schema instead of being thrown.
					if (e.getSource() == cascadeButton)
					   {
						putValue("cascade", !cascade);
					   }
					else if (e.getSource() == nameEdit)
					   {
						putValue("name", nameEdit.getText());
					   }
				 }
			  catch (SchemaException ex)
				 {
					schema.notifyError(ex);
				 }
		   }
	   };

	class ConnectionPaneComponent extends JComponent
	   {
		public ConnectionPaneComponent()
		   {
			setOpaque(false);
		   }

		protected final void paintComponent(Graphics g)
		   {
			super.paintComponent(g);
			try
			   {
				Dimension size = getSize();
				g.setColor(SchemaUtils.getBackgroundColor(schema));
				g.fillRect(0, 0, size.width, size.height);
				// The border uses the focused colour while highlighted and the foreground colour
				// otherwise.
				g.setColor(isHighlighted() ? SchemaUtils.getFocusedColor(schema) : SchemaUtils.getForegroundColor(schema));
				g.drawRect(0, 0, size.width - 1, size.height - 1);
			   }
			catch (SchemaException ex)
			   {
				schema.notifyError(ex);
			   }
		   }

		public final boolean isFocusCycleRoot()
		   {
			// Focus traversal cycles among the button and the field instead of leaving the pane.
			return true;
		   }
	   }

	public void interactionModeChanged(Schema schema, InteractionMode before, InteractionMode now)
	   {
		super.interactionModeChanged(schema, before, now);
		// The name field can be edited only while the element is not read-only.
		nameEdit.setEditable(!isReadonly());
	   }

	/** Stores all properties of ConnectionPane instance */

	private String name = "";
	private Point location = new Point();
	private Boolean cascade = Boolean.FALSE;
	private Boolean visible = Boolean.FALSE;

	static
	   {
		registerProperty("name", PropertyHandlers.stringPropertyHandler, ConnectionPane.class, true);
		registerProperty("location", PropertyHandlers.pointPropertyHandler, ConnectionPane.class, false);
		registerProperty("cascade", PropertyHandlers.booleanPropertyHandler, ConnectionPane.class, true);
		registerProperty("visible", PropertyHandlers.booleanPropertyHandler, ConnectionPane.class, false);
		// The connection property has a no-op setter and a getter that returns null, and
		// isRedundant reports it as redundant.
		registerProperty("connection", PropertyHandlers.elementPropertyHandler, ConnectionPane.class, true);
	   }

	public String getName()
	   {
		return name;
	   }

	public void setName(String value)
	   {
		if (isReadonly()) return;
		if (name.equals(value)) return;
		name = value;
		nameEdit.setText(name);
		// Width must be recalculated before updateBounds, which reads it.
		recalculateSize();
		updateBounds();
		firePropertyChanged("name");
	   }

	public Point getLocation()
	   {
		return location;
	   }

	public void setLocation(Point value)
	   {
		if (isReadonly()) return;
		if (location.equals(value)) return;
		location = value;
		updateBounds();
		firePropertyChanged("location");
	   }

	public Boolean isCascade()
	   {
		return cascade;
	   }

	public void setCascade(Boolean value)
	   {
		if (isReadonly()) return;
		if (cascade.equals(value)) return;
		cascade = value;
		// The button icon follows the new value so it shows the current cascade state.
		cascadeButton.setIcon(cascade ? CASCADE_ICON : NOT_CASCADE_ICON);
		firePropertyChanged("cascade");
	   }

	public Boolean isVisible()
	   {
		return visible;
	   }

	public void setVisible(Boolean value)
	   {
		if (isReadonly()) return;
		if (visible.equals(value)) return;
		visible = value;
		control.setVisible(visible);
		firePropertyChanged("visible");
	   }

	public void setConnection(Object value)
	   {
	   }

	public Object getConnection()
	   {
		return null;
	   }

	public boolean isRedundant(String property) throws SchemaException
	   {
		// Marks connection as redundant in addition to whatever the superclass reports.
		return property.equals("connection") || super.isRedundant(property);
	   }

	public final void validateProperties() throws SchemaException
	   {
		// Repeats any size and bounds updates skipped while isChanging() held, with width computed
		// first.
		recalculateSize();
		updateBounds();
		super.validateProperties();
	   }
   }
