/*
 * Identifies a user by login and instance, either of which may be null; equals, hashCode and
 * toString all derive from that pair.
 */
package palio.services.users;

import java.io.Serializable;

/**
 * A user logged on to an instance of the portal server.
 */
public class PalioUser implements Serializable, torn.omea.net.User {

    static final long serialVersionUID = 1L;

    private final String login;

    private final String instance;

    public PalioUser(final String login, final String instance) {
        this.login = login;
        this.instance = instance;
    }

    public String getLogin() {
        return login;
    }

    /** The same login on the same instance. */
    public boolean equals(final Object obj) {
        // Any subclass passes this check, so an AdminUser equals a PalioUser with the same login
        // and instance.
        if (!(obj instanceof PalioUser))
            return false;
        final PalioUser user = (PalioUser) obj;
        return equal(login, user.login) && equal(instance, user.instance);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // Null parts count as 0, e.g. a null login with a null instance hashes to 0.
        return (login == null ? 0 : login.hashCode()) * 31 + (instance == null ? 0 : instance.hashCode());
    }

    public String toString() {
        return login + '@' + instance;
    }
}
