package pl.com.obtalor.jpalio.util.soap;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;

/**
 * Opakowanie danych przesyłanych przez MTOM. Obiekt jest zapisany
 * w <tt>serializedData</tt> przy użyciu Javowej serializacji.
 */
@XmlType
public class MTOMWrapper {

    public String palioVersion;
    
    /**
     * Holds the Java-serialized bytes; MTOMUtils in this package writes and reads it.
     */
    @XmlMimeType("application/octet-stream")
    DataHandler serializedData;

}
