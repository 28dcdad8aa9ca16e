package pl.com.obtalor.jpalio.portal.versionControl;

import java.util.Set;

import javax.jws.WebService;

import pl.com.obtalor.jpalio.PalioServerException;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;

/**
 * The edition-state map arrives serialized inside an MTOMWrapper. ObjectEditionState must stay
 * Serializable with a matching serialVersionUID.
 */
@WebService( name = "VersionControlService", targetNamespace = "jpalio.obtalor.com.pl")
public interface VersionControlService
{
	/**
	 * Marks objects as edited by the invoker.
	 */
	public void markObjectsAsEdited( Set< Long> ids) throws PalioServerException;

	/**
	 * Retrieves map of object edition states.
	 * @return serialized map of Long -> ObjectEditionState.
	 */
	public MTOMWrapper getEditionState() throws PalioServerException;
}
