package pl.com.obtalor.jpalio.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Pozwala na ustawienie obiektu System.out do output streamu, ktory: <br/>
 * <ul>
 * <li>Jest globalny dla calej jvm,
 * <li>Miedzy watkami, ktore thread-bezpieczne dispatchuje wyjscie do streama
 * albo zignoruje wiadomosci w zaleznosci od ustawienia danego watku
 * </ul>
 */
public class SystemOutputSilenceDispatcher extends FilterOutputStream {

	/**
	 * The constructor wraps the current System.out and then installs a PrintStream over this
	 * object. Every later instance wraps the previous one.
	 */
	public SystemOutputSilenceDispatcher() {
		super(System.out);
		System.setOut(new PrintStream(this));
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
		// A silenced thread skips close, so the shared System.out stays open for other threads.
		if (null == silentAntlr.get() || !silentAntlr.get().booleanValue()) {
			super.out.close();
		}
	}

	@Override
	public void flush() throws IOException {
		if (null == silentAntlr.get() || !silentAntlr.get().booleanValue()) {
			super.out.flush();
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		if (null == silentAntlr.get() || !silentAntlr.get().booleanValue()) {
			super.out.write(b);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// This forwards the whole range in one call, so the wrapped stream's own bulk write is
		// used.
		if (null == silentAntlr.get() || !silentAntlr.get().booleanValue()) {
			super.out.write(b, off, len);
		}
	}

	@Override
	public void write(int b) throws IOException {
		if (null == silentAntlr.get() || !silentAntlr.get().booleanValue()) {
			super.out.write(b);
		}
	}

}
