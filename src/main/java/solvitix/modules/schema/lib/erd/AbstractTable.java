package solvitix.modules.schema.lib.erd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JComponent;

import solvitix.util.Language;

import pl.com.obtalor.jpalio.graph.GraphProviderNode;

import torn.schema.PropertyHandler;
import torn.schema.ReferenceTranslator;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.anchor.AbstractDock;
import torn.schema.anchor.AnchorTarget;
import torn.schema.anchor.Dock;
import torn.schema.parts.HandleFrame;
import torn.schema.parts.SpeedButton;
import torn.schema.parts.SpeedEdit;
import torn.schema.parts.SpeedLabel;
import torn.schema.util.InteractionMode;
import torn.schema.util.PropertyHandlers;
import torn.schema.util.Resizeable;
import torn.schema.util.SchemaUtils;
import torn.schema.util.StandardElement;
import torn.util.EventDispatcher;
import torn.util.FormatHandler;
import torn.util.ListenerList;

/**
 * Tabulka.
 */

public abstract class AbstractTable extends StandardElement implements AnchorTarget, ERDConstants, Resizeable, GraphProviderNode {

    // -------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------

    /** The table name editing component. Always present, even if the table actually has no fields. */
    private final SpeedEdit nameEdit;

    /** The add-field button. Not created, if the table doesn't use fields at all. */
    private final SpeedButton addFieldButton;

    /** The close button. */
    private final SpeedButton closeButton;

    /**
     * LIST OF TableField. The fields of the table. If not used, this variable is null.
     */
    private final ArrayList<TableField> fields;

    /** DIMENSION - size. The current calculated size of the table. */
    private Dimension size;

    // -------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------

    /**
     * Creates a new table with no fields.
     * @param schema currently active schema into which the object is being created.
     * @exception SchemaException if the new element creation has failed.
     */
    public AbstractTable(SymbolLibrary library, Schema schema, boolean mayHaveFields) throws SchemaException {

        super(library, schema);

        // Create the subcomponents.

        fields = mayHaveFields ? new ArrayList<>() : null;

        // The name edit is built from the field initializer value of name, which is already set
        // because field initializers run after super() returns and before this line.
        this.nameEdit = new SpeedEdit(this, schema, name, new SpeedEdit.AllUpperDocument());
        this.addFieldButton = mayHaveFields ? new SpeedButton(this, schema, Language.getText("schema.lib.erd.table.add-field"), ADD_ICON, true, false) : null;
        this.closeButton = new SpeedButton(this, schema, Language.getText("schema.lib.erd.table.close"), CLOSE_ICON, false, false);

        // Register them as action listeners.

        this.nameEdit.addActionListener(this.actionListener);
        if (this.addFieldButton != null) this.addFieldButton.addActionListener(this.actionListener);
        this.closeButton.addActionListener(this.actionListener);

        // Set up the control component.

        this.control.add(new HandleFrame(this.control, this, HandleFrame.MOVE), 0);
        if (this.addFieldButton != null) this.control.add(this.addFieldButton, 0);
        this.control.add(this.closeButton, 0);
        this.control.add(this.nameEdit, 0);

        // The size stays empty until recalculateSize() is called the first time.

        this.size = new Dimension();

    }

    /**
     * Creates a component, which will represent this element inside schema.
     */
    protected final JComponent createWrappedComponent() {
    	return new TableComponent();
    }

    /**
     * Recalculates the table size based on the subcomponents.
     */
    protected void recalculateSize() {

        // Don't recalculate the size while the element is changing.

        if (this.isChanging()) return;

        // Recalculate the size.

        this.size = this.calculateSize();

        // Resize the component and dispatch the resize event to all docks.

        this.control.setSize(this.size);
        this.doLayout();
        this.dispatchEvent();

    }

    /**
     * Calculates the new table size.
     */
    private Dimension calculateSize() {

        // Get the font metrics.

        FontMetrics fm = this.nameEdit.getFontMetrics(this.nameEdit.getFont());

        // Calculate the maximum required width.

        Dimension size = new Dimension();

        size.width = 128;
        // The name needs 36 pixels besides its text for the margins and close button, plus 14 more
        // when the add-field button is shown. 128 is the minimum width.
        size.width = Math.max(size.width, fm.stringWidth(this.name) + 36 + (this.fields != null ? 14 : 0));

        if (this.fields != null) {

            for (TableField field : this.fields) {

                size.width = Math.max(size.width, field.getWidth(fm));

            }

            // Each field row is 16 pixels high; 28 more pixels are then added for the title row.
            size.height = 16 * this.fields.size();

        }

        size.height += 28;

        // Adjust the size.

        return _calculateSize(fm, size);

    }

