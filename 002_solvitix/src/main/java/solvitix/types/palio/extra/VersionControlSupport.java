/*
 * Keeps a local map from object ids to version-control edition states and reports which ids
 * changed. When a session with the designer role starts, it subscribes to "palio.version-control"
 * notifications. It fetches the full state once at subscription start and passes it through the
 * same handler as later notifications. Each notification is applied on the Swing event thread in
 * three steps: tracked ids missing from the new snapshot are removed, ids whose colour or style
 * differs are flagged, and then all four pools are re-imported. Each flagged id is then fired to
 * the listeners of getChangesModel, and getState reads the map.
 */
package solvitix.types.palio.extra;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import solvitix.project.Session;

import palio.application.session.CommonSession;
import palio.application.session.SessionListener;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import pl.com.obtalor.jpalio.portal.versionControl.ObjectEditionState;
import pl.com.obtalor.jpalio.portal.versionControl.VersionControlState;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.Spaces;
import torn.omea.net.NotificationConsumer;

public class VersionControlSupport {
    /**
     * Written only by the Runnable queued on the Swing event thread; read by getState and by that
     * Runnable.
     */
    private final Map<OmeaObjectId, ObjectEditionState> currentEditionState = new ConcurrentHashMap<OmeaObjectId, ObjectEditionState>();
    private final ObjectChangesSupport<OmeaObjectId> currentEditionStateChanges = new ObjectChangesSupport<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));

    /**
     * The pool id chooses which snapshot map to search, and the pool key is the lookup key. For
     * example, a "pages" id with key 7 reads vcState.getPages().get(7). Ids from any other pool
     * yield null, which the handler treats as removed.
     */
    private static ObjectEditionState getFromVersionControl(VersionControlState vcState, OmeaObjectId object) {
        if (object.getPool().getId().equals("types")) {
            return vcState.getTypes().get(((SimplePool.Id) object).getKey());
        } else if (object.getPool().getId().equals("objects")) {
            return vcState.getObjects().get(((SimplePool.Id) object).getKey());
        } else if (object.getPool().getId().equals("pages")) {
            return vcState.getPages().get(((SimplePool.Id) object).getKey());
        } else if (object.getPool().getId().equals("privs")) {
            return vcState.getPrivs().get(((SimplePool.Id) object).getKey());
        } else {
            return null;
        }
    }

    /**
     * Only ids that are not yet tracked are added to changes here; already tracked ids were
     * compared beforehand and are simply overwritten with the new state.
     */
    private void importFromVersionControl(Map<Long, ObjectEditionState> vsState, SimplePool pool, Collection<OmeaObjectId> changes) {
        for (Map.Entry<Long, ObjectEditionState> entry : vsState.entrySet()) {
            OmeaObjectId object = pool.getObjectId(entry.getKey());
            if (!currentEditionState.containsKey(object)) {
                changes.add(object);
            }
            currentEditionState.put(object, entry.getValue());
        }
    }


    /**
     * The listener removes itself after the first sessionStarted, so the consumer is registered at
     * most once, and never if the designer role is missing.
     */
    public VersionControlSupport(final Session session) {
        session.addSessionListener(new SessionListener() {
            public void sessionStarted(CommonSession project) {
                if (session.hasRoles(false, "designer")) {
                    session.registerConsumer("palio.version-control", new NotificationConsumer() {
                      public void subscriptionStarted() {
                        try {
                          // A null initial state is skipped; an OmeaException is shown as an error
                          // message instead of being propagated.
                          VersionControlState initialState = session.versionControlGetEditionStatus();
                          if(initialState != null)
                            consumeNotification(initialState);
                        } catch (OmeaException e) {
                            Messages.showErrorMessage(e);
                        }
                      }

                      public void subscriptionStoped() {
                      }

                      public void consumeNotification(Object message) {
                        final String myName = session.getLogin();
                        // A message that is not a VersionControlState fails here with
                        // ClassCastException before anything is queued.
                        final VersionControlState newEditionState = (VersionControlState) message;
                        SwingUtilities.invokeLater(new Runnable() {
                          public void run() {
                            // Suppose the map holds A and B, and the snapshot lacks A, holds B
                            // with another style, and adds C. Then A is removed and flagged, B is
                            // flagged and overwritten, and C is imported and flagged.
                            Collection<OmeaObjectId> changes = new ArrayList<OmeaObjectId>(2);
                            for (Iterator<Map.Entry<OmeaObjectId, ObjectEditionState>> it = currentEditionState.entrySet().iterator(); it.hasNext();) {
                              Map.Entry<OmeaObjectId, ObjectEditionState> entry = it.next();
                              ObjectEditionState newState = getFromVersionControl(newEditionState, entry.getKey());
                              if (newState == null) {
                                changes.add(entry.getKey());
                                it.remove();
                              } else {
                                // Colour is compared for this user's login. Style is checked only
                                // when the colours match, so an id is added at most once in this
                                // loop.
                                if (!ObjectEditionState.getColor(entry.getValue(), myName).equals(ObjectEditionState.getColor(newState, myName))) {
                                  changes.add(entry.getKey());
                                } else if (ObjectEditionState.getStyle(entry.getValue()) != ObjectEditionState.getStyle(newState)) {
                                  changes.add(entry.getKey());
                                }
                              }
                            }
                            // Pool order matters only for the order in which new ids are appended
                            // to changes.
                            importFromVersionControl(newEditionState.getTypes(), PalioMetaData.types(), changes);
                            importFromVersionControl(newEditionState.getObjects(), PalioMetaData.objects(), changes);
                            importFromVersionControl(newEditionState.getPages(), PalioMetaData.pages(), changes);
                            importFromVersionControl(newEditionState.getPrivs(), PalioMetaData.privs(), changes);
                            // Listeners are fired only after the map is fully updated, so getState
                            // already returns the new states when they react.
                            for (OmeaObjectId objectId : changes) {
                              currentEditionStateChanges.objectChanged(objectId);
                            }
                          }
                        });
                      }
                    }
                    );
                }
                session.removeSessionListener(this);
            }

            public void sessionFinished(CommonSession project) {
                // ignore
            }

            public void connectionEstablished(CommonSession project) {
                // ignore
            }

            public void connectionLost(CommonSession project, Exception cause) {
                // ignore
            }
        });
    }

    /**
     * Returns null for ids absent from the latest snapshot or not yet received.
     */
    public ObjectEditionState getState(OmeaObjectId object) {
        return currentEditionState.get(object);
    }

    /**
     * Listeners receive one objectChanged call per flagged id after each notification.
     */
    public ObjectChangesModel<OmeaObjectId> getChangesModel() {
        return currentEditionStateChanges;
    }

}
