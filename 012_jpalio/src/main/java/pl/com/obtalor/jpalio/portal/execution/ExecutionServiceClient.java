/*
 * Client for the remote execution service: it passes host, context, protocol choice, instance and
 * credentials to the authenticated SOAP client base, along with a fixed service path and
 * interface.
 */
package pl.com.obtalor.jpalio.portal.execution;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

public class ExecutionServiceClient extends AuthenticatedServiceClient<ExecutionService> {
  
  /*
   * Public API.
   */

  public ExecutionServiceClient(String host, String context, boolean https, String instance, String user,
      String password) throws MalformedURLException {
    super(host, context, "execution", "ExecutionService", ExecutionService.class, 1, https, instance, user, password);
  }
}