    /**
     * Adjusts the table size.
     */
    protected Dimension _calculateSize(FontMetrics fm, Dimension size) {
        return size;
    }

    int _doLayout(FontMetrics fm, Dimension size) {
        return 0;
    }

    /**
     * Layouts the subcomponents inside the table, including the fields.
     */
    private void doLayout() {

        // Get the font metrics.

        FontMetrics fm = this.nameEdit.getFontMetrics(this.nameEdit.getFont());

        // Position the name and the subcomponents.

        if (this.isHighlighted()) {

            // While highlighted the edit spans the title up to the buttons; with no add-field
            // button it gains those 14 pixels.
            this.nameEdit.setBounds(8, 4, this.size.width - 46 + (this.fields != null ? 0 : 14), 16);

        } else {

            // When not highlighted the name is centred; with size.width 128 and a 40 pixel name, x
            // = (128 - 40 - 8) / 2 = 40.
            int x = (this.size.width - fm.stringWidth(this.name) - 8) / 2;
            this.nameEdit.setBounds(x, 4, this.size.width - x - 8, 16);

        }

        if (this.addFieldButton != null) addFieldButton.setBounds(this.size.width - 34, 6, 12, 12);
        this.closeButton.setBounds(this.size.width - 20, 6, 12, 12);

        // Layout the rest.

        int y = 8 + this._doLayout(fm, this.size);

        // Position the fields.

        if (this.fields != null) {

            for (TableField field : this.fields) {

                // y is bumped before each field, so every row lies 16 pixels below the one before
                // and lines up with the heights worked out in calculateSize.
                y += 16;
                field.doLayout(y, this.size.width, fm);

            }

        }

        // Set the shape to represent the table.

        this.shape = new RoundRectangle2D.Double(1.0, 1.0, size.width - 3, size.height - 3, 16.0, 16.0);

        // Repaint the component, because the size changed.

        this.control.repaint();

    }

    // ===================================================================
    // Resizeable implementation
    // ===================================================================

    /**
     * Applies only the location of the new bounds.
     * @param bounds the new bounds.
     * @param handle the handle used for resizing.
     */
    public final void resized(Rectangle bounds, int handle) {

    	// Adjust the bounds.

    	SchemaUtils.validateBounds(bounds);

    	// Set the new bounds.

    	this.setLocation(bounds.getLocation());

    }

    // ===================================================================
    // Internal events
    // ===================================================================

    /**
     * Redoes the layout when the highlight changes.
     */
    @Override
    protected final void fireHighlightChanged() {
    	// The layout has to be redone before listeners are told, because both the name placement
    	// and the field button visibility depend on the highlight.
    	this.doLayout();
    	super.fireHighlightChanged();
    }

