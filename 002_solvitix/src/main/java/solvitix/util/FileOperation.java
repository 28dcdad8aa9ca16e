/*
 * Wraps JFileChooser to pick files to load or save, and runs a caller's stream operation on the
 * chosen file. The load and save dialogs each remember, in a static field shared by all callers,
 * the directory last used when the user approved a choice. performFileOperation opens a buffered
 * stream on the chosen file, passes it to the callback, reports IOException in an error dialog and
 * closes the stream. It returns null when the dialog is cancelled, when loading or saving fails,
 * or when the callback itself returns null.
 */
package solvitix.util;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import palio.application.util.Messages;

public class FileOperation {
    public static interface FileLoadOperation {
        public Object perform(InputStream stream, File loadedFile) throws IOException;
    }

    public static interface SaveFileOperation {
        public Object perform(OutputStream stream, File createdFile) throws IOException;
    }

    /**
     * Null until the first approved open dialog; with null, JFileChooser starts in the user's
     * default directory.
     */
    private static File lastLoadDirectory = null;

    public static File getFileToOpen(Component parent) {
        JFileChooser fileDialog = new JFileChooser(lastLoadDirectory);
        fileDialog.setDialogTitle(Language.getText("FileOperation.select-file-to-load"));

        // 0 is JFileChooser.APPROVE_OPTION; cancel or error returns null without updating the
        // remembered directory.
        if (0 != fileDialog.showOpenDialog(SwingUtilities.getWindowAncestor(parent)))
            return null;

        File selected = fileDialog.getSelectedFile();
        if (selected == null)
            return null;

        lastLoadDirectory = fileDialog.getCurrentDirectory();
        return selected;
    }

    public static File[] getFilesToOpen(JFrame parent) {
        JFileChooser fileDialog = new JFileChooser(lastLoadDirectory);
        fileDialog.setDialogTitle(Language.getText("FileOperation.select-files-to-load"));
        fileDialog.setMultiSelectionEnabled(true);

        // Unlike getFileToOpen, the dialog is parented on the given frame directly.
        if (0 != fileDialog.showOpenDialog(parent))
            return null;

        File[] selected = fileDialog.getSelectedFiles();
        // An empty selection is reported as null, not as an empty array.
        if (selected == null || selected.length == 0)
            return null;

        lastLoadDirectory = fileDialog.getCurrentDirectory();
        return selected;
    }

    public static Object performFileOperation(JFrame parent, FileLoadOperation fileOperation) {
        File targetFile = getFileToOpen(parent);
        if (targetFile == null)
            return null;

        InputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(targetFile), 8192);
            return fileOperation.perform(stream, targetFile);
        } catch (IOException ex) {
            Messages.showErrorMessage(Language.getText("FileOperation.cannot-load-file", targetFile.getName()), ex);
            return null;
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException ex) {
                    // ignore
                }
        }
    }

    public static Object performFileOperation(JFrame parent, SaveFileOperation fileOperation) {
        return performFileOperation(parent, null, fileOperation);
    }

    private static File lastSaveDirectory = null;

    public static File getFileToSave(JFrame parent, String defaultFileName) {
        JFileChooser fileDialog = new JFileChooser(lastSaveDirectory);
        fileDialog.setDialogTitle(Language.getText("FileOperation.select-file-to-save"));
        if (defaultFileName != null)
            fileDialog.setSelectedFile(new File(fileDialog.getCurrentDirectory(), defaultFileName));

        if (0 != fileDialog.showSaveDialog(parent))
            return null;

        File selectedFile = fileDialog.getSelectedFile();
        if (selectedFile == null)
            return null; // nothing selected

        lastSaveDirectory = fileDialog.getCurrentDirectory();
        return selectedFile;
    }

    public static Object performFileOperation(JFrame parent, String defaultFileName, SaveFileOperation fileOperation) {
        File targetFile = getFileToSave(parent, defaultFileName);
        if (targetFile == null)
            return null;

        OutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(targetFile), 8192);
            Object result = fileOperation.perform(stream, targetFile);
            // Closing inside the try flushes the buffer, so a write error raised at flush is
            // reported as a failed save; the close in finally covers the paths where perform
            // throws.
            stream.close();
            return result;
        } catch (IOException ex) {
            Messages.showErrorMessage(Language.getText("FileOperation.cannot-save-file", targetFile.getName()), ex);
            return null;
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException ex) {
                    // ignore
                }
        }
    }
}
