/*
 * Saves the object chosen in a selector to a local file fetched from a server service. On the
 * event thread, actionPerformed takes the selection, asks for a target path with a default name
 * from the subclass, and opens the output stream. A DownloadFileProcess then opens a call to the
 * service, sends the subclass's request, reads the file size and streams the content into the
 * file. Subclasses supply only the default name and the request. A failed or incomplete transfer
 * deletes the file.
 */
package solvitix.util;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.swing.JFrame;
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

public abstract class DownloadFileAction extends ExtendedAction {
    private final Selector selector;
    /**
     * Prefix for every text key of the action and its process, e.g. prefix + ".save" for the
     * label.
     */
    private final String localePrefix;
    private final Session session;
    private final String serviceName;

    public DownloadFileAction(final Selector selector, final String localePrefix, final Session session, final String serviceName) {
        super(Language.getText(localePrefix + ".save"),
                new Property("ShortDescription", Language.getText(localePrefix + ".save-description")),
                new Property("MenuItemIcon", ResourceManager.getIcon("small/save.png")),
                new Property("SmallIcon", ResourceManager.getIcon("small/save.png")));
        this.selector = selector;
        this.localePrefix = localePrefix;
        this.session = session;
        this.serviceName = serviceName;
        ActionBuilder.enableWhenItemSelected(selector, this);
    }

    /**
     * Any Throwable from the steps below is shown and stops the action, including an OmeaException
     * from getDefaultName or a window that is not a JFrame. Opening the stream here, on the event
     * thread, creates or truncates the file before the download starts. A cancelled dialog ends
     * the action silently.
     */
    public void actionPerformed(ActionEvent e) {
        final OmeaObjectId item = (OmeaObjectId)selector.getSelectedItem();
        if (item == null)
            return;

        final File targetFile;
        final OutputStream target;

        // Get information about target
        try {
            targetFile = FileOperation.getFileToSave(
                    (JFrame)SwingUtilities.windowForComponent(selector.getPane_2()),
                    getDefaultName(item));
            if (targetFile == null)
                return;
            target = new BufferedOutputStream(new FileOutputStream(targetFile));
        } catch (Throwable e1) {
            Messages.showErrorMessage(e1);
            return;
        }


        // Fork download process
        new DownloadFileProcess(target, targetFile, item).start();
    }

    protected abstract String getDefaultName(OmeaObjectId item) throws OmeaException;
    /**
     * Called once per send attempt, so twice after an OmeaIOException; each call must build an
     * equivalent request.
     */
    protected abstract Object createDownloadRequest(OmeaObjectId item);


    /**
     * Progress counts kilobytes: the range 0..100 is replaced by size / 1024 once the server
     * reports the size, and each update passes bytes received / 1024. So a 3,000,000 byte file
     * gives a maximum of 2929, and reaching 1,500,000 bytes sets progress to 1464.
     */
    class DownloadFileProcess extends MonitoredBackgroundProcess3 {
        private final OutputStream target;
        private final File targetFile;
        private final OmeaObjectId object;
        /**
         * Formatted total size, set once the size is known and shown in every progress note; in
         * performProcess a local long of the same name shadows it, hence this.fileSize there.
         */
        private String fileSize;

        public DownloadFileProcess(OutputStream target, File targetFile, OmeaObjectId object) {
            super("Downloading file from database", DownloadFileAction.this.selector.getPane_2(), Language.getText(DownloadFileAction.this.localePrefix + ".downloading-please-wait"), 0, 100);
            this.target = target;
            this.targetFile = targetFile;
            this.object = object;
        }

        public void performProcess() {
            if (isCanceled())
                return;

            final Call call;
            final Client client;
            try {
                client = session.getConnection();
                call = client.newCall(serviceName);
                setProgressAndNote(1, Language.getText(localePrefix + ".initialize"));
                try {
                    // Opening file on server
                    Object response;
                    // One retry: on OmeaIOException the call is restarted and the request is
                    // rebuilt and resent; a second failure goes to the catch below.
                    try {
                        call.say(createDownloadRequest(object));
                        response = call.listenTo();
                    } catch (OmeaIOException e1) {
                        client.restartCall(call);
                        call.say(createDownloadRequest(object));
                        response = call.listenTo();
                    }

                    // Handling response
                    if (response instanceof Throwable)
                        throw (Throwable)response;
                    // The reply is either a Throwable, rethrown above, or the size as a Number;
                    // anything else fails this cast and takes the same cleanup path.
                    long fileSize = ((Number)response).longValue();
                    this.fileSize = Utils.formatBytes(fileSize);
                    setMaximum((int)(fileSize / 1024));
                } catch (Throwable throwable) {
                    // The call is finished here only on failure; on success it stays open for
                    // receiveFile and is finished in the last finally.
                    client.finishCall(call);
                    throw throwable;
                }
            } catch (final Throwable e) {
                // Cannot do anything, there will be no transfer
                try {
                    // The stream opened in actionPerformed is closed before the partial or empty
                    // file is deleted.
                    target.close();
                } catch (IOException ee) {
                    // ignore
                }
                if (targetFile.exists())
                    targetFile.delete();

                // The error is not shown if the user has already cancelled.
                executeGUI_ifNotCancelled(new Runnable() {
                    public void run() {
                        Messages.showErrorMessage(e);
                    }
                });
                return;
            }

            try {
                // Download file itself
                boolean completed = DownloadFileProtocole.receiveFile(target, call, new LargeTransferMonitor() {
                    public boolean askForCancel() {
                        return isCanceled();
                    }

                    public void transferProgress(long fileTransferred) {
                        setProgressAndNote(
                                (int)(fileTransferred / 1024),
                                Language.getText(localePrefix + ".downloaded",
                                        Utils.formatBytes(fileTransferred),
                                        fileSize));
                    }

                    public void sourceFailed(Throwable error) {
                        executeGUI_ifNotCancelled(Messages.runnable_showErrorMessage(
                                localePrefix + ".download-source-failed",
                                error));
                    }

                    public void targetFailed(Throwable error) {
                        executeGUI_ifNotCancelled(Messages.runnable_showErrorMessage(
                                localePrefix + ".download-target-failed",
                                error));
                    }
                });

                // Delete the file if dowloading has not finished successfuly
                if (! completed && targetFile.exists())
                    targetFile.delete();

                // On success just print message
                if (completed)
                    executeGUI_anyway(new Runnable() {
                        public void run() {
                            CommonsLogger.getLogger("palio.application").log(Level.INFO, Language.getText(localePrefix + ".download-complete"));
                        }
                    });
            } finally {
                client.finishCall(call);
            }
        }
    }
}