    private final ActionListener actionListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {

            // Don't do anything, when the mode is set to readonly.

            if (isReadonly()) return;

            // Apply the event source.

            try {

                if (e.getSource() == closeButton) {

                    // The close button removes the whole table from the schema.
                    schema.removeElement(AbstractTable.this);

                } else if (e.getSource() == addFieldButton) {

                    addField();

                } else if (e.getSource() == nameEdit) {

                    AbstractTable.this.putValue("name", nameEdit.getText());

                }

            } catch (SchemaException ex) {

                schema.notifyError(ex);

            }

        }

    };

    /**
     * Adds a new field to the table.
     */
    private void addField() throws SchemaException {

        // Create the new field.

        TableField field = new TableField();
        field.install();
        fields.add(field);

        // Recalculate the size.

        this.recalculateSize();

        // Fire property change event.

        firePropertyChanged("fields");

    }

    /**
     * Moves the field one position up. The first field moves to the end.
     */
    private void moveUp(TableField field) {

        // A field not in the list is ignored.
        int index = this.fields.indexOf(field);
        if (index == -1) return;

        // Move the field up.

        this.fields.remove(field);
        // After the removal, size() is the end position, so moving the first field up wraps it to
        // the last slot.
        index = index > 0 ? index - 1 : this.fields.size();
        this.fields.add(index, field);

        // Redo layout and fire property change event.

        this.doLayout();
        this.firePropertyChanged("fields");

    }

    // ===================================================================
    // Paint components implementation
    // ===================================================================

    /** SHAPE - shape. The current component shape. */
    private Shape shape = new Rectangle();

    /**
     * Gets the shape border color, based on either schema foreground color or schema focus color.
     */
    Color getShapeColor() throws SchemaException {
    	return this.isHighlighted() ? SchemaUtils.getFocusedColor(this.schema) : SchemaUtils.getForegroundColor(this.schema);
    }

    /**
     * The component drawing the table shape.
     */
    class TableComponent extends JComponent {

    	public TableComponent() {
    		this.setOpaque(false);
    	}

        @Override
        protected void paintComponent(Graphics g) {

        	super.paintComponent(g);

            try {

                // Paint the component.

                Graphics2D g2 = (Graphics2D)g;

                // Fill the background.

                g2.setColor(SchemaUtils.getBackgroundColor(AbstractTable.this.schema));
                g2.fill(AbstractTable.this.shape);

                // Paint the shape.

                g2.setPaint(AbstractTable.this.getShapeColor());
                g2.setStroke(SchemaUtils.strongStroke);
                g2.draw(AbstractTable.this.shape);
                g2.draw(new Line2D.Double(2, 21, this.getWidth() - 2, 21));

                // Restore the default stroke.

                g2.setStroke(SchemaUtils.defaultStroke);

            } catch (SchemaException ex) {

                AbstractTable.this.schema.notifyError(ex);

            }

        }

        /**
         * Tests the point against the table shape.
         */
        @Override
        public boolean contains(int x, int y) {
            return AbstractTable.this.shape != null && AbstractTable.this.shape.contains(x, y);
        }

        @Override
        public boolean isFocusCycleRoot() {
            return true;
        }

    }

    @Override
    public void interactionModeChanged(Schema schema, InteractionMode before, InteractionMode now) {

        super.interactionModeChanged(schema, before, now);

        this.nameEdit.setEditable(!this.isReadonly());

        if (this.fields != null) {

            for (TableField field : this.fields) {

                field.nameEdit.setEditable(!this.isReadonly());
                field.typeEdit.setEditable(!this.isReadonly());

            }

        }

    }

    // ===================================================================
    // Property handlers
    // ===================================================================

    /** Property handler. Parses and formats the fields property. */
    private static final PropertyHandler fieldsPropertyHandler = new PropertyHandler() {

        /**
         * Parses the fields property from the string value, so the new element can be installed into schema.
         *
         * @param value value to parse.
         * @return parsed property value.
         * @exception ParseException if the input cannot be parsed.
         */
        public Object parse(ReferenceTranslator librariesTranslator, ReferenceTranslator elementsTranslator, String value) throws ParseException {
            return new TableFields(value);
        }

        /**
         * Formats the fields property into the string value, so the schema can be saved.
         *
         * @param object property value to format.
         * @return formatted string value.
         */
        public String format(ReferenceTranslator librariesTranslator, ReferenceTranslator elementsTranslator, Object object) {

            // Get the fields.

            TableFields value = (TableFields)object;

            // With no fields the value is the empty string, which parses back as zero fields.
            if (value.optionals.length == 0) return "";

            // Each field goes on its own line as name, type and 'o' (optional) or 'n' (not null),
            // with names and types padded into columns.

            // Calculate the maximum name length and type length.

            int maxName = 0;
            int maxType = 0;

            for (int i = 0; i < value.optionals.length; i++) {

                maxName = Math.max(maxName, value.names[i].length());
                maxType = Math.max(maxType, value.types[i].length());

            }

            // Format the fields.

            StringBuffer result = new StringBuffer(value.optionals.length * (4 + maxName + maxType) - 1);

            for (int i = 0; i < value.optionals.length; i++) {

                if (i != 0) result.append('\n');

                result.append(value.names[i]);
                // The padding loop runs maxName - length + 1 times, so there is always at least
                // one space and the text splits back into three tokens.
                for (int j = maxName - value.names[i].length(); j >= 0; j--) result.append(' ');

                result.append(value.types[i]);
                for (int j = maxType - value.types[i].length(); j >= 0; j--) result.append(' ');

                // The formatter writes 'o' or 'n'; the parser also accepts "null" as optional, and
                // any other token means not null.
                result.append(value.optionals[i] ? 'o' : 'n');

            }

            return result.toString();

        }

    };

    /**
     * This class represents the table fields property value.
     */
    public static final class TableFields {

        // -------------------------------------------------------
        // Members
        // -------------------------------------------------------

        /** Contains true, when the field is optional, false if not. */
        public final boolean[] optionals;

        /** The field names. */
        public final String[] names;

        /** The field types. */
        public final String[] types;

        // -------------------------------------------------------
        // Constructor
        // -------------------------------------------------------

        /**
         * Constructs fields property value.
         */
        public TableFields(boolean[] optionals, String[] names, String[] types) {
            this.optionals = optionals;
            this.names = names;
            this.types = types;
        }

        /**
         * Constructs empty fields property value.
         */
        public TableFields() {
            this.optionals = new boolean[0];
            this.names = new String[0];
            this.types = new String[0];
        }

        /**
         * Constructs fields from the special structure, so the values can be easily installed in the schema.
         * @param fields list with TableField to sample data from.
         */
        public TableFields(ArrayList fields) {

            int n = 0;

            this.optionals = new boolean[fields.size()];
            this.names = new String[fields.size()];
            this.types = new String[fields.size()];

            Iterator i = fields.iterator();

            while (i.hasNext()) {

                TableField field = (TableField)i.next();

                // Optional is taken from the button icon, not from a separate flag, so the icon is
                // the only record of that state.
                this.optionals[n] = (field.optionalButton.getIcon() == NULL_ICON);
                this.names[n] = field.nameEdit.getText();
                this.types[n] = field.typeEdit.getText();

                n ++;

            }

        }

        /**
         * Constructs fields from the table fields string.
         */
        public TableFields(String text) throws ParseException {

            // Tokenize with the line delimiter.

            StringTokenizer tokenizer = new StringTokenizer(text, "\n");
            int num = tokenizer.countTokens();

            this.optionals = new boolean[num];
            this.names = new String[num];
            this.types = new String[num];

            for (int i = 0; i < num; i++) {

                // Names and types may not contain spaces; a line with other than exactly three
                // tokens fails with ParseException, using the line number as the offset.
                StringTokenizer hopsasa = new StringTokenizer(tokenizer.nextToken(), " ");

                if (hopsasa.countTokens() != 3) {

                    throw new ParseException(text, i);

                }

                this.names[i] = hopsasa.nextToken();
                this.types[i] = hopsasa.nextToken();

                String token = hopsasa.nextToken();
                this.optionals[i] = token.equals("o") || token.equals("null");

            }

        }

    }

    /**
     * Applies the field property value on the fields.
     */
    private void applyFieldsPropertyValue(TableFields value) throws SchemaException {

        // Don't handle anything if fields is not used.

        if (this.fields == null) return;

        // Remove or add fields to match the field count.

        int n = value.optionals.length - this.fields.size();

        // Missing fields are added at the end; extra fields are dropped from the front, and the
        // values are then rewritten in order.
        while (n > 0) {

            TableField field = new TableField();
            field.install();
            this.fields.add(field);

            n --;

        }

        while (n < 0) {

            TableField field = this.fields.get(0);

            field.uninstall();
            this.fields.remove(field);

            n ++;

        }

        // Update each field parameters.

        n = 0;

        // The arrays are read by the same index as the field list, so the three arrays need to be
        // at least as long as optionals.
        for (TableField field : this.fields) {

            // Set the field parameters.

            field.optionalButton.setIcon(value.optionals[n] ? NULL_ICON : NOT_NULL_ICON);

            field.nameEdit.setText(value.names[n]);
            field.typeEdit.setText(value.types[n]);

            n ++;

        }

    }

    // ===================================================================
    // Class: TableField
    // ===================================================================

    public final class TableField {

        /**
         * Handles the actions of the field buttons and edits.
         */
        private final ActionListener actionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Don't do anything, when the mode is set to readonly.

                if (isReadonly()) return;

                if (e.getSource() == optionalButton) {

                    // The optional/notnull is changed by clicking.

                    optionalButton.setIcon(optionalButton.getIcon() == NULL_ICON ? NOT_NULL_ICON : NULL_ICON);
                    // Toggling optional does not change any width, so no size recalculation is
                    // needed here.
                    AbstractTable.this.firePropertyChanged("fields");

                } else if (e.getSource() == nameEdit || e.getSource() == typeEdit) {

                    // Something of the text is changing.

                    AbstractTable.this.firePropertyChanged("fields");
                    AbstractTable.this.recalculateSize();

                } else if (e.getSource() == deleteButton) {

                    // Delete the field.

                    uninstall();
                    // The field is taken out of the control before the list, and the size is
                    // recalculated before listeners are told.
                    fields.remove(TableField.this);
                    AbstractTable.this.recalculateSize();
                    AbstractTable.this.firePropertyChanged("fields");

                } else if (e.getSource() == upButton) {

                    // Move the field up.

                    AbstractTable.this.moveUp(TableField.this);

                }

            }

        };

        /**
         * Constructs a new table field.
         */
        public TableField() throws SchemaException {

            this.nameEdit = new SpeedEdit(AbstractTable.this, AbstractTable.this.schema, "Field", new SpeedEdit.FirstUpperDocument());
            this.typePrefixLabel = new SpeedLabel(AbstractTable.this, AbstractTable.this.schema, "-");
            this.typeEdit = new SpeedEdit(AbstractTable.this, AbstractTable.this.schema, "v50", new SpeedEdit.AllLowerDocument());

        }

        /** The optional/notnull button. */
        public final SpeedButton optionalButton = new SpeedButton(AbstractTable.this, AbstractTable.this.schema, Language.getText("schema.lib.erd.table.optional"), NULL_ICON, true, true);

        /** The field name edit. */
        public final SpeedEdit nameEdit;

        /** The field type prefix label. */
        public final SpeedLabel typePrefixLabel;

        /** The field type edit. */
        public final SpeedEdit typeEdit;

        /** The action button. On hit, removes the field. */
        public final SpeedButton deleteButton = new SpeedButton(AbstractTable.this, AbstractTable.this.schema, Language.getText("schema.lib.erd.table.delete-field"), CLOSE_ICON, false, false);

        /** The move up button. */
        public final SpeedButton upButton = new SpeedButton(AbstractTable.this, AbstractTable.this.schema, Language.getText("schema.lib.erd.table.move-up"), UP_ICON, false, true);

        /** Installs the table field to the table. */
        public void install() {

            // Each part is inserted at index 0 of the control, so it sits in front of the frame
            // added earlier.
            AbstractTable.this.control.add(optionalButton, 0);
            AbstractTable.this.control.add(nameEdit, 0);
            AbstractTable.this.control.add(typePrefixLabel, 0);
            AbstractTable.this.control.add(typeEdit, 0);
            AbstractTable.this.control.add(deleteButton, 0);
            AbstractTable.this.control.add(upButton, 0);

            optionalButton.addActionListener(actionListener);
            nameEdit.addActionListener(actionListener);
            typeEdit.addActionListener(actionListener);
            deleteButton.addActionListener(actionListener);
            upButton.addActionListener(actionListener);

        }

        /** Uninstalls the table field from the table. */
        public void uninstall() {

            AbstractTable.this.control.remove(optionalButton);
            AbstractTable.this.control.remove(nameEdit);
            AbstractTable.this.control.remove(typePrefixLabel);
            AbstractTable.this.control.remove(typeEdit);
            AbstractTable.this.control.remove(deleteButton);
            AbstractTable.this.control.remove(upButton);

        }

        /**
         * Returns the minimum required field width.
         * @param fm font metrics to use for calculating the real width.
         * @return the minimum width in pixels.
         */
        public int getWidth(FontMetrics fm) {
            // 70 pixels cover the buttons, the prefix and the padding around the name and type
            // text.
            return 70 + fm.stringWidth(nameEdit.getText()) + fm.stringWidth(typeEdit.getText());
        }

        /**
         * Lays out the components inside the field.
         * @param y own Y coordinate. The top Y coordinate of the table field.
         * @param width table width.
         * @param fm font metrics to use.
         */
        public void doLayout(int y, int width, FontMetrics fm) {

            // x is the pixel width of the field name; the type prefix and type edit start just
            // after it, so a longer name pushes the type to the right.
            int x = fm.stringWidth(nameEdit.getText());

            this.optionalButton.setBounds(6, y + 2, 12, 12);
            this.nameEdit.setBounds(20, y, x + 4, 16);
            this.typePrefixLabel.setBounds(24 + x, y, 4, 12);
            // Width runs from 28 + x up to 32 pixels short of the table edge, leaving room for the
            // up and delete buttons.
            this.typeEdit.setBounds(28 + x, y, width - 60 - x, 16);
            this.upButton.setBounds(width - 30, y + 2, 12, 12);
            // The up and delete buttons show only while the table is highlighted.
            this.upButton.setVisible(AbstractTable.this.isHighlighted());
            this.deleteButton.setBounds(width - 16, y + 2, 12, 12);
            this.deleteButton.setVisible(AbstractTable.this.isHighlighted());

        }

    }

    // ===================================================================
    // Class: DockImpl
    // ===================================================================

    /** Static variable. PI/2. */
    private static final double halfPI = Math.PI/2;

    /** Static variable. 3*PI/2. */
    private static final double oneAndHalfPI = 3*Math.PI/2;

    /**
     * The dock connects two symbols together.
     */
    public static final class DockImpl extends AbstractDock implements EventListener {

        /** DOUBLE - where. The dock "where" value. */
        private double where;

        /**
         * Gets the dock "where" value.
         */
        public double getWhere() { return this.where; }

        /**
         * Sets the dock "where" value.
         */
        public void setWhere(double dock) {
            this.where = dock;
        }

        /**
         * Creates a new dock for the given rectangle area with given dock "where" value.
         * @param owner the owning table.
         * @param rect rectangle, that is an owner of the dock.
         */
        public DockImpl(AbstractTable owner, Rectangle rect, double where) {

            // The angle comes from where alone, and the point is placed on the given rectangle.
            super(owner, decodePoint(rect.x, rect.y, rect.width, rect.height, where), decodeAngle(where));
            this.where = where;

        }

        /**
         * Creates a new dock nearest to the given point.
         * @param owner the owning table.
         * @param point a point, to which the dock is nearest.
         */
        public DockImpl(AbstractTable owner, Point2D point) {

            super(owner, point);

        }

        /**
         * Moves the dock into the nearest point, given.
         * @param point a point to which the shape is nearest.
         */
        public void move(Point2D point) {

            Rectangle rect = this.getOwner().getComponent().getBounds();
            this.where = encode(rect.x, rect.y, rect.width, rect.height, point.getX(), point.getY());
            this.set(decodePoint(rect.x, rect.y, rect.width, rect.height, this.where), decodeAngle(this.where));

        }

        /**
         * Refreshes the dock reference location. Called, when the table changes its location or size.
         */
        public void refresh() {

            Rectangle rect = this.getOwner().getComponent().getBounds();
            this.set(decodePoint(rect.x, rect.y, rect.width, rect.height, this.where), decodeAngle(this.where));

        }

        /**
         * Converts the point on the shape into the "where" position.
         * @param x the shape rectangle bounds coordinate.
         * @param y the shape rectangle bounds coordinate.
         * @param w the shape rectangle bounds dimension.
         * @param h the shape rectangle bounds dimension.
         * @param px the point coordinate.
         * @param py the point coordinate.
         */
        public static double encode(int x, int y, int w, int h, double px, double py) {

            // Coordinates become relative to the bounds; 16 is the corner radius shared with
            // decodePoint, so each corner is a quarter circle of radius 16.
            px -= x;
            py -= y;

            // The left strip covers the top left corner (7..8), the left edge (6..7) and the
            // bottom left corner (5..6).
            if (px <= 16.0) {

                if (py <= 16.0) {

                    // At px == 16 the arc would divide by zero, so the point maps to 0.0, the
                    // start of the top edge.
                    return px != 16.0 ? 7.0 + Math.atan((16.0 - py)/(16.0 - px))/halfPI : 0.0;

                } else if (py == h - 16) {

                    return 6.0;

                } else if (py >= h - 16) {

                    // When py == h - 16 this would divide by zero, which is why the branch above
                    // catches that value first and returns 6.0.
                    return 5.0 + Math.atan((16.0 - px)/(py - h + 16.0))/halfPI;

                } else {

                    // The left edge runs bottom to top: py = h - 16 gives 6.0 and py = 16 gives
                    // 7.0.
                    return 6.0 + (h - py - 16.0)/(h - 32.0);

                }

            } else if (px >= w - 16) {

                // The right strip covers the top right corner (1..2), the right edge (2..3) and
                // the bottom right corner (3..4).
                if (py < 16.0) {

                    return 1.0 + Math.atan((px - w + 16.0)/(16.0 - py))/halfPI;

                } else if (py == 16.0) {

                    return 2.0;

                } else if (py >= h - 16.0) {

                    // At px == w - 16 the arc would divide by zero, so the point maps to 4.0, the
                    // start of the bottom edge.
                    return px != w - 16 ? 3.0 + Math.atan((py - h + 16.0)/(px - w + 16.0))/halfPI : 4.0;

                } else {

                    // The right edge runs top to bottom: with h = 100, py = 58 gives 2.0 + 42/68,
                    // about 2.62.
                    return 2.0 + (py - 16.0)/(h - 32.0);

                }

            } else {

                // Between the corners the point snaps to whichever horizontal edge is nearer. Top
                // runs left to right, 0..1; bottom runs right to left, 4..5. With w = 128, px = 64
                // on top gives 48/96 = 0.5.
                if (py < h/2) return (px - 16.0)/(w - 32.0); else return 4.0 + (w - 16.0 - px)/(w - 32.0);

            }

        }

        /**
         * Converts the "where" point to the coordinates.
         * @param x the shape rectangle bounds coordinate.
         * @param y the shape rectangle bounds coordinate.
         * @param w the shape rectangle bounds dimension.
         * @param h the shape rectangle bounds dimension.
         * @param where the "where" property value to decode.
         * @return decoded point on rectangle.
         */
        public static Point2D decodePoint(int x, int y, int w, int h, double where) {

            // The valid range is [0, 8). Whole numbers mark where straight edges end; the
            // fractional part inside a corner is its quarter-turn angle.
            if (where < 0.0) {

                throw new IllegalArgumentException("where < 0");

            } else if (where <= 1.0) {

                // Top edge: where = 0.5 with x = 0 and w = 128 gives (16 + 48, 0) = (64, 0).
                return new Point2D.Float((float)(x + 16) + (float)(where*(w - 32)), y);

            } else if (where < 2.0) {

                // Corner segments trace a radius-16 arc around the corner centre. The -17 offsets
                // keep the arc inside the last pixel column and row, as do the w - 1 and h - 1
                // edges below.
                return new Point2D.Float((float)(x + w - 17) + (float)(16*Math.sin((where - 1.0)*halfPI)), (float)(y + 16) - (float)(16*Math.cos((where - 1.0)*halfPI)));

            } else if (where <= 3.0) {

                return new Point2D.Float(x + w - 1, (float)(y + 16) + (float)((where - 2.0)*(h - 32)));

            } else if (where < 4.0) {

                return new Point2D.Float((float)(x + w - 17) + (float)(16*Math.cos((where - 3.0)*halfPI)), (float)(y + h - 17) + (float)(16*Math.sin((where - 3.0)*halfPI)));

            } else if (where <= 5.0) {

                return new Point2D.Float((float)(x + w - 17) - (float)((where - 4.0)*(w - 32)), y + h - 1);

            } else if (where < 6.0) {

                return new Point2D.Float((float)(x + 16) - (float)(16*Math.sin((where - 5.0)*halfPI)), (float)(y + h - 17) + (float)(16*Math.cos((where - 5.0)*halfPI)));

            } else if (where <= 7.0) {

                return new Point2D.Float(x, (float)(y + h - 17) - (float)((where - 6.0)*(h - 32)));

            } else if (where < 8.0) {

                return new Point2D.Float((float)(x + 16) - (float)(16*Math.cos((where - 7.0)*halfPI)), (float)(y + 16) - (float)(16*Math.sin((where - 7.0)*halfPI)));

            } else {

                throw new IllegalArgumentException("where >= 8");

            }

        }

        /**
         * Decodes the dock angle. Does not access the rectangle dimension if possible,
         * because only the point position depends on the rectangle dimension, the angle does not.
         * @param where the "where" property value to decode.
         * @return decoded angle. Usually one of the following: 0, PI/2, PI, 3*PI/2.
         */
        public static double decodeAngle(double where) {

            if (where < 0.0) {

                throw new IllegalArgumentException("where < 0");

            } else if (where <= 1.0) {

                // The angle depends only on where, so it stays fixed while the table is resized
                // and only the point moves.
                return Math.PI;

            } else if (where < 2.0) {

                return (1.0 + where)*halfPI;

            } else if (where <= 3.0) {

                return oneAndHalfPI;

            } else if (where < 4.0) {

                return where*halfPI;

            } else if (where <= 5.0) {

                return 0.0;

            } else if (where < 6.0) {

                return (where - 5.0)*halfPI;

            } else if (where <= 7.0) {

                return halfPI;

            } else if (where < 8.0) {

                return (where - 6.0)*halfPI;

            } else {

                throw new IllegalArgumentException("where > 7");

            }

        }

    }

    /**
     * Returns the dock format handler.
     * @return the dock format handler.
     */
    public final FormatHandler getDockFormatHandler() {
        return this.dockFormatHandler;
    }

    /**
     * The dock format handler.
     */
    private final FormatHandler dockFormatHandler = new FormatHandler() {

        public String format(Object object) {
            return Double.toString(((DockImpl)object).where);
        }

        public Object parse(String text) {
            // A parsed dock is placed on the current control bounds and registered, so later moves
            // and resizes refresh it.
            DockImpl dock = new DockImpl(AbstractTable.this, AbstractTable.this.control.getBounds(), Double.parseDouble(text));
            AbstractTable.this.docks.addDisposable(dock);
            return dock;
        }

    };

    /**
     * Returns a dock at the position nearest to the position given. Works also for points
     * outside the table shape.
     * @param point the point to find the nearest dock for.
     * @return the new dock, registered with this table.
     */
    public final Dock getDock(Point2D point) {

        DockImpl dock = new DockImpl(this, point);
        docks.addDisposable(dock);
        return dock;

    }

    /**
     * Returns a valid absolute dock position for the point, which may be invalid. This method
     * is faster than getDock(), because it does not construct the dock object.
     * @param point the point to find the nearest dock position for.
     * @return the dock position on the table border.
     */
    public final Point2D getDockPoint(Point2D point) {

    	Rectangle rect = control.getBounds();
    	// This round-trips through encode and decode, snapping any point, even one outside the
    	// table, onto the border.
    	return DockImpl.decodePoint(rect.x, rect.y, rect.width, rect.height, DockImpl.encode(rect.x, rect.y, rect.width, rect.height, point.getX(), point.getY()));

    }

    /** A list of all docks on this table. */
    private final ListenerList docks = new ListenerList();

    // ===================================================================
    // Static
    // ===================================================================

    /**
     * Static initializer. Registers the standard properties.
     */
    static {

        // Registers the standard properties.

        registerProperty("name", PropertyHandlers.stringPropertyHandler, AbstractTable.class, true);
        // location is registered with false, unlike name and fields.
        registerProperty("location", PropertyHandlers.pointPropertyHandler, AbstractTable.class, false);
        registerProperty("fields", fieldsPropertyHandler, AbstractTable.class, true);

    }

    // ===================================================================
    // Methods
    // ===================================================================

    // -------------------------------------------------------------------
    // Location
    // -------------------------------------------------------------------

    /**
     * POINT - location - the table location.
     */
    private Point location;

    /**
     * Gets the table location.
     */
    public Point getLocation() { return this.location; }

    public Point2D.Double getLocationPoint() { return new Point2D.Double(this.control.getX(), this.control.getY()); }

    public Dimension getSize() { return new Dimension(this.size); }

    /**
     * Sets the table location.
     */
    public void setLocation(Point value) {

        // Don't do anything, when the mode is set to readonly.

        if (this.isReadonly()) return;

        // Check whether the new value is different from the old value.

        if (eq(this.location, value)) return;

        // Set the variable.

        this.location = value;

        // Update the component location.

        this.control.setLocation(this.location);

        // Dispatch the event to docks.

        this.dispatchEvent();

        // Fire the change event.

        this.firePropertyChanged("location");

    }

    // -------------------------------------------------------------------
    // Property: Name
    // -------------------------------------------------------------------

    /** name STRING - table name. */
    private String name = "TABLE";

    /**
     * Name getter method.
     */
    public String getName() {
        return name;
    }

    /**
     * Name setter method.
     */
    public void setName(String value) {

        // Don't do anything, when the mode is set to readonly.

        if (this.isReadonly()) return;

        // Check whether the new value is different from the old value.

        if (eq(this.name, value)) return;

        // Set the variable.

        this.name = value;

        // Update the name edit.

        this.nameEdit.setText(this.name);

        // Recalculate the new component size, because the name may be longer.

        this.recalculateSize();

        // Fire the change event.

        this.firePropertyChanged("name");

    }

    // -------------------------------------------------------------------
    // Property: Fields
    // -------------------------------------------------------------------

    /**
     * Sets the table fields data.
     */
    public void setFields(TableFields value) throws SchemaException {

        // Don't do anything, when the mode is set to readonly.

        if (this.isReadonly()) return;

        // Apply the fields value.

        this.applyFieldsPropertyValue(value);
        this.recalculateSize();

        // Fire the change event.

        this.firePropertyChanged("fields");

    }

    /**
     * Gets the table fields data.
     */
    public TableFields getFields() {
        // getFields builds a snapshot from the live edits each time; a table without fields
        // returns an empty value.
        return this.fields != null ? new TableFields(this.fields) : new TableFields();
    }

    /**
     * Sets table location according to the bounds rectangle.
     */
    public void setBounds(Rectangle bounds) {

        // Don't do anything, when the mode is set to readonly.

        if (this.isReadonly()) return;

        // Set our location.

        if (bounds != null) this.setLocation(bounds.getLocation());

    }

    /**
     * Validates properties and recalculates its size.
     *
     * @exception SchemaException if the property validation encounters errors.
     */
    @Override
    public final void validateProperties() throws SchemaException {
    	// The size is recalculated before the parent check, so the component has its layout once
    	// the properties are loaded.
    	this.recalculateSize();
    	super.validateProperties();
    }

    // ===================================================================
    // Events
    // ===================================================================

    /**
     * Refreshes each dock it is dispatched to.
     */
    private static final EventDispatcher dockImplDispatcher = new EventDispatcher() {

        public void dispatchEvent(Object listener, EventObject event) {
            ((DockImpl)listener).refresh();
        }

    };

    /**
     * Dispatches the table rectangle change event to all attached docks.
     */
    private void dispatchEvent() {
        // Every registered dock recomputes its point from the table's current bounds.
        this.docks.dispatchEvent(dockImplDispatcher, null);
    }

}
