/*
 * Connects a link table to a standard or virtual table, choosing each end's arrow by whether that
 * end is docked and naming an empty pane after the second end's table.
 */
package solvitix.modules.schema.lib.erd;

import javax.swing.Icon;

import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.anchor.Arrow;
import torn.schema.anchor.ArrowAnchor;

/**
 * Connection from a link table to a standard or virtual table.
 */
public final class LinkConnection extends AbstractConnection
   {
	public final String getElementClass()
	   {
		return "LinkConnection";
	   }

	public Icon getIcon()
	   {
		return null;
	   }

	public LinkConnection(SymbolLibrary library, Schema schema) throws SchemaException
	   {
		super(library, schema);
	   }

	protected final void updateArrows(ConnectionPane pane, ArrowAnchor firstAnchor, ArrowAnchor secondAnchor)
	   {

		// Update arrows.
		Arrow ta = ((ERDLibrary)library).tripleExArrow;
		Arrow ca = ((ERDLibrary)library).classicArrow;
		Arrow la = ((ERDLibrary)library).lineArrow;
		// An undocked end shows the classic arrow; once docked, the first end shows the triple
		// arrow with a bar and the second shows a plain line.
		if (firstAnchor != null) firstAnchor.setArrow(firstAnchor.getDock() == null ? ca : ta);
		if (secondAnchor != null) secondAnchor.setArrow(secondAnchor.getDock() == null ? ca : la);
		// Do not update pane if name already exists.
		if (pane == null) return;
		String name = pane.getName();
		// Needs only the second end to be docked; a table named "ORDERS" gives "Order_Id".
		if ((name == null || name.length() == 0) && secondAnchor != null && secondAnchor.getDock() != null)
			pane.setName(ERDUtils.getDefaultRelationName(((AbstractTable)secondAnchor.getDock().getOwner()).getName()));
	   }
   }
