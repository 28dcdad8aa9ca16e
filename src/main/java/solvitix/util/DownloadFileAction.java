/*
 * Saves a file held on the server, identified by the selected object, to a local file the user
 * picks. actionPerformed reads the selector's item, asks for a target through
 * FileOperation.getFileToSave, opens a buffered stream on it and hands both to a
 * DownloadFileProcess that runs in the background. The process opens a call on the session
 * connection to the configured service and sends the subclass's request. It reads back either an
 * error or the file size, then streams the content through DownloadFileProtocole.receiveFile while
 * reporting progress in kilobytes. Subclasses supply the default file name and the request object,
 * and the locale prefix selects every user-visible text.
 */
package solvitix.util;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import solvitix.project.Session;

import palio.application.log.CommonsLogger;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess3;
import palio.application.util.Utils;

import torn.gui.ExtendedAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.gui.selectors.Selector;
import torn.omea.net.Call;
import torn.omea.net.Client;
import torn.omea.net.DownloadFileProtocole;
import torn.omea.net.LargeTransferMonitor;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Subclasses implement getDefaultName and createDownloadRequest. The constructor passes the action
 * to ActionBuilder.enableWhenItemSelected together with the selector.
 */
public abstract class DownloadFileAction extends ExtendedAction
{
    

    //==========================================================================
    //  Constructor
    //==========================================================================
    
    private final Selector selector;
    /**
     * Prefix for every text key the action reads; with prefix "report" the keys are "report.save",
     * "report.downloading-please-wait", "report.downloaded" and so on.
     */
    private final String localePrefix;
    private final Session session;
    /**
     * Service name passed to Client.newCall for every download, including the retried request.
     */
    private final String serviceName;
    
    
    public DownloadFileAction( Selector selector,
                               String localePrefix,
                               Session session,
                               String serviceName )
    {
        // Label and tooltip come from the keys localePrefix + ".save" and ".save-description". The
        // same save.png icon is used both as the menu item icon and as the small icon.
        super( Language.getText( localePrefix + ".save" ),
               new Property( Action.SHORT_DESCRIPTION,
                             Language.getText( localePrefix + ".save-description" ) ),
               new Property( "MenuItemIcon", ResourceManager.getIcon( "small/save.png" ) ),
               new Property( Action.SMALL_ICON, ResourceManager.getIcon( "small/save.png" ) ) );
               
        this.selector = selector;
        this.localePrefix = localePrefix;
        this.session = session;
        this.serviceName = serviceName;
        // Links the action's enabled state to the selector passed in.
        ActionBuilder.enableWhenItemSelected( selector, this );
    }
    
    
    //==========================================================================
    //  Interfaces
    //==========================================================================
    
    public void actionPerformed( ActionEvent e )
    {
        // The cast assumes the selector holds OmeaObjectId items; with nothing selected the action
        // does nothing.
        OmeaObjectId item = (OmeaObjectId)selector.getSelectedItem();
        if( item == null )
            return;
        
        File targetFile;
        OutputStream target;
        
    	// Any failure here, including an OmeaException from getDefaultName or a file that cannot
    	// be opened, is shown as an error and ends the action before a background process starts.
    	try
        {
            // The dialog is parented to the window containing the selector's pane. A null result
            // means the user cancelled.
            targetFile = FileOperation.getFileToSave(
                                   SwingUtilities.windowForComponent( selector.getPane() ),
                                   getDefaultName( item ) );
            if( targetFile == null )
                return;
            
            // Opening the FileOutputStream creates or truncates the file at once, which is why the
            // background process deletes it again when the download does not finish.
            target = new BufferedOutputStream( new FileOutputStream( targetFile ) );
    	}
        catch( Throwable e1 )
        {
            Messages.showErrorMessage( e1 );
            return;
        }
        
        // From here the background process uses the stream and file, and the event thread returns
        // without waiting.
        new DownloadFileProcess( target, targetFile, item ).start();
    }
    
    
    /**
     * Suggested name for the save dialog; an exception thrown here is reported by actionPerformed
     * and stops the action.
     */
    protected abstract String getDefaultName( OmeaObjectId object )
        throws OmeaException;

 
    /**
     * Message sent first on the call. It is built a second time when the first attempt fails with
     * an IO error, so each call must yield an equivalent request.
     */
    protected abstract Object createDownloadRequest( OmeaObjectId object );
    
    
    //==========================================================================
    //  Internal
    //==========================================================================
    
    class DownloadFileProcess extends MonitoredBackgroundProcess3
    {
        private final OutputStream target;
        private final File targetFile;
        private final OmeaObjectId object;
        
