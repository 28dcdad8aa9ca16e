/*
 * Defines a table element whose id row holds a disabled optional button, an id-name edit, a "-"
 * label and an id-type edit. Both edits commit text through one action listener to setIdName or
 * setIdType. Each setter stores the value, copies it into its edit, recalculates the size and
 * fires a property change. The size and layout hooks take the row's width from the rendered widths
 * of the id name and type. Interaction-mode changes switch whether both edits accept typing.
 */
package solvitix.modules.schema.lib.erd;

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

/**
 * A standard table element.
 */
public final class StdTable extends AbstractTable
{
   /**
    * Returns the element class name.
    */
   public final String getElementClass()
   {
      return "StdTable";
   }

   public Icon getIcon()
   {
      return ERDLibrary.BLUE_TABLE_ICON;
   }

   /**
    * Constructor for standard table element.
    *
    * @param library Owner library.
    * @param schema Owner schema.
    */
   public StdTable(SymbolLibrary library, Schema schema)
      throws SchemaException
   {
      // Instance field initializers, including idName, idType and actionListener, run after this
      // super call returns and before the lines below. So the edits receive "ID" and "n6", and the
      // listener is non-null when it is registered.
      super(library, schema, true);

      // initialize control subelements
      idOptionalButton = new SpeedButton(this, schema, Language.getText("schema.lib.erd.table.optional"), NOT_NULL_ICON, false, true);
      idNameEdit = new SpeedEdit(this, schema, idName, new SpeedEdit.FirstUpperDocument());
      idTypePrefixLabel = new SpeedLabel(this, schema, "-");
      idTypeEdit = new SpeedEdit(this, schema, idType, new SpeedEdit.AllLowerDocument());

      idNameEdit.addActionListener(actionListener);
      idTypeEdit.addActionListener(actionListener);

      // insert control to the component
      control.add(idOptionalButton, 0);
      // The optional button is added but disabled, so it cannot be toggled from this element.
      idOptionalButton.setEnabled(false);

      control.add(idNameEdit, 0);
      control.add(idTypePrefixLabel, 0);
      control.add(idTypeEdit, 0);

	  // The size is recalculated only once all four parts exist, because the width depends on
	  // idName and idType.
	  recalculateSize();
   }

   final protected Dimension _calculateSize(FontMetrics fm, Dimension dim)
   {
      // The width grows to fit the name, the type and 70 pixels of chrome, and it never shrinks
      // below the incoming width. For example, name 14 plus type 12 gives at least 96.
      dim.width = Math.max(dim.width, fm.stringWidth(idName) + fm.stringWidth(idType) + 70);
      // Adds one 16-pixel row for the id line, the same height that _doLayout reports.
      dim.height += 16;
      return dim;
   }

   final protected int _doLayout(FontMetrics fm, Dimension dim)
   {
      idOptionalButton.setBounds(6, 26, 12, 12);

      int idNameWidth = fm.stringWidth(idName);
      // The name edit is 4 pixels wider than its text. With a name width of 14 it spans x 20 to
      // 38, and the "-" label follows at 38.
      idNameEdit.setBounds(20, 24, idNameWidth + 4, 16);
      idTypePrefixLabel.setBounds(24 + idNameWidth, 24, 4, 12);
      // The type edit starts after the label and stops 38 pixels before the right edge. At the
      // minimum width from _calculateSize this leaves exactly the type width plus 4.
      idTypeEdit.setBounds(28 + idNameWidth, 24, dim.width - 66 - idNameWidth, 16);

      // Reports the 16 pixels used by the id row, matching what _calculateSize added.
      return 16;
   }

   private final ActionListener actionListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Dispatches on the event source so that one listener serves both edits.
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
      // Registers both id fields as string properties of this class, under the names later passed
      // to firePropertyChanged.
      registerProperty("idName", PropertyHandlers.stringPropertyHandler, StdTable.class, true);
      registerProperty("idType", PropertyHandlers.stringPropertyHandler, StdTable.class, true);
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
      // A read-only element ignores the call: the value, the edit text and the listeners are all
      // left untouched.
      if (isReadonly())
         return;

      if (eq(this.idName, idName))
         return;

      this.idName = idName;
      // Copies the stored value into the edit so that changes made outside the edit also appear on
      // screen.
      idNameEdit.setText(this.idName);

	  // The name width feeds both the size and the layout, so a longer name widens the element.
	  recalculateSize();

      // The change is announced only after the value, the edit text and the size are all updated.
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

	  // The type width is part of the minimum width, so this call is needed even though the name
	  // is unchanged.
	  recalculateSize();

      firePropertyChanged("idType");
   }

   // interaction mode change ..............................

   /**
    * Called when the schema interaction mode changes; updates whether
    * the id edits are editable.
    */
   public void interactionModeChanged(Schema schema, InteractionMode oldMode, InteractionMode newMode)
   {
      super.interactionModeChanged(schema, oldMode, newMode);
      // Editability is set after the superclass handles the mode change, and both edits follow the
      // same isReadonly result.
      idTypeEdit.setEditable(!isReadonly());
      idNameEdit.setEditable(!isReadonly());
   }
}
