package pl.com.obtalor.jpalio.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/** Pozwala na ustawienie obiektu System.err do output streamu, ktory: <br /> 
 * <ul>
 *   <li> Jest globalny dla calej jvm,
 *   <li> Miedzy watkami, ktore thread-bezpieczne dispatchuje wyjscie do streama
 *   albo zignoruje wiadomosci w zaleznosci od ustawienia danego watku
 * </ul> */
public class SystemErrorSilenceDispatcher extends FilterOutputStream {


    /**
     * The constructor wraps the current System.err and then replaces it with a stream over this
     * object. Creating a second instance wraps the first one, so both sets of flags apply.
     */
    public SystemErrorSilenceDispatcher() {
	super(System.err);
	System.setErr(new PrintStream(this));
    }

    /** Flaga dla kazdego watku; gdy true, wyjscie jest ignorowane. */
    private final ThreadLocal<Boolean> silentAntlr = new ThreadLocal<Boolean>();

    public void makeSilent() {
	silentAntlr.set(true);
    }

    public void makeVerbose() {
	silentAntlr.set(false);
    }

    @Override
    public void close() throws IOException {
	// While silent, close does nothing, so a silenced thread cannot close the shared underlying
	// stream.
	if (null == silentAntlr.get() || !silentAntlr.get().booleanValue()) {
	    out.close();
	}
    }

    @Override
    public void flush() throws IOException {
	if (null == silentAntlr.get() || !silentAntlr.get().booleanValue()) {
	    out.flush();
	}
    }

    @Override
    public void write(byte[] b) throws IOException {
	// This method forwards to out.write(b) directly rather than going through FilterOutputStream's
	// per-byte loop.
	if (null == silentAntlr.get() || !silentAntlr.get().booleanValue()) {
	    out.write(b);
	}
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
	if (null == silentAntlr.get() || !silentAntlr.get().booleanValue()) {
	    out.write(b, off, len);
	}
    }

    @Override
    public void write(int b) throws IOException {
	if (null == silentAntlr.get() || !silentAntlr.get().booleanValue()) {
	    out.write(b);
	}
    }

}
