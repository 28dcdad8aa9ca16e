/*
 * Supplies a WS-Security client with a password derived from the user's password: the constructor
 * MD5-hashes it once into lowercase hex, and each callback hands back that stored string; a null
 * or empty password yields an empty string.
 */
package pl.com.obtalor.jpalio.util.soap;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

public class ClientPasswordHandler implements CallbackHandler {
    private static final MessageDigest digest;
    private final String password;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public ClientPasswordHandler(String userPassword) {
        if (userPassword == null || userPassword.length() == 0) {
            password = "";
        } else {
            byte [] rawPassword;
            // MessageDigest is not thread-safe and this one instance is shared by every handler,
            // so digest calls are serialized on it.
            synchronized (digest) {
                rawPassword = digest.digest(userPassword.getBytes());
            }
            StringBuilder passwordBuilder = new StringBuilder(rawPassword.length*3);
            for(byte bajt: rawPassword) {
                // Each byte becomes two hex digits, e.g. -1 gives "ff", so the 16-byte MD5 result
                // yields 32 characters.
                passwordBuilder.append(String.format("%02x", bajt));
            }
            password = passwordBuilder.toString();
        }
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Only the first callback is answered; an empty array throws
        // ArrayIndexOutOfBoundsException.
        WSPasswordCallback pc = (WSPasswordCallback)callbacks[0];
        System.out.println("Handling authorization for user "+pc.getIdentifer()+" (usage = "+pc.getUsage()+")");
        pc.setPassword(password);
    }
}
