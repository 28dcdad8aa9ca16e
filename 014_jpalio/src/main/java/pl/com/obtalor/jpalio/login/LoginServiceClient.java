package pl.com.obtalor.jpalio.login;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

/**
 * Client for Login service. It just adds to the super class a reference to the
 * client service interface.
 * 
 */
public class LoginServiceClient extends
		AuthenticatedServiceClient<LoginService> {

	/**
	 * Constructor of the client to the Login service.
	 */
	public LoginServiceClient(String host, String instance, String user,
			String password) throws MalformedURLException {
		// The literal arguments pick the login service endpoint; their exact meaning is defined by
		// AuthenticatedServiceClient.
		super(host, "login", "LoginService", LoginService.class, 1, instance,
				user, password);
	}
}
