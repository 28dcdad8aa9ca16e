/*
 * Defines a table element drawn light gray, or in the schema's focused color when highlighted,
 * with an id row: a disabled optional button, a name edit, a "-" label and a type edit. One action
 * listener turns committed edit text into setIdName or setIdType calls. Each setter stores the
 * value, copies it into its edit, recalculates the size and fires a property change. Width comes
 * from the rendered widths of the id name and type, and mode changes toggle whether both edits
 * accept input.
 */
package solvitix.modules.schema.lib.erd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

import solvitix.util.Language;

import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.parts.SpeedButton;
import torn.schema.parts.SpeedEdit;
import torn.schema.parts.SpeedLabel;
import torn.schema.util.InteractionMode;
import torn.schema.util.PropertyHandlers;
import torn.schema.util.SchemaUtils;

/**
 * A virtual table element.
 */
public final class VirtualTable extends AbstractTable
{
   /**
    * Returns the element class name.
    */
   public final String getElementClass()
   {
      return "VirtualTable";
   }

   public Icon getIcon()
   {
      return ERDLibrary.GRAY_TABLE_ICON;
   }

   /**
    * Constructor for virtual table element.
    *
    * @param library Owner library.
    * @param schema Owner schema.
    */
   public VirtualTable(SymbolLibrary library, Schema schema)
      throws SchemaException
   {
      // Field initializers for idName, idType and actionListener run after this super call and
      // before the body below. The edits therefore start with "ID" and "n6", and the listener
      // exists when it is added.
      super(library, schema, false);

      // initialize control subelements
      idOptionalButton = new SpeedButton(this, schema, Language.getText("schema.lib.erd.table.optional"), NOT_NULL_ICON, false, true);
      idNameEdit = new SpeedEdit(this, schema, idName, new SpeedEdit.FirstUpperDocument());
      idTypePrefixLabel = new SpeedLabel(this, schema, "-");
      idTypeEdit = new SpeedEdit(this, schema, idType, new SpeedEdit.AllLowerDocument());

      idNameEdit.addActionListener(actionListener);
      idTypeEdit.addActionListener(actionListener);

      // insert control to the component
      control.add(idOptionalButton, 0);
      // The optional button is placed but disabled, so users cannot toggle it here.
      idOptionalButton.setEnabled(false);

      control.add(idNameEdit, 0);
      control.add(idTypePrefixLabel, 0);
      control.add(idTypeEdit, 0);

	  // Sizing waits until every part is added, since the width depends on both id strings.
	  recalculateSize();
   }

   final protected Dimension _calculateSize(FontMetrics fm, Dimension dim)
   {
      // For example, a name width of 20 and a type width of 10 need at least 100 pixels. A wider
      // incoming width is kept as it is.
      dim.width = Math.max(dim.width, fm.stringWidth(idName) + fm.stringWidth(idType) + 70);
      // One 16-pixel id row, the same height that _doLayout returns.
      dim.height += 16;
      return dim;
   }

   final protected int _doLayout(FontMetrics fm, Dimension dim)
   {
      idOptionalButton.setBounds(6, 26, 12, 12);

      int idNameWidth = fm.stringWidth(idName);
      // The name edit takes its text width plus 4. A 20-pixel name spans x 20 to 44, and the label
      // sits at 44 to 48.
      idNameEdit.setBounds(20, 24, idNameWidth + 4, 16);
      idTypePrefixLabel.setBounds(24 + idNameWidth, 24, 4, 12);
      // The type edit fills up to 38 pixels short of the right edge. At the width from
      // _calculateSize it gets the type width plus 4.
      idTypeEdit.setBounds(28 + idNameWidth, 24, dim.width - 66 - idNameWidth, 16);

      return 16;
   }

   private final ActionListener actionListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Selects the setter by event source, so one listener handles both edits.
            if (e.getSource() == idNameEdit)
               setIdName(idNameEdit.getText());
            else if (e.getSource() == idTypeEdit)
               setIdType(idTypeEdit.getText());
         }
      };

   /**
    * Optional button.
    */
   private final SpeedButton idOptionalButton;

   /**
    * Edit for id name.
    */
   private final SpeedEdit idNameEdit;

   /**
    * Label for id type prefix.
    */
   private final SpeedLabel idTypePrefixLabel;

   /**
    * Edit for id type.
    */
   private final SpeedEdit idTypeEdit;

   // properties ...........................................

   static
   {
      // Registers idName and idType as string properties of this class, using the names that the
      // setters fire.
      registerProperty("idName", PropertyHandlers.stringPropertyHandler, VirtualTable.class, true);
      registerProperty("idType", PropertyHandlers.stringPropertyHandler, VirtualTable.class, true);
   }

   /**
    * Name of the id column.
    */
   private String idName = "ID";

   public String getIdName()
   {
      return idName;
   }

   public void setIdName(String idName)
   {
      // When read-only, the call changes nothing and fires no event.
      if (isReadonly())
         return;

      if (eq(this.idName, idName))
         return;

      this.idName = idName;
      // Keeps the edit showing the stored value when the setter is called from outside the edit.
      idNameEdit.setText(this.idName);

	  // The name width drives both the size and the layout positions, so the size must be
	  // refreshed.
	  recalculateSize();

      // Listeners are told about the change only after the value, text and size are consistent.
      firePropertyChanged("idName");
   }

   /**
    * Type of the id column.
    */
   private String idType = "n6";

   public String getIdType()
   {
      return idType;
   }

   public void setIdType(String idType)
   {
      if (isReadonly())
         return;

      if (eq(this.idType, idType))
         return;

      this.idType = idType;
      idTypeEdit.setText(this.idType);

	  // The type width is part of the minimum width, so resizing is required here too.
	  recalculateSize();

      firePropertyChanged("idType");
   }

   protected final Color getShapeColor()
      throws SchemaException
   {
      // Highlighted elements take the schema's focused color. Otherwise the shape is light gray
      // rather than a per-schema color.
      return isHighlighted() ? SchemaUtils.getFocusedColor(schema) : Color.lightGray;
   }

   // interaction mode change ..............................

   /**
    * Called when the schema interaction mode changes; updates whether
    * the id edits are editable.
    */
   public void interactionModeChanged(Schema schema, InteractionMode oldMode, InteractionMode newMode)
   {
      super.interactionModeChanged(schema, oldMode, newMode);
      // Runs after the superclass handling, so both edits follow the current isReadonly result.
      idTypeEdit.setEditable(!isReadonly());
      idNameEdit.setEditable(!isReadonly());
   }
}
