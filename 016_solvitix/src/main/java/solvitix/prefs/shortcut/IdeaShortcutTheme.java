/*
 * Builds a fixed key-binding table in its constructor through the inherited putShortcut, mapping
 * each action key to a Swing KeyStroke or to null. It differs from EclipseShortcutTheme only in
 * the first two refactor entries: rename uses Shift+F6 and extract-local uses Ctrl+Shift+L. Every
 * later entry repeats the Eclipse stroke for the same key.
 */
package solvitix.prefs.shortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import solvitix.editor.features.LineAtCursorMover;

public class IdeaShortcutTheme extends StaticShortcutTheme {
	
	/**
	 * Theme name constant, readable without building an instance.
	 */
	public static final String NAME = "IDEA";

	/**
	 * Package-private, so only code in solvitix.prefs.shortcut can create this theme; the other
	 * two themes have public constructors.
	 */
	IdeaShortcutTheme() {
		// Rename uses a function key with Shift (SHIFT_DOWN_MASK = 64) rather than the Alt+Shift+R
		// chord of the other themes.
		putShortcut("refactor.localRename", KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.SHIFT_DOWN_MASK));
		// Ctrl+Shift+L here, 128 | 64 = 192, where the other themes use Alt+Shift+L, 512 | 64 =
		// 576.
		putShortcut("refactor.extractLocal", KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		// Inline and extract-object keep the same Alt+Shift letter chords as the other themes.
		putShortcut("refactor.inlineLocal", KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putShortcut("refactor.extractObject", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		
		putShortcut("editor.undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
		putShortcut("editor.redo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putShortcut("editor.find-text", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
		// A modifier argument of 0 means F3 pressed alone.
		putShortcut("editor.find-next", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		putShortcut("editor.search-and-replace", KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		putShortcut("editor.go-to-line" , KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
		
		putShortcut("objects.find-objects", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		
		// Both line shifts use key T; only the Shift bit separates left (192) from right (128).
		putShortcut("editor.shift-line-left", KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putShortcut("editor.shift-line-right", KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK));
		putShortcut("editor.comment", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK));
		putShortcut("editor.comment-block", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		
		putShortcut("editor.lang-i18n", KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
		
		putShortcut("objects.compiler.compile", KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
		putShortcut("objects.executor.execute", KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
		putShortcut("editor.save", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		// Save and save-all share S; adding Shift to Ctrl (192 instead of 128) selects save-all.
		putShortcut("editor.save-all", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		
		putShortcut("copy-paste.cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
		putShortcut("copy-paste.copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
		putShortcut("copy-paste.paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
		putShortcut("copy-paste.paste-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK));
		putShortcut("copy-paste.copy-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK));
		// SHIFT_MASK (1) is the older constant; KeyStroke.getKeyStroke converts it to
		// SHIFT_DOWN_MASK (64), so the stroke equals Shift+Delete written with the newer mask.
		putShortcut("copy-paste.cut-alternate", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK));
		
		putShortcut("generics.previous", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK));
		putShortcut("generics.next", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));
	
		putShortcut("editor.transform.upperCase", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK));
		putShortcut("editor.transform.lowerCase", KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
		// capitalize and invertCase get null rather than a stroke, unlike the Ctrl+U and Ctrl+L
		// case transforms above.
		putShortcut("editor.transform.capitalize", null);
		putShortcut("editor.transform.invertCase", null);
		
		putShortcut("editor.clone-view", KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
		
		putShortcut("navigation.jumpToMedia", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
		putShortcut("navigation.jumpToPage", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
		putShortcut("navigation.jumpToObject", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
		// The task and default-page jumps are passed null, while media, page and object jumps get
		// Ctrl plus a letter.
		putShortcut("navigation.jumpToTask", null);
		putShortcut("navigation.jumpToDefaultPage", null);
		
		putShortcut("objects.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK));
		putShortcut("pages.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK));
		putShortcut("privs.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.ALT_DOWN_MASK));
		putShortcut("roles.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.ALT_DOWN_MASK));
		putShortcut("tasks.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.ALT_DOWN_MASK));
		putShortcut("globals.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.ALT_DOWN_MASK));
		// Digits 7 to 9 use Ctrl+Shift (192), while 1 to 6 and 0 use Alt (512).
		putShortcut("connectors.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putShortcut("versions.local.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putShortcut("versions.source.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putShortcut("sessions.description", KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.ALT_DOWN_MASK));
		putShortcut("users.module-description", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK));
		// The schema, history and prefs descriptions are registered with null.
		putShortcut("schema.module-description", null);
		putShortcut("history.module-description", null);
		putShortcut("prefs.module-description", null);
		
		putShortcut("features.selectEnclosingElement", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putShortcut("features.restoreLastSelection", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putShortcut("features.selectNextElement", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putShortcut("features.selectPreviousElement", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		// Ctrl+Space and Ctrl+Shift+Space differ only by the Shift bit, 128 versus 192.
		putShortcut("features.auto-text", KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK));
		putShortcut("features.auto-parameter", KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		
		putShortcut("features.goToLeftTab", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK));
		putShortcut("features.goToRightTab", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));
		putShortcut("features.goToUpTab", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK));
		putShortcut("features.goToDownTab", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK));
		putShortcut("features.closeTab", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK));
		// Three modifiers combined: 64 | 128 | 512 = 704; because bitwise OR is order-free, this
		// equals Ctrl+Shift+Alt written in any order.
		putShortcut("object-tabs.close-all-but-this", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
		putShortcut("object-tabs.close-all-tabs",KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

		putShortcut("editor.jump-to-related-token", KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK));
		putShortcut("editor.browse-symbol-at-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		
		putShortcut("features.copyLine", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
		putShortcut("features.deleteLine", KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
		
		// Pane actions pair Ctrl+Alt (640) with an arrow, distinct from the Alt-only tab arrows
		// and the Alt+Shift selection arrows.
		putShortcut("objects.showObjectPropertiesPane", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
		putShortcut("objects.minimizeObjectPropertiesPane", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,  InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
		putShortcut("objects.showObjectSelectorPane", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
		putShortcut("objects.minimizeObjectSelectorPane", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,  InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));

		// The keys come from LineAtCursorMover constants, so these bindings follow whatever names
		// that class defines.
		putShortcut(LineAtCursorMover.MOVE_UP, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putShortcut(LineAtCursorMover.MOVE_DOWN, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
	}
}
