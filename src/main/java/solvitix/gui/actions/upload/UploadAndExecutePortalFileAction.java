/*
 * Uploads a portal file to the server and starts its execution. actionPerformed builds the option
 * dialog with three option tabs on first use and shows the same dialog every time after.
 * UploadFileProcess then works in a fixed order: it sends the import options and reads a reply,
 * sizes the progress bar from the file length, streams the file, and finally sends either a cancel
 * marker or a confirmation. After the upload stage starts, the call is finished in a finally
 * block.
 */
package solvitix.gui.actions.upload;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.logging.Level;

import solvitix.gui.DesignerPane;
import solvitix.gui.OkCancelPane;
import solvitix.gui.TabbedPane;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.log.CommonsLogger;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess3;
import palio.application.util.Utils;
import palio.services.portal.importing.PortalImportOptions;

import torn.gui.ExtendedAction;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.net.Call;
import torn.omea.net.CallParts;
import torn.omea.net.Client;
import torn.omea.net.LargeTransferMonitor;
import torn.omea.net.UploadFileProtocole;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * @invariant session != null;
 * @invariant parent != null;
 */
public class UploadAndExecutePortalFileAction extends ExtendedAction {

	//~ Instance fields ------------------------------------------------------------------------------------------------
	private final Session session;
	private final Component parent;
	/**
	 * Stays null until the first actionPerformed, then holds the dialog for later invocations.
	 */
	private DesignerPane optionsPane;

	//~ Constructors ---------------------------------------------------------------------------------------------------

	/**
	 * @ensure session != null;
	 */
	public UploadAndExecutePortalFileAction(Session session, Component parent) {
		super(Language.getText("portal-files.upload-execute"),
				new Property("ShortDescription", Language.getText("portal-files.upload-execute.description")),
				new Property("MenuItemIcon", ResourceManager.getIcon("small/data-store.png")),
				new Property("SmallIcon", ResourceManager.getIcon("small/data-store.png")));
		this.session = session;
		this.parent = parent;
	}

	//~ Methods --------------------------------------------------------------------------------------------------------

	public void actionPerformed(ActionEvent e) {
		if (optionsPane == null) {
			TabbedPane tabs = new TabbedPane( new DefaultOptionsPane(this),
											  new AdvancedOptionsPane(this),
											  new CompatibleOptionsPane(this));
			PatchPaneWithStatus patchPaneWithStatus = new PatchPaneWithStatus("", tabs);
			optionsPane = new OkCancelPane(Language.getText("portal-files.upload-execute"), patchPaneWithStatus);
			optionsPane.setResizable(true);
		}
		// DOCUMENT_MODAL blocks input only to windows of the same document as parent.
		optionsPane.showAsDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL);
	}


	//~ Inner Classes --------------------------------------------------------------------------------------------------

	public class UploadFileProcess extends MonitoredBackgroundProcess3 {
		private final PortalImportOptions options;
		private final File sourceFile;
		private final InputStream source;
		private String fileSize;
		/**
		 * @require options != null;
		 * @require sourceFile != null;
		 * @require sourceFile.isFile();
		 */
		public UploadFileProcess(PortalImportOptions options, File sourceFile) throws FileNotFoundException {
			// The 0 to 100 range is only a placeholder; it is replaced with the file size in
			// kilobytes once the server accepts the options.
			super("Uploading file to database", parent,
					Language.getText("portal-files.uploading-please-wait"),
					0, 100);
			this.options = options;
			this.sourceFile = sourceFile;
			// The stream is opened here, so a missing file throws FileNotFoundException from the
			// constructor, before any connection is made.
			this.source = new BufferedInputStream(new FileInputStream(this.sourceFile));
		}

		public void performProcess() {
			// Cancelling before the connection is opened means nothing has to be cleaned up.
			if (isCanceled())
				return;

			Client client;
			Call call;

			try {
				client = session.getConnection();
				call = client.newCall("palio.portal-files", true);

				try {
					/* Send file options to server.
					 */

					Object reply;
					try {
						// If sending fails with OmeaIOException, the call is restarted and retried
						// once. A second failure goes to the outer catch.
						call.say(options);
						reply = call.listenTo();
					} catch (OmeaIOException e) {
						// Try it again on a restarted call.
						client.restartCall(call);
						call.say(options);
						reply = call.listenTo();
					}

					// The server reports a rejection by replying with a Throwable. Rethrowing it
					// sends control through the inner catch, which finishes the call.
					if (reply instanceof Throwable)
						throw (Throwable) reply;

					long fileSize = sourceFile.length();
					this.fileSize = Utils.formatBytes(fileSize);
					// Progress is counted in kilobytes so it fits in an int. For example,
					// 5,242,880 bytes gives a maximum of 5120, and transferProgress divides by
					// 1024 in the same way.
					setMaximum((int) (fileSize / 1024));
				} catch (Throwable t) {
					// The finally block that finishes the call comes later, so this path must
					// finish the call itself before rethrowing.
					client.finishCall(call);
					throw t;
				}
			} catch (Throwable e) {
				// Returning here skips the file transfer after any connection or option error.
				executeGUI_ifNotCancelled(Messages.runnable_showErrorMessage(e));
				return;
			}

			/* Upload file to backend */
			boolean sendOK;
			try {
				// askForCancel is polled during the transfer, so a user cancel can stop the stream
				// part way through.
				sendOK = UploadFileProtocole.sendFile(source, call, new LargeTransferMonitor() {
					public boolean askForCancel() {
						return isCanceled();
					}
					public void transferProgress(long fileTransferred) {
						setProgressAndNote(
								(int) (fileTransferred / 1024),
								Language.getText("portal-files.uploaded", Utils.formatBytes(fileTransferred), fileSize));
					}
					public void sourceFailed(Throwable e) {
						executeGUI_ifNotCancelled(Messages.runnable_showErrorMessage("portal-files.upload-source-failed", e));
					}
					public void targetFailed(Throwable e) {
						executeGUI_ifNotCancelled(Messages.runnable_showErrorMessage("portal-files.upload-target-failed", e));
					}
				});
				// The return still passes through the finally block, so the call is finished.
				if (!sendOK)
					return;
				if (isCanceled()) {
					try {
						// Tells the server the upload was abandoned and expects the same marker
						// echoed back.
						call.say("CANCELLED");
						Object echo = call.listenTo();
						assert echo.equals("CANCELLED");
					} catch (OmeaIOException e) {
						executeGUI_anyway(Messages.runnable_showErrorMessage(e));
					}
				} else {
					/* We expect to receive a CONFIRMATION after REST of uploading of file is done. */
					try {
						// Asks the server to confirm that the upload is complete. A Throwable
						// reply is shown to the user, and a CONFIRMATION reply is logged as the
						// start of execution.
						call.say(CallParts.CONFIRMATION);
						Object response = call.listenTo();
						if (response instanceof Throwable) {
							executeGUI_anyway(Messages.runnable_showErrorMessage((Throwable) response));
						}
						if (response.equals(CallParts.CONFIRMATION)) {
							CommonsLogger.getLogger("palio.application").log(Level.INFO, Language.getText("portal-files.execution-started"));
						}
					} catch (OmeaIOException e) {
						Messages.showErrorMessage(e);
					}
				}
			} finally {
				// Runs on every exit from the transfer stage, including the early return when
				// sendOK is false.
				client.finishCall(call);
			}
		}
	}
}
