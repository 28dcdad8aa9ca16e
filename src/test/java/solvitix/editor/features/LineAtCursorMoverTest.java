/*
 * Checks that the move-up and move-down actions installed on a text area move a selected block of
 * whole lines, including a block that holds the last line, which has no trailing newline. The
 * actions are fetched from the input map through the key strokes the shortcut preferences assign
 * to them.
 */
package solvitix.editor.features;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import solvitix.prefs.shortcut.ShortcutPreferencesManager;

class LineAtCursorMoverTest {

    @Test
    void aBlockTouchingTheLastLineMovesUpAndDown() throws Exception {
        // user.home is pointed at a new, empty temporary directory before the shortcut manager
        // instance is first fetched.
        System.setProperty("user.home", Files.createTempDirectory("mover-home").toString());
        JTextArea area = new JTextArea("a\nb\nc");
        new LineAtCursorMover().install(area);
        ShortcutPreferencesManager shortcuts = ShortcutPreferencesManager.getInstance();

        // In "a\nb\nc", offsets 2 to 5 span lines "b" and "c". Moving them up puts "a" last,
        // giving "b\nc\na".
        area.select(2, 5);
        ((Action) area.getInputMap().get(shortcuts.getKeyStroke(LineAtCursorMover.MOVE_UP))).actionPerformed(new ActionEvent(area, 0, null));
        assertEquals("b\nc\na", area.getText());

        // In "b\nc\na", offsets 0 to 3 span "b" and "c" again. Moving them down restores
        // "a\nb\nc", and the moved block ends on the last line once more.
        area.select(0, 3);
        ((Action) area.getInputMap().get(shortcuts.getKeyStroke(LineAtCursorMover.MOVE_DOWN))).actionPerformed(new ActionEvent(area, 0, null));
        assertEquals("a\nb\nc", area.getText());
    }
}
