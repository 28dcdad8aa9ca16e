package solvitix.modules.schema.lib.erd;

import javax.swing.Icon;

import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.anchor.Arrow;
import torn.schema.anchor.ArrowAnchor;

/** Connection from a standard table to a standard or virtual table. */
public final class StdConnection extends AbstractConnection
   {
	public final String getElementClass()
	   {
		return "StdConnection";
	   }

	public Icon getIcon()
	   {
		return null;
	   }

	public StdConnection(SymbolLibrary library, Schema schema) throws SchemaException
	   {
		super(library, schema);
	   }

	/**
	 * Sets the arrows of both anchors and gives the pane a default name once both ends are docked.
	 */
	protected final void updateArrows(ConnectionPane pane, ArrowAnchor firstAnchor, ArrowAnchor secondAnchor)
	   {
		// Update arrows.
		Arrow ta = ((ERDLibrary)library).tripleArrow;
		Arrow ca = ((ERDLibrary)library).classicArrow;
		Arrow la = ((ERDLibrary)library).lineArrow;
		if (firstAnchor != null) firstAnchor.setArrow(firstAnchor.getDock() == null ? ca : ta);
		if (secondAnchor != null) secondAnchor.setArrow(secondAnchor.getDock() == null ? ca : la);
		// Do not update pane if name already exists.
		if (pane == null || pane.getName().length() != 0 || (firstAnchor == null || firstAnchor.getDock() == null) ||
				(secondAnchor == null || secondAnchor.getDock() == null)) return;
		// The first anchor has the crow's-foot once docked, so this normally picks the second
		// anchor, and the name comes from that table.
		ArrowAnchor source = firstAnchor.getArrow() == ((ERDLibrary)library).lineArrow ? firstAnchor : secondAnchor;
		pane.setName(ERDUtils.getDefaultRelationName(((AbstractTable)source.getDock().getOwner()).getName()));
	   }
   }
