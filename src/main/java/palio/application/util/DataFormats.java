/*
 * Supplies the shared date and time formats and the Formatter objects that turn values into
 * display strings. formatObject returns an empty string for null and otherwise picks a formatter
 * in one of two ways. The overload taking a Class asks getFormatterForClass, which matches the
 * declared type exactly. The single-argument overload asks getFormatterForObject, which inspects
 * the value itself, reading Date fields through one shared Calendar under a lock.
 */
package palio.application.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import torn.util.Formatter;

public class DataFormats {
	
	/**
	 * Formater czasu.
	 * <BR><B>Wzorzec: </B><CODE>HH:mm:ss</CODE>
	 * <BR><B>Przyk³ad: </B><CODE>15:30:16</CODE>
	 */
	final public static DateFormat timeFormat = createDateFormat("HH:mm:ss");

	/**
	 * Formater znacznika czasu (data/czas).
	 * <BR><B>Wzorzec: </B><CODE>dd/MM/yyyy, HH:mm</CODE>
	 * <BR><B>Przyk³ad: </B><CODE>13/11/2000, 13:30</CODE>
	 */
	final public static DateFormat shortTimestampFormat = createDateFormat("dd/MM/yyyy, HH:mm");

	/**
	 * Formater znacznika czasu (data/czas).
	 * <BR><B>Wzorzec: </B><CODE>dd MMM yyyy, EEE HH:mm</CODE>
	 * <BR><B>Przyk³ad: </B><CODE>13 Jan 2000, Wt 13:30</CODE>
	 */
	final public static DateFormat longTimestampFormat = createDateFormat("dd MMM yyyy, EEE HH:mm");
	
	/**
	 * Formater daty.
	 * <BR><B>Wzorzec: </B><CODE>dd MMM yyyy</CODE>
	 * <BR><B>Przyk³ad: </B><CODE>13 Mår 2000</CODE>
	 */
	final public static DateFormat dateFormat = createDateFormat("dd MMM yyyy");

	/**
	 * Turning off leniency means that parsing through these formats rejects out-of-range fields,
	 * such as month 13, instead of rolling them into the next year.
	 */
	private static final DateFormat createDateFormat(String pattern) {
		DateFormat format = new SimpleDateFormat(pattern);
		format.setCalendar(Calendar.getInstance());
		format.setLenient(false);
		return format;		
	}

	// formatters
	private final static String trueValue = "tak";
	private final static String falseValue = "nie";

	public final static Formatter genericFormatter = new Formatter() {
		public String format(Object obj) {
			// Calls toString directly, so a null argument throws; formatObject filters null out
			// before any formatter is reached.
			return obj.toString();
		}
	};

	public final static Formatter timeFormatter = createFormatter(timeFormat);

	public final static Formatter dateFormatter = createFormatter(dateFormat);

	/**
	 * Timestamps are shown with the long pattern, so the short timestamp format is not used by any
	 * of these formatters.
	 */
	public final static Formatter timestampFormatter = createFormatter(longTimestampFormat);

	public final static Formatter collectionFormatter = new Formatter() {
		public String format(Object obj) {
			StringBuffer buf = new StringBuffer(128);
			boolean coma = false;
			// The cast means a non-Collection argument throws ClassCastException, and an empty
			// collection yields an empty string.
			Iterator iterator = ((Collection) obj).iterator();
			while (iterator.hasNext()) {
				// The flag puts the separator only between elements, so a list of a and b becomes
				// "a, b" with no leading or trailing comma.
				if (coma)
					buf.append(", ");
				else
					coma = true;
				buf.append(iterator.next().toString());
			}
			return buf.toString();
		}
	};

	public final static Formatter booleanFormatter = new Formatter() {
		public String format(Object obj) {
			// Only Boolean.TRUE maps to trueValue; null, Boolean.FALSE and any non-Boolean object
			// all give falseValue.
			return (obj instanceof Boolean && ((Boolean) obj).booleanValue())
				   ? trueValue : falseValue;
		}
	};
	
	public final static Formatter numberFormatter = new Formatter() {
		public String format(Object obj) {
			return obj.toString();
		}		
	};

	public static Formatter getFormatterForClass(Class type) {
		// Types are compared with ==, so subclasses fall through to genericFormatter; for example
		// an ArrayList class does not match Collection.class.
		if (type == java.util.Date.class)
			return dateFormatter;
		else if (type == java.sql.Date.class)
			return dateFormatter;
		else if (type == java.sql.Time.class)
			return timeFormatter;
		else if (type == java.sql.Timestamp.class)
			return timestampFormatter;
		else if (type == Collection.class)
			return collectionFormatter;
		else if (type == Boolean.class)
			return booleanFormatter;
		else
			return genericFormatter;
	}

	/**
	 * Calendar is mutable and shared by every caller, so each use must hold its lock between
	 * setTime and the field reads.
	 */
	private static final Calendar calendar = Calendar.getInstance();

	public static Formatter getFormatterForObject(Object obj) {
		// The checks run in a fixed order: a value on the epoch day gives time-only output even
		// when it falls at midnight. Otherwise, a value at exactly 00:00:00 gives date-only
		// output, and any other value gives the long timestamp.
		if (obj instanceof java.util.Date) {
			synchronized (calendar) {

				java.util.Date date = (java.util.Date) obj;
				calendar.setTime(date);
				// Time-only check: the formatter chosen depends on the calendar fields (epoch day
				// or zero time), read in the default time zone set on the shared calendar.
				if ((calendar.get(Calendar.YEAR) == 1970 &&
					 calendar.get(Calendar.MONTH) == Calendar.JANUARY &&
					 calendar.get(Calendar.DAY_OF_MONTH) == 1))
					return timeFormatter;
				else if (
					(calendar.get(Calendar.HOUR_OF_DAY) == 0 &&
					 calendar.get(Calendar.MINUTE) == 0 &&
					 calendar.get(Calendar.SECOND) == 0))
					return dateFormatter;
				else
					return timestampFormatter;
			}
		}
		else if (obj instanceof Collection)
			return collectionFormatter;
		else
			return genericFormatter;
	}

	/**
	 * Tworzy specjalny Formatter dla podanego obiektu DateFormat. 
	 */
	public final static Formatter createFormatter(final DateFormat dateFormat) {
		return new Formatter() {
			public String format(Object obj) {
				// java.sql.Date, Time and Timestamp all extend java.util.Date, so they pass this
				// cast.
				return dateFormat.format((Date) obj);
			}
		};
	}
    
    public static String formatObject(Object obj, Class type) {
        return (obj == null) ? "" : getFormatterForClass(type).format(obj);
    }

    public static String formatObject(Object obj) {
        return (obj == null) ? "" : getFormatterForObject(obj).format(obj);
    }
}
