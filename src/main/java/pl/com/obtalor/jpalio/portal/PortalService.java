package pl.com.obtalor.jpalio.portal;

import javax.jws.WebService;

import pl.com.obtalor.jpalio.PalioServerException;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;

/**
 * Server service implementing <i>Portal</i> operations.
 * 
 */
@WebService(name = "PortalService", targetNamespace = "jpalio.obtalor.com.pl")
public interface PortalService {

	/**
	 * Names of the structure sections for each element kind.
	 */
	public static final String FOLDERS = "folders";
	public static final String OBJECTS = "objects";
	public static final String PAGES = "pages";
	public static final String MIME_TYPES = "mime-types";
	public static final String PRIVS = "privs";
	public static final String MEDIA = "media";

	/**
	 * @param sequence
	 *            the sequence number after which the data in the structure is
	 *            missing.
	 * @return the data of portal.
	 * @throws PalioServerException
	 *             when thrown by the server part.
	 */
	public MTOMWrapper getStructure(long sequence) throws PalioServerException;

	/**
	 * @param transaction
	 *            the transaction to perform.
	 * @return the increased sequence of the portal.
	 * @throws PalioServerException
	 *             when thrown by the server part.
	 */
	public long performTransaction(MTOMWrapper transaction)
			throws PalioServerException;

	/**
	 * @param transaction
	 *            the transaction to perform.
	 * @param sequence
	 *            the sequence number after which the data in the structure is
	 *            missing.
	 * @return the data of portal.
	 * @throws PalioServerException
	 *             when thrown by the server part.
	 */
	public MTOMWrapper performTransactionAndGetStructure(
			MTOMWrapper transaction, long sequence) throws PalioServerException;

	/**
	 * @param objectId
	 *            the id of object to read.
	 * @return the content of the object.
	 * @throws PalioServerException
	 *             when thrown by the server part.
	 */
	public String readObjectContent(long objectId) throws PalioServerException;

	/**
	 * @param mediaId
	 *            the id of media to get.
	 * @return the content of the media.
	 * @throws PalioServerException
	 *             when thrown by the server part.
	 */
	public byte[] readMediaContent(long mediaId) throws PalioServerException;

	/**
	 * @param name
	 *            the name of the sequence to get.
	 * @return the number of the sequence.
	 * @throws PalioServerException
	 *             thrown by the server.
	 */
	public long getSequence(String name) throws PalioServerException;
}
