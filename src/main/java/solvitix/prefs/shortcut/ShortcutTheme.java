/*
 * Converts key strokes to and from a readable text form, and declares the per-action lookup that
 * every shortcut theme provides. getStringValue writes the active modifiers as prefixes in the
 * fixed order Ctrl+, CMD+, Alt+, Shift+, then the key name wrapped in double quotes, for example
 * Ctrl+Shift+"S" or Alt+"F4". parse reads that form back: it detects the modifier prefixes, takes
 * the key from between the first and last double quote, and maps a single character or a key name
 * to a KeyEvent code before getKeyCode builds the KeyStroke. Some distinct codes share one text,
 * so a round trip can return a different code, such as VK_SUBTRACT coming back as VK_MINUS.
 */
package solvitix.prefs.shortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Subclasses supply getKeyStroke; the static helpers below are shared by all themes and touch no
 * instance state.
 */
abstract class ShortcutTheme {

    /**
     * Extended modifier masks, protected so subclasses can combine them when building keystrokes;
     * inside parse these names are shadowed by local booleans.
     */
    protected static final int shift = InputEvent.SHIFT_DOWN_MASK;
    protected static final int ctrl = InputEvent.CTRL_DOWN_MASK;
    protected static final int alt = InputEvent.ALT_DOWN_MASK;

    /**
     * Returns the KeyStroke bound to the given action name in this theme, or null when the theme
     * has no binding for it.
     */
    abstract KeyStroke getKeyStroke(String action);

    /**
     * Null-tolerant entry for stored bindings: a missing KeyStroke yields null instead of a
     * string.
     */
    static String getStringValue(KeyStroke key) {
        if (key != null)
            return getStringValue(key.getKeyCode(), key.getModifiers());
        return null;
    }

    /**
     * Formats a live key event; unlike the KeyStroke overload there is no null check, so key must
     * not be null.
     */
    static String getStringValue(KeyEvent key) {
        return getStringValue(key.getKeyCode(), key.getModifiers());
    }

