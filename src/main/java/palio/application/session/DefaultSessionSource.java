package palio.application.session;

/**
 * The "typical" {@link SessionSource} containing username, password,
 * host, port and Omea instance.
 */
public class DefaultSessionSource
extends SessionSource {

  private String login;
  private String password;
  private String host;
  private int port;
  private String instance;

  /**
   * Constructs the source.
   *
   * @param login username to log into the instance; can be null or empty
   * @param password password for logging into the instance; can be null
   * @param host the host where the instance is started
   * @param port the port on which the instance is listening
   * @param instance the name or description of an Omea instance
   */
  public DefaultSessionSource(
    String login,
    String password,
    String host,
    int port,
    String instance)
  {
    this.login = login;
    this.password = password;
    this.host = host;
    this.port = port;
    this.instance = instance;
  }

  /**
   * Login and '@' are omitted when the login is null or empty, e.g. "admin@db:5465/main" or
   * "db:5465/main"; a null host or instance prints as "null".
   */
  public String getName() {
    StringBuffer buffer = new StringBuffer(64);
    if (login != null && login.length() > 0)
      buffer.append(login).append('@');
    buffer
      .append(host)
      .append(':')
      .append(port)
      .append('/')
      .append(instance);
    return buffer.toString();
  }

  public String getInstance() { return instance; }
  public String getHost() { return host; }
  public int getPort() { return port; }
  public String getDefaultLogin() { return login; }
  public String getDefaultPassword() { return password; }

  public String toString() {
    StringBuffer buffer = new StringBuffer(64);
    buffer
      .append(empty(login))
      .append('@')
      .append(empty(host))
      .append(':');
    if (port != 5465) buffer.append(port);
    buffer.append('/').append(instance);
    return buffer.toString();
  }
  private static String empty(String value) {
    return value == null ? "" : value;
  }
}
