/*
 * Builds table columns from an OmeaType. Each add method asks the type for an attribute, reference
 * or key accessor and registers it with DefaultColumnModel.add, together with a title and a value
 * class. Reference columns always use OmeaObjectId as their value class.
 */
package palio.application.gui;

import javax.swing.table.TableCellRenderer;

import palio.application.session.OmeaType;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.gui.ObjectSpace;

public class OmeaTypeColumnModel extends DefaultColumnModel<OmeaObjectId> {
	
	private final 	OmeaType	type;

	public OmeaTypeColumnModel(OmeaType type) {
		// Uses the type's own object space when none is given.
		this(type, type.space());
	}
	
	public OmeaTypeColumnModel(OmeaType type, ObjectSpace space) {
		super(space);
		
		this.type = type;
	}
	
	
	public <C> void addAttribute(String title, String attributeName, Class<C> valueClass) {
		add(title, type.attribute(attributeName, valueClass), valueClass);
	}
	
	public void addReference(String title, String referenceName) {
		add(title, type.reference(referenceName), OmeaObjectId.class);
	}
	
	public void addReference(String title, String referenceName, TableCellRenderer cellRenderer) {
		add(title, type.reference(referenceName), cellRenderer, OmeaObjectId.class);
	}
	
	public <C> void addKey(String title, Class<C> keyClass) {
		add(title, type.key(keyClass), keyClass);
	}
	
	/**
	 * Same as the shorter overload but with explicit minimum, maximum and preferred column widths.
	 */
	public <C> void addKey(String title, int minWidth, int maxWidth, int prefWidth, Class<C> keyClass) {
		add(title, minWidth, maxWidth, prefWidth, type.key(keyClass), keyClass);
	}
}
