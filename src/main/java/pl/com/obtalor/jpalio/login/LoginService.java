package pl.com.obtalor.jpalio.login;

import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import pl.com.obtalor.jpalio.PalioServerException;

/**
 * Server service implementing the <i>Login</i> operations.
 * 
 */
@WebService(name = "LoginService", targetNamespace = "jpalio.obtalor.com.pl")
@SOAPBinding(style = SOAPBinding.Style.RPC, use = SOAPBinding.Use.LITERAL)
public interface LoginService {

	/**
	 * Logs in to the server.
	 * 
	 * @throws PalioServerException
	 *             when thrown by the server part.
	 */
	public void login() throws PalioServerException;
}
