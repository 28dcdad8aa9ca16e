/*
 * SOAP interface to run a stored object by id, list compilation errors for given content and
 * object type, and run raw content.
 */
package pl.com.obtalor.jpalio.portal.execution;

import javax.jws.WebService;

import pl.com.obtalor.jpalio.PalioServerException;

@WebService( name = "ExecutionService", targetNamespace = "jpalio.obtalor.com.pl")
public interface ExecutionService
{
	public String executeObject( long id) throws PalioServerException;

	public String[] getCompilationErrors( long id, String objectType, String content) throws PalioServerException;

	public String executePalio( String content) throws PalioServerException;
}