        public DownloadFileProcess( OutputStream target, File targetFile, OmeaObjectId object )
        {
            // The progress range starts at 0..100 and is replaced by the file size in kilobytes
            // once the server reports it.
            super( "Downloading file from database",
                   selector.getPane(),
                   Language.getText( localePrefix + ".downloading-please-wait" ),
                   0, 100 );
            this.target = target;
            this.targetFile = targetFile;
            this.object = object;
        }
        
        
        public void performProcess()
        {
            // A process cancelled before it runs does nothing, and the already opened stream is
            // left as it is.
            if( isCanceled() )
                return;
            
            final Client client;
            final Call call;
            
            
            try
            {
                client = session.getConnection();
                call = client.newCall( serviceName );
                
                // Progress 1 with the ".initialize" note marks the moment before the request is
                // sent.
                setProgressAndNote( 1, Language.getText( localePrefix + ".initialize" ) );
                
                try
                {
                    Object response;
                    try
                    {
                        call.say( createDownloadRequest( object ) );
                        response = call.listenTo();
                    }
                    catch( OmeaIOException e1 )
                    {
                        // an IO error on the first attempt is not shown to the user,
                        // the call is restarted and the request sent once more
                        client.restartCall( call );
                        // Second and last attempt: another OmeaIOException here propagates to the
                        // outer handler, which cleans up and reports it.
                        call.say( createDownloadRequest( object ) );
                        response = call.listenTo();
                    }
                
                    // response is either an error or the size of the file
                    if( response instanceof Throwable )
                        throw (Throwable)response;
                    
                    // Any non-error response is cast to Number. For 5,000,000 bytes the maximum
                    // becomes 5,000,000 / 1024 = 4882, with the remainder dropped.
                    long fileSize = ((Number)response).longValue();
                    
                    fileSizeString = Utils.formatBytes( fileSize );
                    setMaximum( (int)(fileSize / 1024) );
                }
                catch( Throwable throwable )
                {
                    // The call is finished here only on failure. On success it stays open for
                    // receiveFile and is finished in the later finally block.
                    client.finishCall( call );
                    throw throwable;
                }
            }
            catch( final Throwable e )
            {
                // The stream is closed (a close error is ignored) before the partly created file
                // is deleted.
                try{ target.close(); } catch (IOException e1 ) {}
                if( targetFile.exists() ) targetFile.delete();
                // The error is shown on the GUI thread unless the user has cancelled the process.
                executeGUI_ifNotCancelled( new Runnable()
                {
                    public void run()
                    {
                        Messages.showErrorMessage( e );
                    }
                });
                return;
            }
            
            try
            {
                // receiveFile writes the content into target and returns whether the transfer
                // completed. The monitor lets it poll for cancellation and report progress and
                // failures.
                boolean completed = DownloadFileProtocole.receiveFile( target, call, new LargeTransferMonitor()
                {
                    public boolean askForCancel()
                    {
                        return isCanceled();
                    }

                    public void transferProgress( long fileTransferred )
                    {
                        // Progress uses the same kilobyte unit as the maximum: 2,048,000 bytes
                        // gives 2000. The note fills the ".downloaded" pattern with the
                        // transferred size and the total.
                        setProgressAndNote( (int)(fileTransferred / 1024 ),
                                            Language.getText( localePrefix + ".downloaded",
                                                        Utils.formatBytes(fileTransferred),
                                                        fileSizeString   ) );
                    }

                    public void sourceFailed( Throwable error )
                    {
                        // Source and target failures use separate message keys, so the user can
                        // tell a server problem from a local write problem.
                        executeGUI_ifNotCancelled( Messages.runnable_showErrorMessage(
                                                    localePrefix + ".download-source-failed", error ) );
                    }

                    public void targetFailed( Throwable error )
                    {
                        executeGUI_ifNotCancelled( Messages.runnable_showErrorMessage(
                                                    localePrefix + ".download-target-failed", error ) );
                    }                    
                } );
                
                // A cancelled or failed transfer leaves no partial file behind.
                if( !completed && targetFile.exists() )
                    targetFile.delete();

                if( completed )
                    executeGUI_anyway( new Runnable()
                    {
                        public void run()
                        {
                            // Success is logged to the "palio.application" logger instead of being
                            // shown in a dialog.
                            CommonsLogger.getLogger( "palio.application" ).
                                log( Level.INFO, Language.getText( localePrefix + ".download-complete" ) );
                        }
                    } );
            }
            finally
            {
                // Runs whether receiveFile returns or throws, so every call opened above is
                // finished exactly once on this path.
                client.finishCall( call );
            }
        }
        
        /**
         * Set once the size is known and read by transferProgress as the total in each progress
         * note.
         */
        private String fileSizeString;
    }
}
