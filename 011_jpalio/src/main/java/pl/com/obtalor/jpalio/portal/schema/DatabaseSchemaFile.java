/*
 * Holds one schema file's identifier, code, version and text as fixed values, together with a
 * growing list of installations. Each installation record is appended through addInstallation.
 * getInstallations hands back the same list object, so later additions show up in it. This type
 * and its elements are both Serializable, so a file travels together with its installations.
 */
package pl.com.obtalor.jpalio.portal.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class DatabaseSchemaFile implements Serializable {

	private static final long serialVersionUID = -3308785641041481918L;

	private final Long id;
	private final String code;
	private final String version;
	private final String content;
	
	/**
	 * Starts with room for one entry and grows as more installations are added.
	 */
	private final Collection<DatabaseSchemaInstallation> installations = new ArrayList<DatabaseSchemaInstallation>(1);
	
	public DatabaseSchemaFile(Long id, String code, String version, String content) {
		this.id = id;
		this.code = code;
		this.version = version;
		this.content = content;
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

	public void addInstallation(DatabaseSchemaInstallation installation) {
		installations.add(installation);
	}
	
	public Collection<DatabaseSchemaInstallation> getInstallations() {
		return installations;
	}
	
}
