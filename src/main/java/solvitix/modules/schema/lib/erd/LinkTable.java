/*
 * A table drawn in red, or in the focus colour while highlighted, and kept at least 44 pixels
 * tall.
 */
package solvitix.modules.schema.lib.erd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.Icon;

import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.util.SchemaUtils;

/**
 * Table drawn in red to which link connections are anchored.
 */
public class LinkTable extends AbstractTable
   {
	public final String getElementClass()
	   {
		return "LinkTable";
	   }

	public Icon getIcon()
	   {
		return ERDLibrary.RED_TABLE_ICON;
	   }

	public LinkTable(SymbolLibrary library, Schema schema) throws SchemaException
	   {
		super(library, schema, true);
		recalculateSize();
	   }

	protected final Color getShapeColor() throws SchemaException
	   {
		return isHighlighted() ? SchemaUtils.getFocusedColor(schema) : Color.red;
	   }

	/**
	 * A computed height of 30 is raised to 44, while 60 stays as it is.
	 */
	protected final Dimension _calculateSize(FontMetrics fm, Dimension size)
	   {
		// Keep a minimum height.
		if (size.height < 44) size.height = 44;
		return size;
	   }
   }
