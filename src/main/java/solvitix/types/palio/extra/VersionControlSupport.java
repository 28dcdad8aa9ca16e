/*
 * Keeps a per-object map of version-control edition states and tells listeners which objects
 * changed. When the session starts and the user has the designer role, it subscribes to
 * "palio.version-control" notifications. Each notification carries a whole VersionControlState,
 * which is applied on the Swing event thread. Known entries are compared and missing ones dropped,
 * then the four type, object, page and privilege maps are imported, and only then are change
 * events fired. subscriptionStarted fetches the current state and sends it down the same path,
 * while getState and getChangesModel serve readers.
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
	 * A concurrent map lets getState read while the event thread replaces entries.
	 */
	private final Map<OmeaObjectId, ObjectEditionState> currentEditionState = new ConcurrentHashMap<OmeaObjectId, ObjectEditionState>();
	private final ObjectChangesSupport<OmeaObjectId> currentEditionStateChanges = new ObjectChangesSupport<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));
	
	/**
	 * Chooses the state's map by pool id. Ids from any other pool return null, and the update loop
	 * then treats them as vanished.
	 */
	private static ObjectEditionState getFromVersionControl(VersionControlState vcState, OmeaObjectId id) {
		if(id.getPool().getId().equals("types")) {
			return vcState.getTypes().get(((SimplePool.Id)id).getKey());
		} else if(id.getPool().getId().equals("objects")) {
			return vcState.getObjects().get(((SimplePool.Id)id).getKey());
		} else if(id.getPool().getId().equals("pages")) {
			return vcState.getPages().get(((SimplePool.Id)id).getKey());
		} else if(id.getPool().getId().equals("privs")) {
			return vcState.getPrivs().get(((SimplePool.Id)id).getKey());
		} else {
			return null;
		}
	}
	
	/**
	 * Every entry is stored, replacing the old state, but only ids not known before are added to
	 * changes. Known ids were already compared in the update loop.
	 */
	private void importFromVersionControl(Map<Long, ObjectEditionState> vsState, SimplePool pool, Collection<OmeaObjectId> changes) {
		for(Map.Entry<Long, ObjectEditionState> entry: vsState.entrySet()) {
			OmeaObjectId object = pool.getObjectId(entry.getKey());
			if(!currentEditionState.containsKey(object)) {
				changes.add(object);
			}
			currentEditionState.put(object, entry.getValue());
		}
	}
	
	public VersionControlSupport(final Session session) {
		session.addSessionListener(new SessionListener() {
			public void sessionStarted(CommonSession project) {
				// Subscribes only for designers. Either way, the listener removes itself
				// afterwards, so this runs once per support instance.
				if(session.hasRoles(false, "designer")) {
					session.registerConsumer("palio.version-control", new NotificationConsumer() {
						public void consumeNotification(Object message) {
							// Colors are compared relative to the current login, so an edit by
							// this user and one by another can differ.
							final String myName = session.getLogin();
							final VersionControlState newEditionState = (VersionControlState)message;
							// Moves the map update and the events onto the Swing thread, in the
							// order the notifications arrive.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									Collection<OmeaObjectId> changes = new ArrayList<OmeaObjectId>(2);
									// drop states that disappeared and collect those whose color or style changed
									for(Iterator<Map.Entry<OmeaObjectId, ObjectEditionState>> it = currentEditionState.entrySet().iterator(); it.hasNext();) {
										Map.Entry<OmeaObjectId, ObjectEditionState> entry = it.next();
										
										ObjectEditionState newState = getFromVersionControl(newEditionState, entry.getKey());
										
										if(newState == null) {
											changes.add(entry.getKey());
											it.remove();
										} else if(!ObjectEditionState.getColor(entry.getValue(), myName).equals(ObjectEditionState.getColor(newState, myName))) {
											changes.add(entry.getKey());
										} else if(ObjectEditionState.getStyle(entry.getValue()) != ObjectEditionState.getStyle(newState)) {
											changes.add(entry.getKey());
										}
									}
									
									// Runs after the loop, so ids new in this notification miss
									// containsKey and are counted as changes.
									importFromVersionControl(newEditionState.getTypes(), PalioMetaData.types(), changes);
									importFromVersionControl(newEditionState.getObjects(), PalioMetaData.objects(), changes);
									importFromVersionControl(newEditionState.getPages(), PalioMetaData.pages(), changes);
									importFromVersionControl(newEditionState.getPrivs(), PalioMetaData.privs(), changes);
									
									// Events fire only once the map is fully updated, so listeners
									// calling getState see the new state.
									for(OmeaObjectId objectId: changes) currentEditionStateChanges.objectChanged(objectId);
								}
							});
						}

						public void subscriptionStarted() {
							try {
								// Fetches the current state right away instead of waiting for the
								// first push. A null result is skipped and a failure is shown as
								// an error message.
								VersionControlState initialState = session.versionControlGetEditionStatus();
								if(initialState != null) 
									consumeNotification(initialState);
							}
							catch(OmeaException e) {
								Messages.showErrorMessage(e);
							}
						}

						public void subscriptionStopped() {
						}
					});
				}
				session.removeSessionListener(this);
			}

			public void sessionFinished(CommonSession project) {
			}

			public void connectionEstablished(CommonSession project) {
			}

			public void connectionLost(CommonSession project, Exception cause) {
			}
		});
	}
	
	/**
	 * Returns null for any object with no known edition state.
	 */
	public ObjectEditionState getState(OmeaObjectId object) {
		return currentEditionState.get(object);
	}
	
	public ObjectChangesModel<OmeaObjectId> getChangesModel() {
		return currentEditionStateChanges;
	}
}
