/*
 * Moves Java objects through SOAP attachments as opaque serialized bytes. The wrap methods write
 * an object with standard serialization into an in-memory buffer and expose it as an
 * application/octet-stream DataHandler, either directly or inside an MTOMWrapper's serializedData
 * field. The extract methods read such a stream back. Both extract paths use one shared filter, so
 * they accept the same classes.
 */
package pl.com.obtalor.jpalio.util.soap;

import com.sun.istack.ByteArrayDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.activation.DataHandler;

public class MTOMUtils {
    /** The payloads are the portal's data: its own classes, boxed values, strings, dates and collections. */
    private static final ObjectInputFilter PAYLOAD_CLASSES = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;pl.com.obtalor.jpalio.**;!*");

    public static <T extends Serializable> T extractDH(DataHandler serializedData, Class<T> clazz) throws IOException, ClassNotFoundException {
        ObjectInputStream inputStream = new ObjectInputStream(serializedData.getInputStream());
        // The filter must be set before readObject. In the pattern, "java.lang.*" matches only
        // that package, while "pl.com.obtalor.jpalio.**" also covers subpackages, and the trailing
        // "!*" rejects any other class.
        inputStream.setObjectInputFilter(PAYLOAD_CLASSES);
        try {
            // A filter rejection surfaces as InvalidClassException and a payload of another type
            // as ClassCastException; the stream is closed either way.
            return clazz.cast(inputStream.readObject());
        } finally {
            inputStream.close();
        }
    }

    public static <T extends Serializable> DataHandler wrapDH(T object, Class<T> clazz) throws IOException {
        final byte[] serializedBytes;
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            try {
                objectOutputStream.writeObject(object);
                objectOutputStream.flush();
            } finally {
                objectOutputStream.close();
            }
        } finally {
            outputStream.close();
        }
        // Taken after the object stream is closed, so every buffered byte has reached the buffer;
        // closing a ByteArrayOutputStream does not discard its contents.
        serializedBytes = outputStream.toByteArray();
        return new DataHandler(new ByteArrayDataSource(serializedBytes, "application/octet-stream"));
    }


    public static <T> T extract(MTOMWrapper mtom, Class<T> clazz) throws IOException, ClassNotFoundException {
        ObjectInputStream inputStream = new ObjectInputStream(mtom.serializedData.getInputStream());
        inputStream.setObjectInputFilter(PAYLOAD_CLASSES);
        try {
            return clazz.cast(inputStream.readObject());
        } finally {
            inputStream.close();
        }
    }

    public static <T> MTOMWrapper wrap(T object, Class<T> clazz) throws IOException {
        final byte[] serializedBytes;
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            try {
                objectOutputStream.writeObject(object);
                objectOutputStream.flush();
            } finally {
                objectOutputStream.close();
            }
        } finally {
            outputStream.close();
        }
        serializedBytes = outputStream.toByteArray();
        MTOMWrapper mtom = new MTOMWrapper();
        mtom.serializedData = new DataHandler(new ByteArrayDataSource(serializedBytes, "application/octet-stream"));
        return mtom;
    }
}
