/*
 * Callbacks that Portal's fire methods call in registration order, each with the portal itself;
 * page-priv links have their own created and deleted overloads.
 */
package pl.com.obtalor.jpalio.portal;

public interface PortalListener {

	void structureChanged(Portal portal);

	void elementCreated(Portal portal, PalioElement<?> element);

	void elementUpdated(Portal portal, PalioElement<?> element);

	void elementDeleted(Portal portal, PalioElement<?> element);

	void elementCreated(Portal portal, PalioPagePriv element);

	void elementDeleted(Portal portal, PalioPagePriv element);

}
