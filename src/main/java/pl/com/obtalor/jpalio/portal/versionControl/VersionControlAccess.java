/*
 * Wraps a VersionControlService: it forwards marking calls unchanged and unpacks the MTOM wrapper
 * holding the edition states into a Map.
 */
package pl.com.obtalor.jpalio.portal.versionControl;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import pl.com.obtalor.jpalio.PalioServerException;
import pl.com.obtalor.jpalio.util.soap.MTOMUtils;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;

public class VersionControlAccess
{
	private final VersionControlService service;

	public VersionControlAccess( VersionControlService service)
	{
		this.service = service;
	}

	public void markObjectsAsEdited( Set< Long> ids) throws PalioServerException
	{
		service.markObjectsAsEdited( ids);
	}

	/**
	 * Unchecked because the map is extracted as the raw Map class; per the service's
	 * documentation, keys are object ids and values are ObjectEditionState.
	 */
	@SuppressWarnings( "unchecked")
	public Map< Long, ObjectEditionState> getEditionState() throws PalioServerException, ClassNotFoundException, IOException
	{
		MTOMWrapper mtom = service.getEditionState();
		if( mtom != null)
			return MTOMUtils.extract( mtom, Map.class);
		// Null when the service returned no wrapper, so callers must handle a null map.
		return null;
	}
	
}
