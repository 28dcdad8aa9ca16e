package pl.com.obtalor.jpalio.server;

import java.io.Serializable;

/**
 * What the server service tells about the server; no caller reads its content yet.
 */
public class PalioServerDetails implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible when fields are added.
	 */
	private static final long serialVersionUID = 1L;
}
