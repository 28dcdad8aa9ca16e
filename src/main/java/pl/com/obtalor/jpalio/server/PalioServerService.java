/*
 * RPC-literal SOAP interface with a single call. The call returns the server details as a result
 * named "details", wrapped in PalioServerDetails.
 */
package pl.com.obtalor.jpalio.server;

import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.ResponseWrapper;

@WebService( name = "PalioServerService", targetNamespace = "jpalio.obtalor.com.pl")
@SOAPBinding( style = SOAPBinding.Style.RPC, use = SOAPBinding.Use.LITERAL)
public interface PalioServerService
{
	@ResponseWrapper( className = "pl.com.obtalor.jpalio.server.PalioServerDetails")
	@WebResult( name = "details")
	public PalioServerDetails getDetails();
}
