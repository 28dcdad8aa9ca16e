package pl.com.obtalor.jpalio.login;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

/**
 * Service used for log on to particular portal instance.
 *
 * @see {@link pl.com.obtalor.jpalio.login.LoginService}
 */
public class LoginServiceClient extends AuthenticatedServiceClient<LoginService> {

    /**
     * Creates the service client.
     *
     * @param host the portal host.
     * @param context the portal context.
     * @param instance the portal instance.
     * @param user the user used for authentication.
     * @param password the password used for authentication.
     *
     * @throws MalformedURLException unable to build the service url.
     */
    public LoginServiceClient(String host, String context, String instance, String user, String password) throws MalformedURLException {
        // Passes service path "login", service name "LoginService" and the number 1 to the shared
        // authenticated client; the instance, user and password are forwarded unchanged and the
        // url is built there, hence MalformedURLException.
        super(host, context, "login", "LoginService", LoginService.class, 1, instance, user, password);
    }
}
