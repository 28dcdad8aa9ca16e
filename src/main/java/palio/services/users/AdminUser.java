package palio.services.users;

/**
 * The administrator of an instance; not bound by designer roles.
 */
public class AdminUser extends PalioUser {

    static final long serialVersionUID = 1L;

    /**
     * Equality is inherited, so this equals a PalioUser with the same login and instance.
     */
    public AdminUser(final String login, final String instance) {
        super(login, instance);
    }
}
