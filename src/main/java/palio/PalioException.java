package palio;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * Wyjatek Palio z kodem, tekstem informacyjnym, dodatkowym atrybutem oraz nazwa loggera.
 * @do.name new PalioException()
 * @do.type class
 * @do.table no
 * @do.title PalioException
 */
public class PalioException extends Exception {
	/**
	 * Fixed so serialized instances stay compatible; createTransportableException exists for
	 * sending these across the connection.
	 */
	static final long serialVersionUID = 6652050254724587414L;

    /**
     * Code value callers can test with getCode().
     */
    public static final int DEDICATED_RECONNECT = 1;
	
	private int code;
	private String core;
	private Object extension;
	private String logger;

	/**
	 * The putException helpers never double-wrap: an existing PalioException is returned as is,
	 * and the given text is then ignored.
	 */
	public static PalioException putException(Throwable e) {
		if (e instanceof PalioException) return (PalioException)e;
		else return new PalioException(null, e);
	}
	/**
	 * Unlike the other overloads, this one changes the logger name of the existing exception it
	 * returns.
	 */
	public static PalioException putException(Throwable e, String logger) {
		if (e instanceof PalioException) {
			((PalioException)e).setLogger(logger);
			return (PalioException)e;
		}
		else return new PalioException(null, e, logger);
	}
	public static PalioException putException(String coreText, Throwable e) {
		if (e instanceof PalioException) return (PalioException)e;
		else return new PalioException(coreText, e);
	}
	public static PalioException putException(String coreText, Throwable e, String logger) {
		if (e instanceof PalioException) return (PalioException)e;
		else return new PalioException(coreText, e, logger);
	}
	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio ze wszystkimi atrybutami jako nie zainicjalizowanymi
     * @do.methodNote
     * Konstruktor
     */
    public PalioException() {}

	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio oparty rzutowaniu na nim atrybutow wyjatku rzuconego
     * @do.methodNote
     * Konstruktor
     * @do.param cause bezporedni wyjatek Java np SQL, Null Point Exception
     */
	public PalioException(Throwable cause) {
		// The cast picks the (String, Throwable) constructor; without it the call with null would
		// be ambiguous.
		this((String)null, cause);
	}

	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio oparty rzutowaniu na nim atrybutow wyjatku rzuconego
     * @do.methodNote
     * Konstruktor
     * @do.param cause bezporedni wyjatek Java np SQL lub Null Point Exception
     */
	public PalioException(Exception cause) {
		this((String)null, cause);
	}

	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio ze zdefiniowaunym textem
     * @do.methodNote
     * Konstruktor
     * @do.param coreText informacja o wyjtku
     */
	public PalioException(String coreText) {
	    this.core = coreText;
	}

	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio ze zdefiniowaunym textem oraz oparty rzutowaniu na nim atrybutow wyjatku rzuconego
     * @do.methodNote
     * Konstruktor
     * @do.methodContent
     * Funkcjonalno sprowadza si do rozszerzenia podstawowej klasy o text do wywietlenia jako informacja.
     * @do.param coreText informacja o wyjtku
     * @do.param cause bezporedni wyjatek Java np SQL
     */
	public PalioException(String coreText, Throwable cause) {
		super(cause);
		this.core = coreText;
	}
    
	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio ze zdefiniowaunym textem oraz oparty rzutowaniu na nim atrybutow wyjatku rzuconego
     * @do.methodNote
     * Konstruktor
     * @do.param coreText informacja o wyjtku
     * @do.param cause bezporedni wyjatek Java np SQL
     * @do.param logger nazwa loggera
     */
	public PalioException(String coreText, Throwable cause, String logger) {
		super(cause);
		this.core = coreText;
		this.logger = logger;
	}
    
	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio ze zdefiniowaunym textem oraz dodatkowym atrybutem
     * @do.methodNote
     * Konstruktor
     * @do.methodContent
     * Zastosowanie szczegowych atrybutw wyjatku zwikszaj mo´liwoci diagnostyki bdw.
     * @do.param coreText informacja o wyjtku
     * @do.param extensionValue dodatkowa informacja o wyjtku
     */
	public PalioException(String coreText, Object extensionValue) {
        this.core=coreText;
		this.extension=extensionValue;
	}

	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio ze zdefiniowaunym kodem wyjtku
     * @do.methodNote
     * Konstruktor
     * @do.methodContent
     * Mo´liwo odnoszenia si do wyjatkow po kodzie.
     * @do.param codeValue kod wyjtku
     */
	public PalioException(int codeValue) {
		this.code=codeValue;
	}
    
	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio ze zdefiniowaunym kodem wyjtku oraz atrybutem bdcym text informacyjn
     * @do.methodNote
     * Konstruktor
     * @do.methodContent
     * Atrybut wyjatku text uzytward moe by do informowania uytkownika o problemie czytelnym tekstem.
     * @do.param codeValue kod wyjtku
     * @do.param coreText informacja o wyjtku
     */
	public PalioException(int codeValue, String coreText) {
        this.code=codeValue;
        this.core=coreText;
	}
	
	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio ze zdefiniowaunym kodem wyjtku oraz oparty rzutowaniu na nim atrybutow wyjatku rzuconego
     * @do.methodNote
     * Konstruktor
     * @do.param codeValue kod wyjtku
     * @do.param cause bezporedni wyjatek Java np SQL
     */
	public PalioException(int codeValue, Throwable cause) {
		super(cause);
		this.code=codeValue;
		this.core=null;
		this.extension=null;
	}

