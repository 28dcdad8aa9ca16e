/*
 * JAXB type holding a single binary payload.
 */
package pl.com.obtalor.jpalio.util.soap;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class MTOMWrapper {
    /**
     * The octet-stream MIME type lets this handler be carried as an MTOM attachment.
     */
    @XmlMimeType("application/octet-stream") DataHandler serializedData;
}
