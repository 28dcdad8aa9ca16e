/*
 * Builds a client for the login service interface by handing the caller's host, context, protocol
 * flag, instance and credentials, plus fixed service names and a numeric argument, to the shared
 * authenticated client base.
 */
package pl.com.obtalor.jpalio.login;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

/**
 * Client for LoginService.
 */
public class LoginServiceClient extends AuthenticatedServiceClient<LoginService>
{

  public LoginServiceClient(String host, String context, boolean httpstls, String instance, String username, String password) throws MalformedURLException
  {
    super(host, context, "login", "LoginService", LoginService.class, 1, httpstls, instance, username, password);
  }

}
