/*
 * Saves the database item currently selected in a selector to a local file, with a progress
 * dialog. actionPerformed asks the user for a target file, using a default name from the subclass,
 * and opens a buffered stream to it. It then hands both to DownloadFileProcess, which runs in the
 * background. The process opens a call to the named service on the session connection, sends the
 * subclass's request and reads the file size. It then streams the content through
 * DownloadFileProtocole.receiveFile, reporting progress in kilobytes. A partial file is deleted
 * when the size step fails or the transfer does not complete.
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

/**
 * Subclasses decide the suggested file name and the request object the service understands.
 */
public abstract class DownloadFileAction extends ExtendedAction {
	private final Selector selector;
	private final String localePrefix;
	private final Session session;
	private final String serviceName;

	public DownloadFileAction(Selector selector, String localePrefix, Session session, String serviceName) {
		// Labels are localized keys built from localePrefix, for example prefix + ".save" and
		// prefix + ".save-description".
		super(Language.getText(localePrefix+".save"),
			new Property("ShortDescription", Language.getText(localePrefix+".save-description")),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/save.gif")),
			new Property("SmallIcon", ResourceManager.getIcon("small/save.gif"))
		);
		this.selector=selector;
		this.localePrefix=localePrefix;
		this.session=session;
		this.serviceName=serviceName;
		// Keeps the action enabled only while the selector has a selected item.
		ActionBuilder.enableWhenItemSelected(selector, this);
	}

	public void actionPerformed(ActionEvent e) {
		OmeaObjectId item = (OmeaObjectId)selector.getSelectedItem();
		if (item==null) return;

		final File targetFile;
		final OutputStream target;

		try {
			targetFile=FileOperation.getFileToSave(
				(JFrame)SwingUtilities.windowForComponent(selector.getPane_2()),
				getDefaultName(item)
				);
			// A null result means the user dismissed the save dialog, so nothing is downloaded.
			if (targetFile==null) return;

			target=new BufferedOutputStream(new FileOutputStream(targetFile));
		} catch (Throwable e2) {
			Messages.showErrorMessage(e2);
			return;
		}

		new DownloadFileProcess(target, targetFile, item).start();
	}


	protected abstract String getDefaultName(OmeaObjectId object) throws OmeaException;


	/**
	 * May be called twice per download when the first attempt is retried, so each call must build
	 * a complete request.
	 */
	protected abstract Object createDownloadRequest(OmeaObjectId object);

	class DownloadFileProcess extends MonitoredBackgroundProcess3 {

		private final OutputStream target;
		private final File targetFile;
		private final OmeaObjectId object;
		/**
		 * Holds the formatted total size and is reused in every progress note.
		 */
		private String fileSize;

		public DownloadFileProcess(OutputStream target, File targetFile, OmeaObjectId object) {
			// The 0..100 range is only initial; performProcess replaces the maximum with the size
			// in kilobytes.
			super("Downloading file from database", DownloadFileAction.this.selector.getPane_2(),
			Language.getText(DownloadFileAction.this.localePrefix+".downloading-please-wait"), 0, 100);
			this.target=target;
			this.targetFile=targetFile;
			this.object=object;
		}

		public void performProcess() {
			if (isCanceled()) return;

			final Client client;
			final Call call;
			try {
				client=DownloadFileAction.this.session.getConnection();
				call=client.newCall(DownloadFileAction.this.serviceName);

				setProgressAndNote(1,
					Language.getText(DownloadFileAction.this.localePrefix+".initialize")
					);

				try {
					Object response;
					// An OmeaIOException on the first attempt restarts the call and retries once.
					// A second failure propagates to the catch below.
					try {
						call.say(DownloadFileAction.this.createDownloadRequest(object));
						response=call.listenTo();
					} catch (OmeaIOException e) {
						client.restartCall(call);
						call.say(DownloadFileAction.this.createDownloadRequest(object));
						response=call.listenTo();
					}

					// The service reports failures by sending a Throwable as its response, which
					// is rethrown here.
					if (response instanceof Throwable) throw (Throwable)response;
					long fileSize=((Number)response).longValue();

					this.fileSize = Utils.formatBytes(fileSize);
					// Progress counts kilobytes on both ends. For example, 5,242,880 bytes gives a
					// maximum of 5120, and transferProgress divides by 1024 the same way.
					setMaximum((int)(fileSize/1024));
				} catch (Throwable throwable) {
					// połączenie zostaje otwarte tylko dla udanego przesłania pliku
					client.finishCall(call);
					throw throwable;
				}

			} catch (final Throwable e) {
				// zamknij strumień i usuń niepełny plik
				try {
					// Close errors are ignored so that the partial file is still deleted and the
					// original error is still shown.
					target.close();
				} catch (IOException e1) {
				}

				if (targetFile.exists()) targetFile.delete();

				// Shows the error only if the user has not cancelled the dialog.
				executeGUI_ifNotCancelled(new Runnable() {
					public void run() {
						Messages.showErrorMessage(e);
					}
				});
				return;
			}

			try {
				// The monitor lets receiveFile poll for cancellation and report progress. A false
				// result means the transfer stopped before finishing.
				boolean completed = DownloadFileProtocole.receiveFile(target, call, new LargeTransferMonitor() {
					public boolean askForCancel() {
						return isCanceled();
					}

					public void transferProgress(long fileTransferred) {
						setProgressAndNote((int)(fileTransferred/1024),
							Language.getText(DownloadFileAction.this.localePrefix+".downloaded",
								Utils.formatBytes(fileTransferred), fileSize)
							);
					}

					public void sourceFailed(Throwable error) {
						executeGUI_ifNotCancelled(
							Messages.runnable_showErrorMessage(
								DownloadFileAction.this.localePrefix+".download-source-failed",
								error)
							);
					}

					public void targetFailed(Throwable error) {
						executeGUI_ifNotCancelled(
							Messages.runnable_showErrorMessage(
								DownloadFileAction.this.localePrefix+".download-target-failed",
								error)
							);
					}
				});

				if (!completed && targetFile.exists()) targetFile.delete();

				if (completed)
					executeGUI_anyway(new Runnable() {
						public void run() {
							CommonsLogger.getLogger("palio.application")
								.log(Level.INFO, Language.getText(DownloadFileAction.this.localePrefix+".download-complete"));
						}
					});
			} finally {
				// Runs whether or not the transfer completed or threw, so the call opened above is
				// always finished here.
				client.finishCall(call);
			}
		}
	}

}
