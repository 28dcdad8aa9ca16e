/*
 * Immutable, serializable record of one installation: its identifier, a connector name and the
 * date it happened. DatabaseSchemaFile collects these for each schema file.
 */
package pl.com.obtalor.jpalio.portal.schema;

import java.io.Serializable;
import java.util.Date;

public class DatabaseSchemaInstallation implements Serializable {

	private static final long serialVersionUID = 3660194965151555869L;

	private final Long id;
	private final String connector;
	private final Date installationDate;
	
	public DatabaseSchemaInstallation(Long id, String connector, Date installationDate) {
		this.id = id;
		this.connector = connector;
		this.installationDate = installationDate;
	}

	public Long getId() {
		return id;
	}

	public String getConnector() {
		return connector;
	}

	public Date getInstallationDate() {
		return installationDate;
	}
	
}