    /**
     * Builds the text in two parts, modifier prefixes and then the quoted key name. Example:
     * CTRL_DOWN_MASK | SHIFT_DOWN_MASK with VK_S passes the Ctrl and Shift tests only and gives
     * Ctrl+Shift+"S".
     */
    private static String getStringValue(int keyCode, int modifiers) {

        StringBuilder builder = new StringBuilder();
        // both the extended and the legacy modifier masks are accepted
        if ((modifiers & (ctrl | InputEvent.CTRL_MASK)) != 0)
            builder.append("Ctrl+");
        // The Meta modifier is written as CMD+, which parse maps back to META_DOWN_MASK.
        if ((modifiers & (InputEvent.META_DOWN_MASK | InputEvent.META_MASK)) != 0)
            builder.append("CMD+");
        if ((modifiers & (alt | InputEvent.ALT_MASK)) != 0)
            builder.append("Alt+");
        if ((modifiers & (shift | InputEvent.SHIFT_MASK)) != 0)
            builder.append("Shift+");
        // The key part is always quoted, because parse locates it by the first and last double
        // quote; for VK_QUOTEDBL this yields three quotes in a row, which parse still reads as one
        // character between the outer quotes.
        builder.append('\"');
        // In KeyEvent these two ranges equal the character codes of '0' to '9' and 'A' to 'Z', so
        // a plain cast gives the character.
        if ((keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) ||// 0-9
            (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z))// A-Z
            builder.append((char)keyCode);
        else if (keyCode == KeyEvent.VK_MINUS || keyCode == KeyEvent.VK_SUBTRACT) // -
            builder.append('-');
        else if (keyCode == KeyEvent.VK_PLUS) // +
            builder.append('+');
        else if (keyCode == KeyEvent.VK_COLON) // :
            builder.append(':');
        else if (keyCode == KeyEvent.VK_COMMA) // ,
            builder.append(',');
        else if (keyCode == KeyEvent.VK_BACK_QUOTE) // `
            builder.append('`');
        else if (keyCode == KeyEvent.VK_OPEN_BRACKET) // [
            builder.append('[');
        else if (keyCode == KeyEvent.VK_BACK_SLASH) // \
            builder.append('\\');
        else if (keyCode == KeyEvent.VK_CLOSE_BRACKET) // ]
            builder.append(']');
        else if (keyCode == KeyEvent.VK_MULTIPLY) // *
            builder.append('*');
        else if (keyCode == KeyEvent.VK_DIVIDE || keyCode == KeyEvent.VK_SLASH) // /
            builder.append('/');
        else if (keyCode == KeyEvent.VK_QUOTE) // '
            builder.append('\'');
        else if (keyCode == KeyEvent.VK_AMPERSAND) // &
            builder.append('&');
        else if (keyCode == KeyEvent.VK_LESS) // <
            builder.append('<');
        else if (keyCode == KeyEvent.VK_GREATER) // >
            builder.append('>');
        else if (keyCode == KeyEvent.VK_BRACELEFT) // {
            builder.append('{');
        else if (keyCode == KeyEvent.VK_AT) // @
            builder.append('@');
        else if (keyCode == KeyEvent.VK_CIRCUMFLEX) // ^
            builder.append('^');
        else if (keyCode == KeyEvent.VK_DOLLAR) // $
            builder.append('$');
        else if (keyCode == KeyEvent.VK_QUOTEDBL) // "
            builder.append('"');
        else if (keyCode == KeyEvent.VK_EXCLAMATION_MARK) // !
            builder.append('!');
        else if (keyCode == KeyEvent.VK_BRACERIGHT) // }
            builder.append('}');
        else if (keyCode == KeyEvent.VK_LEFT_PARENTHESIS) // (
            builder.append('(');
        else if (keyCode == KeyEvent.VK_RIGHT_PARENTHESIS) // )
            builder.append(')');
        else if (keyCode == KeyEvent.VK_NUMBER_SIGN) // #
            builder.append('#');
        else if (keyCode == KeyEvent.VK_UNDERSCORE) // _
            builder.append('_');
        else if (keyCode == KeyEvent.VK_EQUALS) // =
            builder.append('=');
        else if (keyCode == KeyEvent.VK_BACK_SPACE) // Backspace
            builder.append("Backspace");
        else if (keyCode == KeyEvent.VK_CAPS_LOCK) // CapsLock
            builder.append("CapsLock");
        else if (keyCode == KeyEvent.VK_TAB) // TAB
            builder.append("TAB");
        else if (keyCode == KeyEvent.VK_DELETE) // DELETE
            builder.append("DELETE");
        else if (keyCode == KeyEvent.VK_NUM_LOCK) // NUM_LOCK
            builder.append("NUM_LOCK");
        else if (keyCode == KeyEvent.VK_SCROLL_LOCK) // SCROLL_LOCK
            builder.append("SCROLL_LOCK");
        else if (keyCode == KeyEvent.VK_PRINTSCREEN) // PRINTSCREEN
            builder.append("PRINTSCREEN");
        else if (keyCode == KeyEvent.VK_INSERT) // INSERT
            builder.append("INSERT");
        else if (keyCode == KeyEvent.VK_KP_UP) // NUMERIC_UP
            builder.append("NUMERIC_UP");
        else if (keyCode == KeyEvent.VK_KP_DOWN) // NUMERIC_DOWN
            builder.append("NUMERIC_DOWN");
        else if (keyCode == KeyEvent.VK_KP_LEFT) // NUMERIC_LEFT
            builder.append("NUMERIC_LEFT");
        else if (keyCode == KeyEvent.VK_KP_RIGHT) // NUMERIC_RIGHT
            builder.append("NUMERIC_RIGHT");
        else if (keyCode == KeyEvent.VK_KP_DOWN) // NUMERIC_DOWN
            builder.append("NUMERIC_DOWN");
        else if (keyCode == KeyEvent.VK_WINDOWS) // WINDOWS
            builder.append("WINDOWS");
        else if (keyCode == KeyEvent.VK_CONTEXT_MENU) // CONTEXT_MENU
            builder.append("CONTEXT_MENU");
        else if (keyCode == KeyEvent.VK_SPACE) // SPACE
            builder.append("SPACE");
        else if (keyCode == KeyEvent.VK_ENTER) // ENTER
            builder.append("ENTER");
        else if (keyCode == KeyEvent.VK_CANCEL) // CANCEL
            builder.append("CANCEL");
        else if (keyCode == KeyEvent.VK_CLEAR) // CLEAR
            builder.append("CLEAR");
        else if (keyCode == KeyEvent.VK_PAUSE) // PAUSE
            builder.append("PAUSE");
        else if (keyCode == KeyEvent.VK_ESCAPE) // ESC
            builder.append("ESC");
        else if (keyCode == KeyEvent.VK_PAGE_UP) // PAGE_UP
            builder.append("PAGE_UP");
        else if (keyCode == KeyEvent.VK_PAGE_DOWN) // PAGE_DOWN
            builder.append("PAGE_DOWN");
        else if (keyCode == KeyEvent.VK_END) // END
            builder.append("END");
        else if (keyCode == KeyEvent.VK_HOME) // HOME
            builder.append("HOME");
        else if (keyCode == KeyEvent.VK_UP) // UP
            builder.append("UP");
        else if (keyCode == KeyEvent.VK_DOWN) // DOWN
            builder.append("DOWN");
        else if (keyCode == KeyEvent.VK_LEFT) // LEFT
            builder.append("LEFT");
        else if (keyCode == KeyEvent.VK_RIGHT) // RIGHT
            builder.append("RIGHT");
        else if (keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12) { // F1 ~ F12
            // F1 to F12 are consecutive codes, so VK_F5 gives 5 and the text F5.
            builder.append('F').append(keyCode - KeyEvent.VK_F1 + 1);
        } else if (keyCode >= KeyEvent.VK_F13 && keyCode <= KeyEvent.VK_F24) { // F13 ~ F24
            // F13 to F24 form a separate consecutive block and need their own base: VK_F15 minus
            // VK_F13 plus 13 gives F15.
            builder.append('F').append(keyCode - KeyEvent.VK_F13 + 13);
        } else if (keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD9) { // NUMPAD0 ~ NUMPAD9
            // VK_NUMPAD7 minus VK_NUMPAD0 gives 7, written as NUMPAD7.
            builder.append("NUMPAD").append(keyCode - KeyEvent.VK_NUMPAD0);
        } else
            builder.append(' ');

        // When no branch matched, the key part is a single space, and parse returns null for that
        // text.
        builder.append('\"');
        return builder.toString();
    }

