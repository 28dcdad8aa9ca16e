package pl.com.obtalor.jpalio.portal.patches.export;

import java.util.Set;

import pl.com.obtalor.jpalio.portal.PalioElement;
import pl.com.obtalor.jpalio.portal.PalioObject;
import pl.com.obtalor.jpalio.portal.PalioPagePriv;

/**
 * Interface of objects that provide 
 * information about portal structure elements
 * to be updated.
 *
 */
public interface PatchExportSelector {
	
	/**
	 * Returns list of objectsOfType to be executed during installation.
	 * @return if empty list then no objects are to be executed
	 */
	public Set<PalioObject> getObjectsToExecute();
	
	/**
	 * Returns set of objectsOfType that were cretead or update.
	 * @param poolName name of the pool
	 * @return empty set if no objectsOfType were created or updated
	 */
	public Set<PalioElement> getCreatedOrUpdatedElements(String poolName);
	
	/**
	 * Returns set of objectsOfType that <b>define</b> (not remove) privileges for pages.
	 * @return empty set if privileges have not been changed
	 */
	public Set<PalioPagePriv> getCreatedOrUpdatedPagesPrivs();
	
}