	/**
     * @do.constructor
     * tworzy bezpsredni wyjatek obslugi Palio ze zdefiniowaunym kodem wyjtku oraz oparty rzutowaniu na nim atrybutow wyjatku rzuconego
     * @do.methodNote
     * Konstruktor
     * @do.param codeValue kod wyjtku
     * @do.param coreText informacja o wyjtku
     * @do.param cause bezporedni wyjatek Java np SQL
     */
	public PalioException(int codeValue, String coreText, Throwable cause) {
		super(cause);
		this.code=codeValue;
		this.core=coreText;
	}
	
	/**
     * @do.method
     * Metoda zwracajca kod wyjtku.
     * @do.methodNote
     * Zwraca kod wyjtku wraz z wartoscia jako liczba
     * @do.methodContent
     * Kod wyjatku jest polem ktore moe by domylnie uywane do bardziej szczegowej diagnostyki problemu ale nie musi by ustawione w kadym wyjtku.
     */
	public final int getCode() {
		return code;
	}
	/**
     * @do.method
     * Metoda zwracajaca informacje opstawowa do wyjtkow.
     * @do.methodNote
     * jeste zdefiniouj wartoscia string wyjtku
     * @do.methodContent
     * Podstawowym atrybutem wyjtku ktory powinien by zawsze definiowany jest atrybut core, charakteryzujcy sytuacje wyjtkow lub sposob diagnostyki.
     */
	public final String getCore() {
		return core;
	}
	
