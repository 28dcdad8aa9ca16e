/*
 * Writes a project's selected schema to a file the user picks, either as a GIF picture of the
 * diagram or as an XML document. A single static file chooser is shared across calls and
 * reconfigured each time for the requested extension. The last directory is remembered per
 * extension in the global configuration under "erd.storage." plus the extension. On success an
 * info message is shown; if any step fails, the destination file is deleted.
 */
package solvitix.modules.schema.io;

import java.awt.Graphics;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

import solvitix.main.MainFrame;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.sql.GenericDatabaseBuilder;

import palio.application.Home;
import palio.application.util.Messages;

import ranab.img.gif.GifImage;

import torn.schema.util.DefaultSchema;

public class StorageHandler
{
    public enum StorageType {
        GIF,
        XML
    };

    /**
     * Created lazily on first use and kept for the life of the class, so its state carries over
     * between calls.
     */
    private static JFileChooser destinationChooser = null;

    public static void executeStorageTask(DefaultSchemaProject project,
                                   StorageType storageType,
                                   String title,
                                   String extension,
                                   String fileDescription)
    {
        DefaultSchema schema = (DefaultSchema) project.getSelectedSchema();

        // With no schema selected the method returns without showing any dialog.
        if(schema == null)
            return;

        if (destinationChooser == null)
            destinationChooser = new JFileChooser();

        // With no stored directory the key defaults to an empty path.
        destinationChooser.setCurrentDirectory(
              new File(Home.getGlobalConfiguration().getString("erd.storage." + extension, "")));

        FileChooserFilter filter = new FileChooserFilter(extension, fileDescription + " (*." + extension + ')');

        // Filters are cleared first so that filters from an earlier call with another extension do
        // not pile up on the shared chooser.
        destinationChooser.resetChoosableFileFilters();
        destinationChooser.addChoosableFileFilter(filter);
        destinationChooser.setSelectedFile(new File(destinationChooser.getCurrentDirectory(), "*." + extension));
        destinationChooser.setDialogTitle(title);

        if (destinationChooser.showSaveDialog(MainFrame.getTopmostFrame()) == JFileChooser.APPROVE_OPTION)
        {
            // The directory is saved only after the user approves; cancelling leaves the stored
            // directory unchanged.
            Home.getGlobalConfiguration().setString("erd.storage." + extension,
                                                    destinationChooser.getCurrentDirectory().getAbsolutePath());

            // The file returned by the filter's extend call is the one both written and deleted on
            // failure.
            File destinationFile = filter.extend(destinationChooser.getSelectedFile());
            boolean result;

            try
            {
                FileOutputStream fos = new FileOutputStream(destinationFile);

                try
                {
                    switch(storageType) {
                        case GIF:
                            // The image is sized to the schema's width and height. The schema
                            // paints itself into the image's graphics, which are disposed before
                            // the image is encoded to the stream.
                            GifImage image = new GifImage(schema.getWidth(), schema.getHeight());
                            Graphics g = image.getGraphics();
                            schema.print(g);
                            g.dispose();
                            image.encode(fos);
                        break;

                        case XML:
                            DocumentManager.storeDocument(GenericDatabaseBuilder.createDocument(schema),
                                                          fos, "http://schemas.example/dtd/GenericDatabase.dtd");
                        break;
                    }
                    result = true;
                }
                catch (Exception ex)
                {
                    // Any exception thrown while writing is reported here and marks the result
                    // false, so the partly written file is removed further down.
                    Messages.showErrorMessage(ex);
                    result = false;
                }

                fos.close();
            }
            catch (IOException ex)
            {
                Messages.showErrorMessage(ex);
                result = false;
            }

            if (result)
                Messages.showInfoMessage(MainFrame.getTopmostFrame(), title + " zako\u0144czone sukcesem!");
            else
                destinationFile.delete();
        }
    }
}
