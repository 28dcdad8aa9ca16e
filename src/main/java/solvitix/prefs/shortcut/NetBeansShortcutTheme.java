/*
 * Defines a fixed keymap: the constructor registers, through putShortcut inherited from
 * StaticShortcutTheme, one KeyStroke or null under each action configuration key. Shortcut.set
 * looks up a parent theme's keystroke for a key with getKeyStroke and shows it in brackets after
 * the action's name, so these values appear wherever this theme is the parent. NAME is one of the
 * four choices in NewThemePane's parent combo.
 */
package solvitix.prefs.shortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * NetBeans shortcut theme
 *
 */
public class NetBeansShortcutTheme extends StaticShortcutTheme {

    /**
     * Must match the string NewThemePane puts in its parent combo, since getThemeParent returns
     * the selected item as is.
     */
    public final static String NAME = "NetBeans";

    /**
     * Binds the same set of configuration keys as the solviTix theme but with different
     * keystrokes, so each action can be looked up in either theme.
     */
    public NetBeansShortcutTheme() {
        // StaticShortcutTheme's no-argument constructor runs before the first putShortcut call.
        super();
        // Rename is Ctrl+R here, while the solviTix theme uses Ctrl+R for search-and-replace,
        // which this theme moves to Ctrl+H.
        putShortcut("refactor.localRename", KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
        // KeyEvent.ALT_DOWN_MASK is InputEvent's constant reached through the subclass, so it
        // gives the same modifier bits as InputEvent.ALT_DOWN_MASK.
        putShortcut("refactor.extractLocal", KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        // Passes null instead of a KeyStroke; where the parent theme's getKeyStroke returns null
        // for a key, Shortcut.set keeps no parent shortcut and Shortcut.toString prints only the
        // action name.
        putShortcut("refactor.inlineLocal", null);
        putShortcut("refactor.extractObject", KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
        // Redo is Ctrl+Y here, not Ctrl+Shift+Z as in the solviTix theme.
        putShortcut("editor.redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
        // The dependencies graph uses Alt+F7 here, where the solviTix theme uses plain F4.
        putShortcut("semantic.showDependenciesGraph", KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.ALT_DOWN_MASK));
        // A modifier value of 0 means the bare key with no Ctrl, Alt or Shift.
        putShortcut("editor.showPopupMenu", KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0));
        putShortcut("editor.find-text", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.find-next", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        putShortcut("editor.search-and-replace", KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.go-to-line", KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
        // Find-objects is Ctrl+Shift+F here, as Ctrl+O goes to jumpToObject below; the solviTix
        // theme binds Ctrl+O to find-objects.
        putShortcut("objects.find-objects", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        // Line shifting uses Alt+Shift+Left and Alt+Shift+Right, and the same modifiers with Up
        // and Down move lines at the end of the constructor.
        putShortcut("editor.shift-line-left", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.shift-line-right", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.shift-line-left-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.comment", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK));
        // Block comment and i18n get null here, while the solviTix theme binds them to
        // Ctrl+Shift+/ and Ctrl+I.
        putShortcut("editor.comment-block", null);
        putShortcut("editor.lang-i18n", null);
        putShortcut("objects.insert-part.function-title", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.object-title", KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.media-title", KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.page-title", KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.priv-title", KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.param-title", KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_DOWN_MASK));
        // Compile and execute are bare F9 and F6 here, where the solviTix theme uses Ctrl+D and
        // Ctrl+E.
        putShortcut("objects.compiler.compile", KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        putShortcut("objects.executor.execute", KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        putShortcut("editor.save", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.save-all", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("copy-paste.cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.history-paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("copy-paste.paste-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK));
        putShortcut("copy-paste.copy-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK));
        // SHIFT_MASK is the older modifier constant; KeyStroke.getKeyStroke accepts old or
        // extended masks, so this gives the same Shift+Delete as SHIFT_DOWN_MASK would.
        putShortcut("copy-paste.cut-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK));
        putShortcut("generics.previous", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK));
        putShortcut("generics.next", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));
        putShortcut("editor.transform.upperCase", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK));
        // Lower case adds Alt to the Ctrl+U used for upper case; the solviTix theme uses Ctrl+L
        // instead.
        putShortcut("editor.transform.lowerCase", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.transform.capitalize", null);
        putShortcut("editor.transform.invertCase", null);
        putShortcut("editor.clone-view", null);
        // Jump-to-element is Alt+Shift+O, a Shift and Alt variant of the Ctrl+O used for
        // jumpToObject.
        putShortcut("navigation.jumpToElement", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("navigation.jumpToPage", null);
        putShortcut("navigation.jumpToObject", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        putShortcut("navigation.jumpToTask", null);
        putShortcut("navigation.jumpToDefaultPage", null);
        // Module descriptions count up on Ctrl plus a digit: objects Ctrl+0, pages Ctrl+1, privs
        // Ctrl+2 and so on to versions.source Ctrl+8 and sessions Ctrl+9.
        putShortcut("objects.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK));
        putShortcut("pages.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK));
        putShortcut("privs.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK));
        putShortcut("roles.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK));
        putShortcut("tasks.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK));
        putShortcut("globals.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK));
        putShortcut("connectors.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_DOWN_MASK));
        putShortcut("versions.local.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.CTRL_DOWN_MASK));
        putShortcut("versions.source.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.CTRL_DOWN_MASK));
        putShortcut("sessions.description", KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.CTRL_DOWN_MASK));
        putShortcut("users.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK));
        putShortcut("schema.module-description", null);
        putShortcut("history.module-description", null);
        putShortcut("prefs.module-description", null);
        // The four structural selection keys get null here; the solviTix theme gives them
        // Alt+Shift with the arrow keys.
        putShortcut("features.selectEnclosingElement", null);
        putShortcut("features.restoreLastSelection", null);
        putShortcut("features.selectNextElement", null);
        putShortcut("features.selectPreviousElement", null);
        putShortcut("features.auto-text", KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK));
        // Auto-parameter is Ctrl+P, while the solviTix theme adds Shift to the Ctrl+Space used for
        // auto-text.
        putShortcut("features.auto-parameter", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
        putShortcut("features.goToLeftTab", null);
        putShortcut("features.goToRightTab", null);
        putShortcut("features.goToUpTab", null);
        putShortcut("features.goToDownTab", null);
        // Closing one tab is Ctrl+F4 and closing all adds Shift, as in the solviTix theme;
        // close-all-but-this has no keystroke here.
        putShortcut("features.closeTab", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK));
        putShortcut("object-tabs.close-all-but-this", null);
        putShortcut("object-tabs.close-all-tabs", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        // VK_OPEN_BRACKET makes this Ctrl+[, where the solviTix theme uses Ctrl+J.
        putShortcut("editor.jump-to-related-token", KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.browse-symbol-at-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

        //lines:
        putShortcut("features.copyLine", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        // Delete-line is Ctrl+E here, a keystroke the solviTix theme gives to execute; this theme
        // moved execute to F6.
        putShortcut("features.deleteLine", KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));

        //optional additional panels:
        putShortcut("objects.showObjectPropertiesPane", null);
        putShortcut("objects.minimizeObjectPropertiesPane", null);
        putShortcut("objects.showObjectSelectorPane", null);
        putShortcut("objects.minimizeObjectSelectorPane", null);
        // Of the five panel keys only this toggle has a keystroke here, Alt+Shift+Enter; the four
        // above are null.
        putShortcut("objects.showHideAdditionalPanels", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        
        //line move:
        putShortcut("features.move-line-up", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        // Pairs with move-line-up: Alt+Shift with Down moves the line down, where the solviTix
        // theme uses Ctrl+Shift.
        putShortcut("features.move-line-down", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
    }

}