	/**
     * @do.method
     * Metoda zwracajaca dodatkowa informacje o wyjtku, ktorej typ nie jest definiowany.
     * @do.methodNote
     * pole ktore moe by dowolnie wykorzystane do definiowania dodatkowych informacji
     */
    public final Object getExtension() {
        return extension;
    }
	/**
     * @do.method
     * Metoda zwracajaca wyjtek bedacy przyczyna.
     * @do.methodNote
     * zwraca obiekt wyjtku.
     */
    public final Throwable getException() {
        return getCause();
    }
	/**
     * @do.method
     * Metoda zwracajaca informacje o wyjtku.
     * @do.methodNote
     * Zwraca krotka informacje o wyjtku oparta na jego zmianych.
     * @do.methodContent
     * Informacja zbierana jest z atrybutow wyjtku i zbierana w jednej informacje czytelnej.
     */
	public final String getMessage() {
		// Starting capacity is 20 characters plus the lengths of the parts, with room for the " |
		// " separator and an SQL error code.
		int stringCount=20;
		
		String extensionString=null;
		String eString=null;
		
		if (core!=null) stringCount+=core.length();
		// extension.toString() is called once and reused when appending.
		if (extension!=null) stringCount+=(extensionString=extension.toString()).length();
		
		Throwable e=getCause();
		if (e!=null) {
			stringCount+=(eString=e.toString()).length();
		}
		
		// Format is "core extension | cause", e.g. core "Save failed" with an SQLException code
		// 942 gives "Save failed | 942 : java.sql.SQLException: ...". With no fields set the
		// message is empty, never null.
		StringBuilder sb=new StringBuilder(stringCount);
		if (core!=null) sb.append(core);
		if (extension!=null) sb.append(' ').append(extensionString);
		if (e!=null) {
			sb.append(" | ");
			// For SQL causes the vendor error code comes before the cause's text.
			if (e instanceof SQLException)
				sb.append(((SQLException)e).getErrorCode()).append(" : ");
			sb.append(eString);
		}
		return sb.toString();
	}
    /**
     * @do.method
     * dodaje wiadomoï¿½ï¿½ do wyjï¿½tku.
     * @do.methodNote
     * ustawia wybrane wiadomoï¿½ï¿½ do wyjï¿½tku
	 * @do.param newCore nowe wiadomoï¿½ï¿½ w tym wyjï¿½tku
     * @do.param newExtension nowy obiekt bï¿½dï¿½cy wiadomoï¿½ï¿½ w tym wyjï¿½tku
     * @do.return referencja do siebie
     */
    public final PalioException setMessage(String newCore, Object newExtension) {
        this.core=newCore;
        this.extension=newExtension;
        return this;
    }
    
    
    /**
     * @do.method
     * dodaje wiadomoï¿½ï¿½ do wyjï¿½tku.
     * @do.methodNote
     * ustawia wybrane wiadomoï¿½ï¿½ do wyjï¿½tku
	 * @do.param newCore nowe wiadomoï¿½ï¿½ w tym wyjï¿½tku
     * @do.return referencja do siebie
     */
    public final PalioException setMessage(String newCore) {
        this.core=newCore;
        // Drops any earlier extension so the message shows only the new text.
        this.extension=null;
        return this;
    }
	/**
     * @do.method
     * Metoda zwracajaca informacje o wyjtku.
     * @do.methodNote
     * Zwraca krotka informacje o wyjtku oparta na jego zmianych.
     * @do.methodContent
     * Informacja zbierana jest z atrybutow wyjtku i zbierana w jednej informacje czytelnej.
     */
	public final String getLocalizedMessage() {
		return getMessage();
	}
	/**
     * @do.method
     * Metoda zwracajaca kolecje generujaca danym wyjtku.
     * @do.methodNote
     * Zwraca stos wywolan przyczyny, jesli jest ustawiona.
     */
	public final StackTraceElement[] getStackTrace() {
	    // With a cause, the cause's trace is reported in place of this exception's own.
	    return getCause()!=null?getCause().getStackTrace():super.getStackTrace();
    }
	/**
     * @do.method
     * Drukuje informacje o wyjtku.
     * @do.methodNote
     * Schemat wypisywania stosu wywoan obejmuje atrybut wyjtku core jako wywietlany jako pierwszy, oraz przekazany wyjtek zagniedzony.
     * @do.param stream strumien na ktory maja byc wypisani stackTrace.
     */
	public void printStackTrace(PrintStream stream) {
		// Locked on the stream so concurrent printers do not interleave lines. With a cause, only
		// the composed message and the cause's trace are printed.
		synchronized (stream) {
			if (getCause()!=null) {
                stream.println(getMessage());
                getCause().printStackTrace(stream);
            }
			else super.printStackTrace(stream);
		}
	}
	/**
     * @do.method
     * Drukuje informacje o wyjtku.
     * @do.methodNote
     * Schemat wypisywania stosu wywoan obejmuje atrybut wyjtku core jako wywietlany jako pierwszy, oraz przekazany wyjtek zagniedzony.
     * @do.param stream strumien na ktory maja byc wypisani stackTrace.
     */
	public void printStackTrace(PrintWriter stream) {
		synchronized (stream) {
			if (getCause()!=null) {
                stream.println(getMessage());
                getCause().printStackTrace(stream);
            }
			else super.printStackTrace(stream);
		}
	}
    
	/**
     * @do.method
     * Ustawia stos wywolan wyjtku.
     * @do.methodNote
     * Zmienia zwracana czesc stack trace.
     */
    public void setStackTrace(StackTraceElement[] stackTrace) {
        super.setStackTrace(stackTrace);
    }
	/**
     * @do.method
     * Wywietla informacje o wyjtku.
     * @do.methodNote
     * To samo co getMessage.
     */
	public final String toString() {
        // Without a class name prefix, unlike Throwable.toString().
        return getMessage();
    }
	
    public final String getLogger() {
        return logger;
    }

    public final void setLogger(String logger) {
        this.logger = logger;
    }
	/**
     * @do.method
     * przeksztalca wyjatek SQL, ktory nie jest Serializable, w taki, ktory nim jest
     */
	public static PalioException createTransportableException(PalioException e) {
		Throwable thr=e.getCause();
		SQLException sqlEx;
		SQLException nextEx;

		// Nothing to convert unless the cause is an SQLException.
		if (thr==null) return e;
		if (!(thr instanceof SQLException)) return e;

		sqlEx=(SQLException)thr;
		// Only the last exception of the SQL chain is kept; earlier links are dropped.
		while (sqlEx.getNextException()!=null)
			sqlEx=sqlEx.getNextException();

		// Exceptions from java.* classes are returned as they are; any other class, such as a
		// driver subclass, is replaced by a plain SQLException.
		if (sqlEx.getClass().getName().startsWith("java")) return e;

		// The copy keeps message, SQL state, error code and stack trace, but not the
		// driver-specific class.
		nextEx=new SQLException(sqlEx.getMessage(), sqlEx.getSQLState(), sqlEx.getErrorCode());
		nextEx.setStackTrace(sqlEx.getStackTrace());

		// A new exception is built because the cause cannot be replaced once set; all Palio fields
		// are copied over.
		PalioException pe=new PalioException(nextEx);
		pe.code=e.code;
		pe.core=e.core;
		pe.extension=e.extension;
		pe.logger=e.logger;

		return pe;
	}

	public PalioException createTransportableException() { return createTransportableException(this); }
}
