/*
 * Holds one stored schema file: its id, code, version, content text and creation time, all fixed
 * at construction. It also holds a growing list of installations that callers append to after
 * creation.
 */
package pl.com.obtalor.jpalio.portal.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class DatabaseSchemaFile implements Serializable {

  /*
   * Public API.
   */

  private static final long serialVersionUID = -3308785641041481918L;

  public DatabaseSchemaFile(Long id, String code, String version, String content, Date createTime) {
    this.id = id;
    this.code = code;
    this.version = version;
    this.content = content;
    this.createTime = createTime;
  }

  public Long getId() {
    return id;
  }

  public String getCode() {
    return code;
  }

  public String getVersion() {
    return version;
  }

  public String getContent() {
    return content;
  }

  /**
   * Appends without checking for duplicates, so the same installation added twice appears twice.
   */
  public void addInstallation(DatabaseSchemaInstallation installation) {
    installations.add(installation);
  }

  /**
   * Returns the internal list itself rather than a copy, so changes made through it affect this
   * object.
   */
  public Collection<DatabaseSchemaInstallation> getInstallations() {
    return installations;
  }

  public Date getCreateTime() {
    return createTime;
  }

  /*
   * Implementation.
   */

  private final Long id;

  private final String code;

  private final String version;

  private final String content;

  private final Date createTime;

  /**
   * Starts with room for a single installation and grows as more are added.
   */
  private final Collection<DatabaseSchemaInstallation> installations = new ArrayList<DatabaseSchemaInstallation>(1);
}
