/*
 * Opens the object that has a given code. It first tries the session's code-to-object mapping on
 * the calling thread. If that fails, it runs a cancellable background query for one object whose
 * "code" attribute matches, then shows the object or an error on the GUI thread. Only the newest
 * lookup is kept: each browse call cancels the previous background query.
 */
package solvitix.editor.features;

import solvitix.modules.ObjectManager;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.BackgroundProcess;

public class BrowseObjectByCode {
  private final ObjectManager manager;

  public BrowseObjectByCode(final ObjectManager manager) {
    this.manager = manager;
  }

  /**
   * The last background query started, kept so the next browse call can cancel it.
   */
  private BackgroundProcess lastProcess = null;

  public void browse(final String code) {
    // The earlier query is cancelled even when this code is found directly below, so an older
    // result cannot replace the new one.
    if (lastProcess != null) {
      lastProcess.cancel();
    }

    {
      final OmeaObjectId id = manager.getSession().palio().codeToObject().getObjectForValue(code);

      if (id != null) {
        manager.showItem(id);
        return;
      }
    }

    lastProcess = new MonitoredBackgroundProcess("Quering for object by code", false, manager.getContentEditor(), Language.getText("objects.quering-object-by-code")) {
      @Override
      public void performProcess() throws CanceledException {
        try {
          final PalioEnvironment palio = manager.getSession().palio();
          // The select is limited to a single result, so when several objects match only the first
          // one is shown.
          final QueryResult results = palio.context().select(Queries.isLike(OmeaFunctions.attribute(palio.pool("objects"), "code"), code, true), 1);
          final OmeaObjectId id = results.hasNext() ? results.next().getId() : null;

          // Checking for cancellation after the query stops a superseded lookup from showing its
          // result.
          if (isCanceled()) {
            throw new CanceledException();
          }

          executeGUI_ifNotCancelled(new Runnable() {
            @Override
            public void run() {
              if (id == null) {
                Messages.showErrorMessage(Language.getText("objects.there-is-no-object-with-code", code));
              } else {
                manager.showItem(id);
              }
            }
          });
        } catch (final OmeaException e) {
          // If the lookup was cancelled, its error is dropped instead of being reported.
          if (isCanceled()) {
            throw new CanceledException();
          }

          executeGUI_ifNotCancelled(new Runnable() {
            @Override
            public void run() {
              Messages.showErrorMessage(Language.getText("objects.cannot-query-for-object"), e);
            }
          });
        }
      }
    };
    lastProcess.start();
  }
}
