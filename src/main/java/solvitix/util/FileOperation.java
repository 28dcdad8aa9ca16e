package solvitix.util;

import java.awt.Component;
import java.awt.Window;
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

/**
 *  Class that provides methods to help user with simple file
 *  opening and saving operations.
 */
public class FileOperation
{
    /**
     * Shared by every open dialog, so the next one starts in the folder used last; null gives the
     * chooser's default folder.
     */
    private static File lastLoadDirectory = null;
    
    
    /**
     *  Method asks user to select file to open. Can return null if operation is
     *  canceled, never throws.
     */
    public static File getFileToOpen( Component parent )
    {
        // Every load dialog starts in the folder where the last one succeeded.
        final JFileChooser fileDialog = new JFileChooser( lastLoadDirectory );
        fileDialog.setDialogTitle( Language.getText( "FileOperation.select-file-to-load" ) );
        
        // 0 is JFileChooser.APPROVE_OPTION; cancel and error both give null.
        if( 0 != fileDialog.showOpenDialog( SwingUtilities.getWindowAncestor( parent ) ) )
            return null;
            
        File selected = fileDialog.getSelectedFile();
        if( selected == null )
            return null;
           
        // The folder is remembered only after a successful choice.
        FileOperation.lastLoadDirectory = fileDialog.getCurrentDirectory();
        return selected;
    }
    
    
    /**
     * Same as getFileToOpen but with multiple selection; returns null on cancel or an empty
     * choice, never an empty array.
     */
    public static File[] getFilesToOpen( JFrame parent )
    {
        final JFileChooser fileDialog = new JFileChooser( lastLoadDirectory );
        fileDialog.setDialogTitle( Language.getText( "FileOperation.select-files-to-load" ) );
        fileDialog.setMultiSelectionEnabled( true );
        
        if( 0 != fileDialog.showOpenDialog( parent ) )
            return null;
                       
            File[] selected = fileDialog.getSelectedFiles();
            if( selected == null || selected.length == 0 )
                return null;
            
            FileOperation.lastLoadDirectory = fileDialog.getCurrentDirectory();
            return selected;
    }	
        
    
    /**
     *  Asks user to select file to open, and performs the operation on it.
     */
    static public Object performFileOperation( JFrame parent, FileLoadOperation operation )
    {
        // user selects the file to open
        File file = getFileToOpen( parent );
        if( file == null )
            return null;
        
        
        InputStream stream = null;
        
        try
        {
            // The stream is closed in finally whether perform returns or throws.
            stream = new BufferedInputStream( new FileInputStream( file ), 8192 );
            // perform must not keep the stream, since it is closed as soon as this returns.
            return operation.perform( stream, file );
        }
        catch( IOException error )
        {
            // Only IOException is reported here; runtime errors from perform go to the caller.
            Messages.showErrorMessage( Language.getText( "FileOperation.cannot-load-file" , file.getName() ), error );
            return null;
        }
        finally
        {
            if( stream != null )
                try{ stream.close(); } catch( IOException error ) {}
        }
    }

    
    
    //==========================================================================
    //  Saving
    //==========================================================================
    
    private static File lastSaveDirectory = null;
    
    
    /**
     *  Method asks user to select file to save. Can return null if operation is
     *  canceled, never throws.
     */
    public static File getFileToSave( Window parent, String defaultFileName )
    {
        // Save dialogs keep their own last folder, separate from the load dialogs.
        final JFileChooser fileDialog = new JFileChooser( lastSaveDirectory );
        fileDialog.setDialogTitle( Language.getText( "FileOperation.select-file-to-save" ) );
        // The default name is placed in the chooser's current folder, which is the remembered save
        // folder if one is set.
        if( defaultFileName != null )
            fileDialog.setSelectedFile( new File( fileDialog.getCurrentDirectory(), defaultFileName ) );
        
        if( 0 != fileDialog.showSaveDialog( parent ) )
            return null;
            
        File selected = fileDialog.getSelectedFile();
        if( selected == null )
            return null;
           
        // The folder is remembered only when the user confirms a file.
        FileOperation.lastSaveDirectory = fileDialog.getCurrentDirectory();
        return selected;
    }
    
    
    /**
     *  Asks user to select file to save, and performs the operation on it.
     */
    static public Object performFileOperation( JFrame parent, String defaultFileName, SaveFileOperation operation )
    {
        // user selects the file to save
        File file = getFileToSave( parent, defaultFileName );
        if( file == null )
            return null;
        
        
        OutputStream stream = null;
        
        try
        {
            // The file is truncated as soon as it opens, before perform writes anything.
            stream = new BufferedOutputStream( new FileOutputStream( file ), 8192 );
            Object result = operation.perform( stream, file );
            stream.close();
            return result;
        }
        catch( IOException error )
        {
            Messages.showErrorMessage( Language.getText( "FileOperation.cannot-save-file" , file.getName() ), error );
            return null;
        }
        finally
        {
            // The stream is closed in try after a successful perform, so a failed final flush is
            // reported there; this close only releases it after an error.
            if( stream != null )
                try{ stream.close(); } catch( IOException error ) {}
        }
    }
    
    /**
     *  Asks user to select file to save, and performs the operation on it.
     */
    static public Object performFileOperation( JFrame parent, SaveFileOperation operation )
    {
        return performFileOperation( parent, null, operation );
    }
    
    
    //==========================================================================
    //  Interfaces
    //==========================================================================
    
    public static interface FileLoadOperation
    {
        public Object perform( InputStream stream, File file )
            throws IOException;
    }
    
    
    public static interface SaveFileOperation
    {
        public Object perform( OutputStream stream, File file )
            throws IOException;
    }
}
