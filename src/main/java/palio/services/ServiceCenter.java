package palio.services;

/**
 * Names of the operations of the server's services.
 */
public class ServiceCenter {

    /** The "palio.commons" operation that changes a user's password. */
    public static final String COMMONS_PASSWD = "palio.commons.passwd";
}
