/*
 * Checks small utility rules: how TextUtils.split treats empty text and empty parts, how the
 * format handlers parse and reject text, and how ListenerList dispatches events by listener type.
 */
package torn.util;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtilRulesTest {
    @Test
    void splitKeepsEmptyPartsAndGivesNoneForEmptyText() {
        // Two adjacent separators yield an empty part between them, and empty input yields no
        // parts at all.
        assertArrayEquals(new String[] { "a", "", "b" }, TextUtils.split("a..b", '.'));
        assertEquals(0, TextUtils.split("", '|').length);
    }

    @Test
    void formatHandlersRejectBadTextAndStoreDatesAsMilliseconds() throws ParseException {
        assertEquals(42, FormatHandlers.integerFormatHandler().parse("42"));
        assertThrows(ParseException.class, () -> FormatHandlers.integerFormatHandler().parse("x"));
        assertThrows(ParseException.class, () -> FormatHandlers.booleanFormatHandler().parse("maybe"));
        FormatHandler dates = FormatHandlers.formatHandlerForClass(Date.class);
        // Dates are formatted and parsed as their millisecond value, so the epoch is "0" and "5"
        // is five milliseconds after it.
        assertEquals("0", dates.format(new Date(0)));
        assertEquals(new Date(5), dates.parse("5"));
    }

    @Test
    void listenerListDispatchesByTypeAndDropsRemoved() {
        List<Object> got = new ArrayList<Object>();
        ListenerList list = new ListenerList();
        EventDispatcher dispatcher = (listener, event) -> got.add(listener);
        list.add("change", Runnable.class);
        list.add("edit", String.class);
        // Only listeners registered under Runnable are reached, so "edit" is skipped.
        list.dispatchEvent(dispatcher, Runnable.class, new EventObject(this));
        assertEquals(List.of("change"), got);
        list.remove("change", Runnable.class);
        // Without a type, dispatch reaches every remaining listener. "change" was removed, so only
        // "edit" is added.
        list.dispatchEvent(dispatcher, new EventObject(this));
        assertEquals(List.of("change", "edit"), got);
    }
}
