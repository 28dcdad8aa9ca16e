/*
 * Fills the second fixed shortcut theme in its constructor. It passes the same action keys to
 * putShortcut, in the same order, as EclipseShortcutTheme, with different strokes where the two
 * tables differ. The constructor is package-private, so only code in this package can create this
 * theme, unlike the public Eclipse constructor. A null keystroke is passed for each action left
 * without a default.
 */
package solvitix.prefs.shortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class IdeaShortcutTheme extends StaticShortcutTheme {
    /** Name of shortcut theme. */
    public static final String NAME = "IDEA";

    /** Creates shortcut theme with default values. */
    IdeaShortcutTheme() {
        // Rename is Shift+F6; the other three refactor keys use Ctrl+Alt with V, N and M.
        putShortcut("refactor.localRename", KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.SHIFT_DOWN_MASK));
        putShortcut("refactor.extractLocal", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("refactor.inlineLocal", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("refactor.extractObject", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));

        // Redo is undo's Ctrl+Z with Shift added, unlike Ctrl+Y in the Eclipse table; Ctrl+Y here
        // goes to deleteLine further down.
        putShortcut("editor.undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.redo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        // The dependencies graph and the popup menu keep the unmodified F4 and the context-menu
        // key, as in the Eclipse table.
        putShortcut("semantic.showDependenciesGraph", KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        putShortcut("editor.showPopupMenu", KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0));
        // Search uses Ctrl+F, with F3 for the next match, Ctrl+R for replace and Ctrl+G for
        // go-to-line; adding Shift to Ctrl+F gives find-objects.
        putShortcut("editor.find-text", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.find-next", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        putShortcut("editor.search-and-replace", KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.go-to-line", KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.find-objects", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

        // The shift-line keys match the Eclipse table: no default for the first two, and Shift+Tab
        // for the alternate.
        putShortcut("editor.shift-line-left", null);
        putShortcut("editor.shift-line-right", null);
        putShortcut("editor.shift-line-left-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.comment", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.comment-block", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.lang-i18n", KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));

        // The six insert-part keys keep Ctrl+1 to Ctrl+6, as in the Eclipse table.
        putShortcut("objects.insert-part.function-title", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.object-title", KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.media-title", KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.page-title", KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.priv-title", KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.param-title", KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_DOWN_MASK));

        // Compile and execute sit on Ctrl+F9 and Ctrl+F10; save and save-all keep Ctrl+S and
        // Ctrl+Shift+S.
        putShortcut("objects.compiler.compile", KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.executor.execute", KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.save", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.save-all", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

        // All seven clipboard strokes are the same as in the Eclipse table, including the older
        // SHIFT_MASK for Shift+Delete, which KeyStroke accepts.
        putShortcut("copy-paste.cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.history-paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("copy-paste.paste-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK));
        putShortcut("copy-paste.copy-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.cut-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK));

        // Ctrl+Alt+Left and Ctrl+Alt+Right here; plain Alt with those arrows goes to the tab keys
        // further down.
        putShortcut("generics.previous", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("generics.next", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));

        // Upper case is Ctrl+Shift+U, and lower case adds Alt to it; capitalize, invert case and
        // clone-view stay unbound.
        putShortcut("editor.transform.upperCase", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.transform.lowerCase", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.transform.capitalize", null);
        putShortcut("editor.transform.invertCase", null);

        putShortcut("editor.clone-view", null);

        // Ctrl+N goes to jumpToObject and Ctrl+Shift+N to jumpToElement; the remaining jumps have
        // no default.
        putShortcut("navigation.jumpToElement", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("navigation.jumpToPage", null);
        putShortcut("navigation.jumpToObject", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
        putShortcut("navigation.jumpToTask", null);
        putShortcut("navigation.jumpToDefaultPage", null);

        // The module block is identical to the Eclipse table: Alt with the digits 1 to 6 and 0,
        // and Ctrl+Shift with 7 to 9.
        putShortcut("objects.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK));
        putShortcut("pages.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK));
        putShortcut("privs.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.ALT_DOWN_MASK));
        putShortcut("roles.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.ALT_DOWN_MASK));
        putShortcut("tasks.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.ALT_DOWN_MASK));
        putShortcut("globals.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.ALT_DOWN_MASK));
        putShortcut("connectors.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("versions.local.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("versions.source.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("sessions.description", KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.ALT_DOWN_MASK));
        putShortcut("users.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK));
        putShortcut("schema.module-description", null);
        putShortcut("history.module-description", null);
        putShortcut("prefs.module-description", null);

        // Ctrl+W and Ctrl+Shift+W are for enclosing and restoring the selection; the next and
        // previous element get no default.
        putShortcut("features.selectEnclosingElement", KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
        putShortcut("features.restoreLastSelection", KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("features.selectNextElement", null);
        putShortcut("features.selectPreviousElement", null);
        // Ctrl+Space stays on auto-text, while auto-parameter moves to Ctrl+P.
        putShortcut("features.auto-text", KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK));
        putShortcut("features.auto-parameter", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
        // Alt+Left and Alt+Right go to goToLeftTab and goToRightTab. Ctrl+F4 still goes to
        // closeTab, and the two close-all keys are unbound.
        putShortcut("features.goToLeftTab", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK));
        putShortcut("features.goToRightTab", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));
        putShortcut("features.goToUpTab", null);
        putShortcut("features.goToDownTab", null);
        putShortcut("features.closeTab", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK));
        putShortcut("object-tabs.close-all-but-this", null);
        putShortcut("object-tabs.close-all-tabs", null);

        // Ctrl+Shift+] is for the related token. Ctrl+B, which is the Eclipse table's compile key,
        // goes here to browse-symbol-at-cursor, while F3 went to find-next above.
        putShortcut("editor.jump-to-related-token", KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.browse-symbol-at-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
        // copyLine is Ctrl+D and deleteLine is Ctrl+Y, whereas the Eclipse table binds Ctrl+D to
        // deleteLine.
        putShortcut("features.copyLine", KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
        putShortcut("features.deleteLine", KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));

        // Ctrl+Alt+Up and Ctrl+Alt+Down are for the properties pane.
        putShortcut("objects.showObjectPropertiesPane", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("objects.minimizeObjectPropertiesPane", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));

        // Alt+Shift+2 is for showing the selector pane and Alt+Shift+1 for minimizing it; the
        // added Shift keeps them apart from the Alt+digit module keys.
        putShortcut("objects.showObjectSelectorPane", KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("objects.minimizeObjectSelectorPane", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

        // Ctrl+Shift+F12 is for the additional panels, and Ctrl+Shift+Up and Ctrl+Shift+Down are
        // for moving lines.
        putShortcut("objects.showHideAdditionalPanels", KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("features.move-line-up", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("features.move-line-down", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

    }
}
