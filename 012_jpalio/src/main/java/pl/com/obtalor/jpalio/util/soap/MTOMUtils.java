package pl.com.obtalor.jpalio.util.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

public class MTOMUtils {
    /** The payloads are the portal's data: its own classes, boxed values, strings, dates and collections. */
    private static final ObjectInputFilter PAYLOAD_CLASSES = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;pl.com.obtalor.jpalio.**;!*");

    /**
     * Konwertuje MTOM-owy wrapping do zwykłego obiektu. Fakt, że metoda używa
     * serializacji Javowej ma swoje konsekwencje - patrz {@link MTOMWrapper}.
     */
    public static <T> T extract(MTOMWrapper mtom, Class<T> clazz) throws IOException,
            ClassNotFoundException {
        ObjectInputStream inputStream = new ObjectInputStream(mtom.serializedData.getInputStream());
        inputStream.setObjectInputFilter(PAYLOAD_CLASSES);
        try {
            return clazz.cast(inputStream.readObject());
        } finally {
            inputStream.close();
        }
    }

    /**
     * Tworzy MTOM-owy wrap na obiekt. Fakt, że metoda używa
     * serializacji Javowej ma swoje konsekwencje - patrz {@link MTOMWrapper}.
     */
    public static <T> MTOMWrapper wrap(T object, Class<T> clazz, String palioVersion) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            try {
                objectOutputStream.writeObject(object);
                objectOutputStream.flush();
            } finally {
                objectOutputStream.close();
            }
        } finally {
            outputStream.close();
        }
        byte[] serializedBytes = outputStream.toByteArray();
        MTOMWrapper mtom = new MTOMWrapper();
        mtom.serializedData = new DataHandler(new ByteArrayDataSource(serializedBytes, "application/octet-stream"));
        mtom.palioVersion = palioVersion;
        return mtom;
    }
    
}
