package torn.omea.net;

import java.io.Serializable;

/**
 * A user that the server authorized; it travels to the client, and the server keys its
 * listening connections by it.
 */
public interface User extends Serializable
{
}
