package solvitix.modules.schema.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files of one extension in a file chooser.
 */
public class FileChooserFilter extends FileFilter {

    private final String extension;
    private final String description;

    public FileChooserFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public boolean accept(File file) {
        // The match ignores case and needs the dot. For extension xml, a.XML matches but axml does
        // not.
        return file.isDirectory() || file.getName().toLowerCase().endsWith('.' + extension.toLowerCase());
    }

    public String getDescription() {
        return description;
    }

    /** The file, with the extension added when its name lacks it. */
    public File extend(File file) {
        // Folders and names that already match are returned as they are; with extension xml, a.b
        // becomes a.b.xml.
        return file.isDirectory() || accept(file) ? file : new File(file.getPath() + '.' + extension);
    }
}
