package palio.services.users;

/**
 * The roles a designer user can be given.
 */
public class DesignerRoles {

    /**
     * Each entry is one role name; the readonly variants are separate roles.
     */
    public static final String[] ALL = {
        "designer", "designer-readonly", "task-manager", "versioner", "versioner-readonly"
    };
}