    /**
     * Reverses getStringValue: returns the KeyStroke for text such as Alt+Shift+"TAB", or null
     * when the text is null, empty, has no double quote or names no known key; the result carries
     * only the extended DOWN masks.
     */
    static KeyStroke parse(String str) {
        if (str == null || str.isEmpty())
            return null;
        // These locals shadow the mask constants of the same names for the rest of this method.
        boolean ctrl = false;
        boolean alt = false;
        boolean shift = false;
        boolean cmd = false;
        // Ctrl+ is recognized only as the very first prefix, which holds for text from
        // getStringValue since it always writes Ctrl+ first; the other prefixes are found anywhere
        // in the text.
        if (str.startsWith("Ctrl+")) {
            ctrl = true;
        }
        if (str.contains("CMD+")) {
            cmd = true;
        }
        if (str.contains("Alt+")) {
            alt = true;
        }
        if (str.contains("Shift+")) {
            shift = true;
        }

        // The key part starts after the first double quote; text with no quote at all is rejected
        // here.
        int firstIndexOfDoubleQuote = str.indexOf("\"");
        if (firstIndexOfDoubleQuote == -1)
            return null;
        int lastIndexOfDoubleQuote = str.lastIndexOf("\"");
        // A distance of 2 between the first and last quote means exactly one character between
        // them, as in "S"; longer names such as "F5" or "ESC" skip this block and go to the name
        // matching below.
        if (lastIndexOfDoubleQuote - firstIndexOfDoubleQuote == 2) {
            // one char
            final char keyCode = str.charAt(firstIndexOfDoubleQuote + 1);
            // Only uppercase letters are accepted, so "s" returns null; the digit or letter
            // character is itself the key code.
            if ((keyCode >= '0' && keyCode <= '9') || (keyCode >= 'A' && keyCode <= 'Z')  // 0-9 or A-Z
            ) {
                return getKeyCode(ctrl, cmd, alt, shift, keyCode);
            } else if (keyCode == '-') { // MINUS or SUBTRACT
                // Both VK_MINUS and VK_SUBTRACT are written as '-', and this maps the text back to
                // VK_MINUS only.
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_MINUS);
            } else if (keyCode == '+') // +
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_PLUS);
            else if (keyCode == ':') // :
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_COLON);
            else if (keyCode == ',') // ,
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_COMMA);
            else if (keyCode == '`') // `
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_BACK_QUOTE);
            else if (keyCode == '[') // [
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_OPEN_BRACKET);
            else if (keyCode == '\\') // \
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_BACK_SLASH);
            else if (keyCode == ']') // ]
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_CLOSE_BRACKET);
            else if (keyCode == '*') // *
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_MULTIPLY);
            else if (keyCode == '/') // / Consider that KeyEvent.VK_DIVIDE 0x6F and KeyEvent.VK_SLASH 0x2F,
                // choose one and leave the other.
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_SLASH);
            else if (keyCode == '\'') // '
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_QUOTE);
            else if (keyCode == '&') // &
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_AMPERSAND);
            else if (keyCode == '<') // <
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_LESS);
            else if (keyCode == '>') // >
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_GREATER);
            else if (keyCode == '{') // {
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_BRACELEFT);
            else if (keyCode == '@') // @
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_AT);
            else if (keyCode == '^') // ^
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_CIRCUMFLEX);
            else if (keyCode == '$') // $
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_DOLLAR);
            else if (keyCode == '"') // "
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_QUOTEDBL);
            else if (keyCode == '!') // !
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_EXCLAMATION_MARK);
            else if (keyCode == '}') // }
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_BRACERIGHT);
            else if (keyCode == '(') // (
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_LEFT_PARENTHESIS);
            else if (keyCode == ')') // )
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_RIGHT_PARENTHESIS);
            else if (keyCode == '#') // #
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_NUMBER_SIGN);
            else if (keyCode == '_') // _
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_UNDERSCORE);
            else if (keyCode == '=') // =
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_EQUALS);
            // Any other single character, including the space written for unlisted codes, gives
            // null.
            return null;
        }
        // Multi-character key names are compared exactly and case-sensitively with the text
        // between the quotes.
        String keyString = str.substring(firstIndexOfDoubleQuote + 1, lastIndexOfDoubleQuote);
        if (keyString.equals("Backspace"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_BACK_SPACE);
        else if (keyString.equals("CapsLock"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_CAPS_LOCK);
        else if (keyString.equals("TAB"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_TAB);
        else if (keyString.equals("DELETE"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_DELETE);
        else if (keyString.equals("NUM_LOCK"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_NUM_LOCK);
        else if (keyString.equals("SCROLL_LOCK"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_SCROLL_LOCK);
        else if (keyString.equals("PRINTSCREEN"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_PRINTSCREEN);
        else if (keyString.equals("INSERT"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_INSERT);
        else if (keyString.equals("NUMERIC_UP"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_KP_UP);
        else if (keyString.equals("NUMERIC_DOWN"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_KP_DOWN);
        else if (keyString.equals("NUMERIC_LEFT"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_KP_LEFT);
        else if (keyString.equals("NUMERIC_RIGHT"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_KP_RIGHT);
        else if (keyString.equals("WINDOWS"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_WINDOWS);
        else if (keyString.equals("CONTEXT_MENU"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_CONTEXT_MENU);
        else if (keyString.equals("SPACE"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_SPACE);
        else if (keyString.equals("ENTER"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_ENTER);
        else if (keyString.equals("CANCEL"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_CANCEL);
        else if (keyString.equals("CLEAR"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_CLEAR);
        else if (keyString.equals("PAUSE"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_PAUSE);
        else if (keyString.equals("ESC"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_ESCAPE);
        else if (keyString.equals("PAGE_UP"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_PAGE_UP);
        else if (keyString.equals("PAGE_DOWN"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_PAGE_DOWN);
        else if (keyString.equals("END"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_END);
        else if (keyString.equals("HOME"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_HOME);
        else if (keyString.equals("UP"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_UP);
        else if (keyString.equals("DOWN"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_DOWN);
        else if (keyString.equals("LEFT"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_LEFT);
        else if (keyString.equals("RIGHT"))
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_RIGHT);
        else if (keyString.startsWith("F")) {
            // The text after F is parsed as the key number, and a non-numeric suffix makes
            // parseInt throw NumberFormatException; for F5, VK_F1 + 5 - 1 is VK_F5.
            int fNumber = Integer.parseInt(keyString.substring(1));
            if (fNumber <= 12) {
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_F1 + fNumber - 1);
            } else {
                // Numbers from 13 on use the separate F13 block: F15 gives VK_F13 + 2.
                return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_F13 + fNumber - 13);
            }
        } else if (keyString.startsWith("NUMPAD")) {
            // The six letters of NUMPAD are skipped, so NUMPAD7 gives 7 and VK_NUMPAD0 + 7.
            int numpadNumber = Integer.parseInt(keyString.substring(6));
            return getKeyCode(ctrl, cmd, alt, shift, KeyEvent.VK_NUMPAD0 + numpadNumber);
        }

        // Any key name not matched above gives null.
        return null;
    }

    /**
     * Turns each flag into its extended DOWN mask, so a KeyStroke formatted from legacy masks
     * comes back with the extended ones.
     */
    private static KeyStroke getKeyCode(boolean ctrl, boolean cmd, boolean alt, boolean shift, int keyCode) {
        return KeyStroke.getKeyStroke(keyCode, (ctrl ? InputEvent.CTRL_DOWN_MASK : 0) |
                (cmd ? InputEvent.META_DOWN_MASK : 0) | (alt ? InputEvent.ALT_DOWN_MASK : 0) |
                (shift ? InputEvent.SHIFT_DOWN_MASK : 0));
    }
}
