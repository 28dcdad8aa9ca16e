/*
 * Adds an id, display name and role names to the login and instance passed to PalioUser, and
 * answers role membership checks.
 */
package palio.services.users;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class DesignerUser extends PalioUser {

    static final long serialVersionUID = -6297785230983951812L;

    private final Long id;

    private final String name;

    private final Set<String> roles;

    private final Set<String> readonlyRoles;
        
    public String getName() {
        return name;
    }

    /**
     * Equality is left to the superclass and only also requires the other object to be a
     * DesignerUser; id, name and roles are not compared here.
     */
    public boolean equals(final Object obj) {
        return super.equals(obj) && obj instanceof DesignerUser;
    }

    public boolean hasRole(final String role) {
        return roles.contains(role);
    }
    
    public boolean hasAnyRole(String... roles) {
    	for (String role : roles)
    		if (this.roles.contains(role))
    			return true;
    	return false;
    }

    public Set<String> getRoles() {
        return readonlyRoles;
    }

    public Long getId() {
        return id;
    }

    public DesignerUser(final Long id, final String login, final String instance,
                        final String name, final String[] roles) {

        super(login, instance);
        this.id = id;
        this.name = name;
        // A null array leaves both sets empty and immutable, so role checks return false;
        // otherwise the TreeSet drops duplicate names and getRoles exposes a read-only view of it.
        if (roles != null) {
            this.roles = new TreeSet<String>(Arrays.asList(roles));
            this.readonlyRoles = Collections.unmodifiableSet(this.roles);
        }
        else {
            this.roles = Collections.emptySet();
            this.readonlyRoles = Collections.emptySet();
        }
    }

    public String toString() {
        return "designer "+super.toString();
    }
}
