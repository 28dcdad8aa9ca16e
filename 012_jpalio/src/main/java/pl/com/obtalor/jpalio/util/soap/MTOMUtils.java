package pl.com.obtalor.jpalio.util.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

public class MTOMUtils {

    /**
     * Konwertuje MTOM-owy wrapping do zwykłego obiektu. Fakt, że metoda używa
     * serializacji Javowej ma swoje konsekwencje - patrz {@link MTOMWrapper}.
     */
    @SuppressWarnings("unchecked")
    public static <T> T extract(MTOMWrapper mtom, Class<T> clazz) throws IOException,
            ClassNotFoundException {
        // clazz is not checked; a stream holding another type fails with ClassCastException at the
        // caller's assignment, not here.
        ObjectInputStream inputStream = new ObjectInputStream(mtom.serializedData.getInputStream());
        try {
            return (T) inputStream.readObject();
        } finally {
            // Closing the object stream also closes the DataHandler's input stream.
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
        // Read only after the object stream is closed so all data is flushed; closing a
        // ByteArrayOutputStream keeps its bytes.
        byte[] serializedBytes = outputStream.toByteArray();
        MTOMWrapper mtom = new MTOMWrapper();
        mtom.serializedData = new DataHandler(new ByteArrayDataSource(serializedBytes, "application/octet-stream"));
        mtom.palioVersion = palioVersion;
        return mtom;
    }
    
}
