/*
 * Fills a fixed shortcut theme with default keystrokes, each registered through putShortcut under
 * an action key. The whole table is built in the constructor, and nothing else runs. Keys in
 * related groups share a modifier and differ by letter, digit or arrow. A null keystroke is passed
 * for the actions this theme gives no default. IdeaShortcutTheme registers the same keys in the
 * same order, so the two tables can be compared entry by entry.
 */
package solvitix.prefs.shortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class EclipseShortcutTheme extends StaticShortcutTheme {
    /** Name of shortcut theme. */
    public static final String NAME = "Eclipse";

    /** Creates shortcut theme with default values. */
    public EclipseShortcutTheme() {
        putShortcut("refactor.localRename", KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("refactor.extractLocal", KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("refactor.inlineLocal", KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("refactor.extractObject", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

        // Undo is Ctrl+Z and redo is Ctrl+Y; the dependencies graph and the popup menu take an
        // unmodified F4 and the context-menu key.
        putShortcut("editor.undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
        putShortcut("semantic.showDependenciesGraph", KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        putShortcut("editor.showPopupMenu", KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0));
        // Text search pairs Ctrl+K with Ctrl+Shift+K for the next match, while search-and-replace
        // takes Ctrl+F.
        putShortcut("editor.find-text", KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.find-next", KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.search-and-replace", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        // Ctrl+L is for go-to-line and Ctrl+H for find-objects; Alt+Shift+L above is a different
        // stroke.
        putShortcut("editor.go-to-line", KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.find-objects", KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));

        // The two shift-line actions get no default; only the alternate one below has a stroke,
        // Shift+Tab.
        putShortcut("editor.shift-line-left", null);
        putShortcut("editor.shift-line-right", null);
        putShortcut("editor.shift-line-left-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
        // Commenting uses Ctrl+Slash, and the block form adds Shift.
        putShortcut("editor.comment", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.comment-block", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.lang-i18n", KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));

        // The six insert-part keys take Ctrl with the digits 1 to 6, in the order listed.
        putShortcut("objects.insert-part.function-title", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.object-title", KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.media-title", KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.page-title", KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.priv-title", KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.param-title", KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_DOWN_MASK));

        // Compile is Ctrl+B and execute is Ctrl+F11; save-all is save's Ctrl+S with Shift added.
        putShortcut("objects.compiler.compile", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.executor.execute", KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.save", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.save-all", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

        // Clipboard keys are Ctrl+X, Ctrl+C and Ctrl+V, with Ctrl+Shift+V for history paste and
        // the Insert/Delete pairs as alternates.
        putShortcut("copy-paste.cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.history-paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("copy-paste.paste-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK));
        putShortcut("copy-paste.copy-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK));
        // KeyStroke.getKeyStroke accepts the older SHIFT_MASK as well as SHIFT_DOWN_MASK, so this
        // still yields Shift+Delete.
        putShortcut("copy-paste.cut-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK));

        // Alt+Left and Alt+Right; Alt+Shift and Ctrl+Alt with the same arrows are taken further
        // down.
        putShortcut("generics.previous", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK));
        putShortcut("generics.next", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));

        // All four case transforms, and clone-view below, have no default key in this theme.
        putShortcut("editor.transform.upperCase", null);
        putShortcut("editor.transform.lowerCase", null);
        putShortcut("editor.transform.capitalize", null);
        putShortcut("editor.transform.invertCase", null);

        putShortcut("editor.clone-view", null);

        // Jumping to an element is Ctrl+Shift+R and to an object Ctrl+Shift+T; the other three
        // jumps are left unbound.
        putShortcut("navigation.jumpToElement", KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("navigation.jumpToPage", null);
        putShortcut("navigation.jumpToObject", KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("navigation.jumpToTask", null);
        putShortcut("navigation.jumpToDefaultPage", null);

        // Module keys run from Alt+1 to Alt+6, switch to Ctrl+Shift for the digits 7 to 9, then
        // use Alt+0.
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
        // The schema, history and prefs descriptions get no default key.
        putShortcut("schema.module-description", null);
        putShortcut("history.module-description", null);
        putShortcut("prefs.module-description", null);

        // Selection keys use Alt+Shift with the four arrows: Up and Down for enclosing and
        // restoring, Right and Left for the next and previous element.
        putShortcut("features.selectEnclosingElement", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("features.restoreLastSelection", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("features.selectNextElement", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("features.selectPreviousElement", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        // Ctrl+Space is for auto-text, with Shift added for auto-parameter.
        putShortcut("features.auto-text", KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK));
        putShortcut("features.auto-parameter", KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        // Ctrl+PageUp and Ctrl+PageDown are for the left and right tabs; the up and down tabs stay
        // unbound.
        putShortcut("features.goToLeftTab", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK));
        putShortcut("features.goToRightTab", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK));
        putShortcut("features.goToUpTab", null);
        putShortcut("features.goToDownTab", null);
        // F4 carries four bindings by modifier: none for the dependencies graph, Ctrl for
        // closeTab, Ctrl+Shift for close-all-tabs and Ctrl+Alt+Shift for close-all-but-this.
        putShortcut("features.closeTab", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK));
        putShortcut("object-tabs.close-all-but-this", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("object-tabs.close-all-tabs", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

        // Ctrl+J is for the related token, F3 for browse-symbol-at-cursor, Ctrl+Alt+Down for
        // copyLine and Ctrl+D for deleteLine.
        putShortcut("editor.jump-to-related-token", KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.browse-symbol-at-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        putShortcut("features.copyLine", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("features.deleteLine", KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));

        // Alt+Q is for showing the properties pane and Alt+Shift+Q for minimizing it.
        putShortcut("objects.showObjectPropertiesPane", KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_DOWN_MASK));
        putShortcut("objects.minimizeObjectPropertiesPane", KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

        // Ctrl+Alt+Right and Ctrl+Alt+Left are for the selector pane, next to Ctrl+Alt+Down, which
        // copyLine uses.
        putShortcut("objects.showObjectSelectorPane", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("objects.minimizeObjectSelectorPane", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));

        // Ctrl+M is for the additional panels, and Alt+Up and Alt+Down are for moving lines;
        // Alt+Left and Alt+Right are already the generics keys.
        putShortcut("objects.showHideAdditionalPanels", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
        putShortcut("features.move-line-up", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK));
        putShortcut("features.move-line-down", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK));
    }
}
