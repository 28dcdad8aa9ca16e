/*
 * A toolbar and menu action that opens an import options dialog and carries out the upload that
 * follows. The dialog holds three option tabs inside a status pane and an OK/Cancel pane. It is
 * built on first use and reused afterwards. The inner background process talks to the server over
 * one call in a fixed order: it sends the import options, then streams the file with progress
 * counted in kilobytes, then sends a cancel marker or a confirmation, and finally finishes the
 * call. The process uses the enclosing action's session and parent component.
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

public class UploadAndExecutePortalFileAction extends ExtendedAction {

	private final Session session;
	private final Component parent;
	/**
	 * Created lazily in actionPerformed and kept, so later openings show the same dialog with the
	 * selections made before.
	 */
	private DesignerPane optionsPane;

	public UploadAndExecutePortalFileAction(Session session, Component parent) {
		super(Language.getText("portal-files.upload-execute"),
			new Property("ShortDescription", Language.getText("portal-files.upload-execute.description")),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/data-store.png")),
			new Property("SmallIcon", ResourceManager.getIcon("small/data-store.png")));
		this.session = session;
		this.parent = parent;  
	}

	public void actionPerformed(ActionEvent e) {

		if (optionsPane == null) {

			TabbedPane tabs = new TabbedPane(new DefaultOptionsPane(this), new AdvancedOptionsPane(this), new CompatibleOptionsPane(this));
			PatchPaneWithStatus patchPaneWithStatus = new PatchPaneWithStatus("", tabs);

			optionsPane = new OkCancelPane(Language.getText("portal-files.upload-execute"), patchPaneWithStatus);
			optionsPane.setResizable(false);
		}

		// DOCUMENT_MODAL blocks input only to the windows that share the parent's top-level
		// document.
		optionsPane.showAsDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL);
	}

	/**
	 * A non-static inner class, so it can reach the enclosing action's session for the connection
	 * and its parent for the progress window.
	 */
	public class UploadFileProcess extends MonitoredBackgroundProcess3 {

		private final PortalImportOptions options;
		private final File sourceFile;
		private final InputStream source;
		private String fileSize;

		public UploadFileProcess(PortalImportOptions options, File sourceFile) throws FileNotFoundException {
			// The 0 to 100 range is temporary; setMaximum replaces it with the file size in
			// kilobytes once the options have been accepted.
			super(
				"Uploading file to database",
				parent,
				Language.getText("portal-files.uploading-please-wait"),
				0, 100);
			this.options = options;
			this.sourceFile = sourceFile;
			// The file is opened here, so a missing file throws FileNotFoundException to whoever
			// creates the process, before any connection is made.
			source = new BufferedInputStream(new FileInputStream(this.sourceFile));
		}

		@Override
		public void performProcess() {
			// If the process was cancelled before it started, it returns without opening a call.
			if (isCanceled()) {
				return;
			}
			Client client;
			Call call;
			try {
				client = session.getConnection();
				call = client.newCall("palio.portal-files", true);
				try {
					Object response;
					try {
						call.say(options);
						response = call.listenTo();
					} catch (OmeaIOException e) {
						// After an I/O failure the call is restarted and the options are sent once
						// more. A second failure goes to the catch blocks below.
						client.restartCall(call);
						call.say(options);
						response = call.listenTo();
					}
					// The server can reject the options by replying with a Throwable. Rethrowing
					// it lets the inner catch finish the call and the outer catch report the
					// error.
					if (response instanceof Throwable) {
						throw (Throwable) response;
					}
					long fileSize_ = sourceFile.length();
					fileSize = Utils.formatBytes(fileSize_);
					// Progress is counted in KiB. For example, a 5,242,880-byte file gives a
					// maximum of 5120.
					setMaximum((int) (fileSize_ / 1024));
				} catch (Throwable e) {
					// The call is finished here only on failure. On success it stays open for the
					// transfer and is finished by the finally block below.
					client.finishCall(call);
					throw e;
				}
			} catch (Throwable e) {
				executeGUI_ifNotCancelled(Messages.runnable_showErrorMessage(e));
				return;
			}

			try {
				boolean completed = UploadFileProtocole.sendFile(source, call, new LargeTransferMonitor() {
					public boolean askForCancel() {
						return isCanceled();
					}

					public void transferProgress(long fileTransferred) {
						// Sending 2,048,000 bytes sets the progress to 2000 and builds the note
						// from both formatted sizes.
						setProgressAndNote((int) (fileTransferred / 1024),
							Language.getText("portal-files.uploaded", Utils.formatBytes(fileTransferred), fileSize));
					}

					public void sourceFailed(Throwable error) {
						executeGUI_ifNotCancelled(Messages.runnable_showErrorMessage("portal-files.upload-source-failed", error));
					}

					public void targetFailed(Throwable error) {
						executeGUI_ifNotCancelled(Messages.runnable_showErrorMessage("portal-files.upload-target-failed", error));
					}
				});

				// An incomplete transfer skips the closing exchange, but the finally block still
				// finishes the call.
				if (!completed) {
					return;
				}

				if (isCanceled()) {
					try {
						// After a transfer the user cancelled, the string "CANCELLED" is sent and
						// the server is expected to echo it back.
						call.say("CANCELLED");
						Object echo = call.listenTo();
						assert echo.equals("CANCELLED");
					} catch (OmeaIOException e) {
						executeGUI_anyway(Messages.runnable_showErrorMessage(e));
					}
				} else {
					try {
						// The confirmation asks the server to go ahead. A CONFIRMATION reply is
						// logged as the start of execution, and a Throwable reply is shown as an
						// error.
						call.say(CallParts.CONFIRMATION);
						Object response = call.listenTo();

						if (response instanceof Throwable) {
							executeGUI_anyway(Messages.runnable_showErrorMessage((Throwable) response));
						}
						if (response.equals(CallParts.CONFIRMATION)) {
							CommonsLogger.getLogger("palio.application").log(Level.INFO,
								Language.getText("portal-files.execution-started"));
						}
					} catch (OmeaIOException e) {
						Messages.showErrorMessage(e);
					}
				}
			} finally {
				// The finally block covers every path after the options phase succeeded. The
				// failure path of that phase returns earlier, having already finished the call.
				client.finishCall(call);
			}
		}
	}

}
