/*
 * Connects to the remote execution service as an authenticated SOAP client. It passes the
 * superclass the service path execution, the service name and interface, and the host, context
 * path, instance id and credentials given by the caller.
 */
package pl.com.obtalor.jpalio.portal.execution;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

/**
 * Client of execution service.
 * 
 */
public class ExecutionServiceClient extends AuthenticatedServiceClient<ExecutionService> {

	public ExecutionServiceClient(String hostname, String contextPath, String instanceId, String login, String password) throws MalformedURLException {
		super(	hostname,
				contextPath,
				"execution",
				"ExecutionService",
				ExecutionService.class,
				1,
				instanceId,
				login,
				password);
	}

}
