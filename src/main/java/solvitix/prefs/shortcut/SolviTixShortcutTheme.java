/*
 * Defines the default keymap as a fixed table: the constructor registers, through putShortcut
 * inherited from StaticShortcutTheme, one KeyStroke or null under each action configuration key.
 * NetBeansShortcutTheme registers the same keys in the same order with different strokes. A
 * Shortcut built for a key takes this theme's value as its parent shortcut and shows it in
 * brackets after the name, unless a value from the user's theme element replaces it in bold. NAME
 * is the first and thus preselected choice in NewThemePane's parent combo.
 */
package solvitix.prefs.shortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * solviTix shortcuts theme
 *
 */
public class SolviTixShortcutTheme extends StaticShortcutTheme {

    /**
     * Must match the string NewThemePane offers as a parent, since getThemeParent returns the
     * selected item as is.
     */
    public final static String NAME = "solviTix";

    /**
     * Without an explicit super() call, Java still runs StaticShortcutTheme's no-argument
     * constructor before the first putShortcut.
     */
    public SolviTixShortcutTheme() {
        putShortcut("refactor.localRename", KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        putShortcut("refactor.extractLocal", KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        putShortcut("refactor.inlineLocal", KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        putShortcut("refactor.extractObject", KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        // CTRL_MASK is the older modifier constant; KeyStroke.getKeyStroke accepts old or extended
        // masks, so this Ctrl+Z is the same stroke the NetBeans theme builds with CTRL_DOWN_MASK.
        putShortcut("editor.undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
        // Redo adds Shift to the undo stroke, again written with the older mask constants.
        putShortcut("editor.redo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        // The dependencies graph is bare F4; a modifier value of 0 means no Ctrl, Alt or Shift.
        putShortcut("semantic.showDependenciesGraph", KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        putShortcut("editor.showPopupMenu", KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0));
        putShortcut("editor.find-text", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.find-next", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        // Search-and-replace is Ctrl+R here, so renaming uses Alt+Shift+R above.
        putShortcut("editor.search-and-replace", KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.go-to-line", KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
        // Find-objects is Ctrl+O, while jumpToObject uses Ctrl+N below.
        putShortcut("objects.find-objects", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        // Shift reverses the direction: Ctrl+Shift+T shifts left and Ctrl+T shifts right.
        putShortcut("editor.shift-line-left", KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.shift-line-right", KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.shift-line-left-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.comment", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK));
        // Block comment adds Shift to the Ctrl+/ used for a line comment.
        putShortcut("editor.comment-block", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("editor.lang-i18n", KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.function-title", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.object-title", KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.media-title", KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.page-title", KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.priv-title", KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.insert-part.param-title", KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_DOWN_MASK));
        // Compile is Ctrl+D and execute Ctrl+E, where the NetBeans theme uses bare F9 and F6.
        putShortcut("objects.compiler.compile", KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
        putShortcut("objects.executor.execute", KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.save", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.save-all", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("copy-paste.cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        putShortcut("copy-paste.history-paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("copy-paste.paste-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK));
        // Uses the older CTRL_MASK and the next line SHIFT_MASK; KeyStroke.getKeyStroke takes
        // these as equal to the extended masks.
        putShortcut("copy-paste.copy-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK));
        putShortcut("copy-paste.cut-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK));
        putShortcut("generics.previous", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK));
        putShortcut("generics.next", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));
        putShortcut("editor.transform.upperCase", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK));
        // Lower case is Ctrl+L beside Ctrl+U for upper case.
        putShortcut("editor.transform.lowerCase", KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        // Passes null instead of a KeyStroke; where getKeyStroke returns null for a key,
        // Shortcut.set keeps no parent shortcut and toString prints only the action name.
        putShortcut("editor.transform.capitalize", null);
        putShortcut("editor.transform.invertCase", null);
        putShortcut("editor.clone-view", null);
        // Navigation uses Ctrl+M for element, Ctrl+P for page and Ctrl+N for object; task and
        // default page have no keystroke.
        putShortcut("navigation.jumpToElement", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
        putShortcut("navigation.jumpToPage", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
        putShortcut("navigation.jumpToObject", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
        putShortcut("navigation.jumpToTask", null);
        putShortcut("navigation.jumpToDefaultPage", null);
        // Module descriptions run on Alt plus a digit: objects Alt+1, pages Alt+2, through globals
        // Alt+6.
        putShortcut("objects.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK));
        putShortcut("pages.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK));
        putShortcut("privs.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.ALT_DOWN_MASK));
        putShortcut("roles.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.ALT_DOWN_MASK));
        putShortcut("tasks.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.ALT_DOWN_MASK));
        putShortcut("globals.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.ALT_DOWN_MASK));
        // Connectors and the two versions modules continue the count on Ctrl+Shift with 7, 8 and
        // 9, and sessions then uses Alt+0.
        putShortcut("connectors.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("versions.local.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("versions.source.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        putShortcut("sessions.description", KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.ALT_DOWN_MASK));
        putShortcut("users.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK));
        putShortcut("schema.module-description", null);
        putShortcut("history.module-description", null);
        putShortcut("prefs.module-description", null);
        // Alt+Shift with the arrows drives structural selection: Up selects the enclosing element,
        // Down restores the last selection, Right and Left select the next and previous element.
        putShortcut("features.selectEnclosingElement", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("features.restoreLastSelection", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("features.selectNextElement", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("features.selectPreviousElement", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        // Auto-text is Ctrl+Space, and auto-parameter on the next line adds Shift to it.
        putShortcut("features.auto-text", KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK));
        putShortcut("features.auto-parameter", KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK | InputEvent.SHIFT_DOWN_MASK));
        // tab shortcuts
        putShortcut("features.goToLeftTab", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK));
        // Tab moves use Alt with the arrows: Left, Right, Up and Down pick the tab in that
        // direction.
        putShortcut("features.goToRightTab", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));
        putShortcut("features.goToUpTab", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK));
        putShortcut("features.goToDownTab", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK));
        // Closing grows with the modifiers: Ctrl+F4 closes one tab, Ctrl+Shift+Alt+F4 all but this
        // one, Ctrl+Shift+F4 all of them.
        putShortcut("features.closeTab", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK));
        putShortcut("object-tabs.close-all-but-this", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("object-tabs.close-all-tabs", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        // Jumping to the related token is Ctrl+J, where the NetBeans theme uses Ctrl+[.
        putShortcut("editor.jump-to-related-token", KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK));
        putShortcut("editor.browse-symbol-at-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        
        //lines:
        putShortcut("features.copyLine", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
        // Delete-line is Ctrl+Y, so redo uses Ctrl+Shift+Z rather than Ctrl+Y.
        putShortcut("features.deleteLine", KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
        
        //optional additional panels:
        putShortcut("objects.showObjectPropertiesPane", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        // The panels use Ctrl+Alt with the arrows: Up shows and Down minimizes the properties
        // pane, Right shows and Left minimizes the selector pane.
        putShortcut("objects.minimizeObjectPropertiesPane", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("objects.showObjectSelectorPane", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        putShortcut("objects.minimizeObjectSelectorPane", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        // Ctrl+W shows or hides the additional panels together.
        putShortcut("objects.showHideAdditionalPanels", KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
        
        //line move:
        putShortcut("features.move-line-up", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        // Moving lines uses Ctrl+Shift with Up and Down, since Alt+Shift with the arrows is taken
        // by structural selection above.
        putShortcut("features.move-line-down", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
    }
}
