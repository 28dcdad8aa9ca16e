package palio.application.session;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import palio.application.util.BOLikeContext;

import torn.omea.framework.cache.ConnectableContext;
import torn.omea.framework.cache.ObjectCacheContext;
import torn.omea.framework.cache.QueryOptimalizationContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.net.OmeaServiceClient;
import torn.omea.framework.queries.FixedQuery;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.SmartSwingDispatcher;
import torn.omea.gui.models.RefreshmentCoordinationParticipant;
import torn.omea.gui.models.RefreshmentCoordinator;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.sets.SimpleSetModel2;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.Client;

// common environment -----------------------------------------------------------------------------
// responsibilities:
//   - maintaining the context
//   - contains the connector and the registered types
//   - coordinates the refreshment of participants
public class OmeaEnvironment<TYPE extends OmeaType, SESSION extends CommonSession>
implements RefreshmentCoordinator {

  private final String omeaService;
  private final ContextMetaData metadata;
  protected final SESSION session;

  private ConnectableContext connector = null;
  private OmeaContext serverContext = null;
  private BOLikeContext localContext = null;
  private ListCellRenderer cachedGlobalListRenderer = null;
  private TableCellRenderer cachedGlobalTableRenderer = null;
  private AbstractPresentation<OmeaObjectId> cachedGlobalPresentationForList = null;
  private static final JList invisibleList = new JList();

  /**
   * Keyed by type id; registering another type with the same id replaces the earlier entry, but
   * its pool still stays in priorityPools.
   */
  private final Map<String, TYPE> typeMap = new HashMap<String, TYPE>(23);
  private final List<OmeaPool> priorityPools = new ArrayList<OmeaPool>();

  public SESSION getSession() { return session; }

  public OmeaEnvironment(ContextMetaData metadata, String omeaService, SESSION session) {
    this.omeaService = omeaService;
    this.metadata = metadata;
    this.session = session;
  }
  public void connect(Client connection) {
    getConnector().connect(new OmeaServiceClient(connection, omeaService, metadata));
  }
  public void disconnect() {
    synchronized (participants) { participants.clear(); }
    if (connector != null) connector.disconnect();
  }

  /**
   * Returns the meta data object describing the pools and types.
   * @return the meta data object
   */
  public ContextMetaData getMetaData() { return metadata; }

  // returned Omea context
  private ConnectableContext getConnector() {
    // Created lazily and reused across connect and disconnect, so contexts built on it survive
    // reconnection.
    if (connector == null)
      connector = new ConnectableContext(metadata);
    return connector;
  }

  /**
   * Returns the cached context of the server connection.
   * @return the context of the server connection
   */
  public OmeaContext context() {
    // Caching sits over query optimisation over the connector; all three are created once and
    // shared.
    if (serverContext == null)
      serverContext = new ObjectCacheContext(new QueryOptimalizationContext(getConnector()));
    return serverContext;
  }
  /**
   * Returns the shared local wrapper around the server context.
   * @return the shared wrapper around the server context
   */
  public BOLikeContext sharedLocalContext() {
    // shared wrapper context
    if (localContext == null)
      localContext = new BOLikeContext(context());
    return localContext;
  }
  /**
   * Returns whether the OmeaEnvironment is connected to the server.
   * @return true if the OmeaEnvironment is connected
   */
  public boolean isConnected() {
    // False before the first connect, since the connector does not exist yet.
    return connector != null && connector.isConnected();
  }

  /**
   * Returns the pool with the specified identifier.
   * @param poolId identifier of the pool to be obtained
   * @return the pool with the specified identifier
   */
  public OmeaPool pool(String poolId) { return metadata.getPool(poolId); }
  /**
   * Returns a compound presentation fusing results from all the type
   * presentations specified.
   * @param types list containing the identifiers of types whose presentations
   *              are to be merged
   * @return the compound presentation associated with the specified types
   */
  public AbstractPresentation<OmeaObjectId> cachedPresentationForList(String... types) {
    // Every id must be registered; an unknown one makes typeMap.get return null and throws
    // NullPointerException.
    ObjectPresentation[] presentations = new ObjectPresentation[types.length];
    for (int i = 0, length = presentations.length; i < length; i++)
      presentations[i] = typeMap.get(types[i]).cachedPresentationForList();
    return new CompoundPresentation(presentations);
  }
  /**
   * Returns the single shared global instance of the list cell renderer,
   * which can render objects of the every type registered in the OmeaEnviornment.
   * @return the associated cell renderer
   */
  public ListCellRenderer cachedGlobalListRenderer() {
    if (cachedGlobalListRenderer == null)
      cachedGlobalListRenderer = SwingModels.createListRenderer(cachedGlobalPresentationForList());
    return cachedGlobalListRenderer;
  }
  /**
   * Returns the single shared global instance of a table cell renderer,
   * which can render objects of the every type registered in the OmeaEnviornment.
   *
   * @return the associated table cell renderer
   */
  public TableCellRenderer cachedGlobalTableRenderer() {
    if (cachedGlobalTableRenderer == null)
      cachedGlobalTableRenderer = SwingModels.createTableRenderer(cachedGlobalPresentationForList());
    return cachedGlobalTableRenderer;
  }
  /**
   * Returns the shared instance of a presentation, which can present
   * objects of the every type registered in the OmeaEnviornment.
   * @return the shared global presentation for displaying objects
   */
  public AbstractPresentation<OmeaObjectId> cachedGlobalPresentationForList() {
    // Built once from the types registered at first call; types registered later are not included,
    // and neither are the two global renderers built from it.
    if (cachedGlobalPresentationForList == null) {
      List<AbstractPresentation> presentations = new ArrayList<AbstractPresentation>(typeMap.size());
      for (OmeaType type : typeMap.values()) {
        AbstractPresentation presentation = type.cachedPresentationForList();
        if (presentation != null)
          presentations.add(presentation);
      }
      cachedGlobalPresentationForList = new CompoundPresentation(
        presentations.toArray(new ObjectPresentation[presentations.size()]));
    }
    return cachedGlobalPresentationForList;
  }

  /**
   * Returns the label for rendering the specified object. Unless the object
   * represents a type that is not registered at all, the method never
   * returns <tt>null</tt>-s.
   *
   * @param object object whose label is to be returned
   * @return label for rendering the specified object
   * @see #cachedGlobalListRenderer
   * @see #cachedGlobalTableRenderer
   */
  public Component createLabelForElement(OmeaObjectId object) {
    // A null object throws; an unregistered pool yields null.
    OmeaType type = typeMap.get(object.getPool().getId());
    if (type == null) return null;

    ObjectPresentation presentation = type.cachedPresentationForList();
    // Lookup failures still produce a label: the title becomes the exception text and the icon is
    // omitted.
    String title; try { title = presentation.getTitle(object); } catch (ResultUnavailableException e) { title = e.toString(); }
    Icon icon; try { icon = presentation.getIcon(object); } catch (ResultUnavailableException e) { icon = null; }

    JLabel label = new JLabel(title, icon, SwingConstants.CENTER);
    // Borrows the default list font so labels match list cell rendering.
    label.setFont(invisibleList.getFont());
    return label;
  }
  // environment integration
  /**
   * Registers {@link OmeaType} class in the OmeaEnvironment
   * making it available for the application components. Types registered
   * earlier get a higher pool priority.
   *
   * @param type type to be registered
   */
  void register(TYPE type) {
    typeMap.put( type.type(), type );
    // Pool priority equals registration order, e.g. the third registered type gets priority 2; a
    // pool added twice keeps its first index.
    priorityPools.add(type.pool());
  }

  public TYPE getType(OmeaPool pool) {
    return typeMap.get( pool.getId() );
  }

  public TYPE getType(String poolId) {
    return typeMap.get(poolId);
  }

  /**
   * Returns the priority of the pool represented by the number with 0
   * meaning the highest priority, and <tt>Integer.MAX_VALUE</tt>
   * when the pool does not belong to this {@link OmeaEnvironment}.
   * The pool priority is used to order the refreshment participants.
   *
   * @param pool pool whose priority is to be returned
   * @return priority of the specified pool
   */
  public int getPoolPriority(OmeaPool pool) {
    // linear scan
    int result = priorityPools.indexOf(pool);
    // Unknown pools sort after all known ones.
    return result != -1 ? result : Integer.MAX_VALUE;
  }

  private final List<RefreshmentCoordinationParticipant> participants =
    new ArrayList<RefreshmentCoordinationParticipant>();
  private RefreshmentCoordinationParticipant activeParticipant;
  // starts the refreshment of the first participant in priority order when none is active
  private final SmartSwingDispatcher activeParticipantStarter = new SmartSwingDispatcher() {
    // Only one participant refreshes at a time; the next starts only after the active one is
    // removed. This runs on the Swing thread and reads the list under the lock used by add and
    // remove.
    protected void dispatchEvent() {
      synchronized (participants) {
        if (activeParticipant == null && !participants.isEmpty()) {
          Collections.sort(participants, refreshmentCoordinationParticipantComparator);
          activeParticipant = participants.get(0);
          activeParticipant.startRefreshment();
        }
      }
    }
  };
  public void addParticipant(RefreshmentCoordinationParticipant participant) {
    synchronized (participants) {
      // Duplicates are ignored so a participant is never queued twice.
      if (participants.contains(participant)) return;

      participants.add(participant);
      activeParticipantStarter.invokeLater();
    }
  }
  public void removeParticipant(RefreshmentCoordinationParticipant participant) {
    synchronized (participants) {
      participants.remove(participant);

      // Removing the active participant frees the slot, and the dispatcher then starts the next
      // one.
      if (activeParticipant == participant)
        activeParticipant = null;
      activeParticipantStarter.invokeLater();
    }
  }

  private final Comparator<RefreshmentCoordinationParticipant> refreshmentCoordinationParticipantComparator =
    new Comparator<RefreshmentCoordinationParticipant>() {
      // Order: pool priority, then fixed queries whose result is true, then hash code as a
      // tie-break. Equal hashes for distinct participants compare as 0, so their order is
      // unspecified.
      public int compare(RefreshmentCoordinationParticipant a, RefreshmentCoordinationParticipant b) {
        Query aQuery = a.getRefreshQuery();
        Query bQuery = b.getRefreshQuery();
        int ap = getPoolPriority(aQuery.getPool());
        int bp = getPoolPriority(bQuery.getPool());
        if (ap < bp) return -1;
        if (ap > bp) return +1;

        boolean af = aQuery instanceof FixedQuery && ((FixedQuery)aQuery).getResult();
        boolean bf = bQuery instanceof FixedQuery && ((FixedQuery)bQuery).getResult();
        if (af && !bf) return -1;
        if (bf && !af) return +1;

        int ah = a.hashCode();
        int bh = b.hashCode();
        if (ah < bh) return -1;
        if (ah > bh) return +1;

        return 0;
      }
    };

  /**
   * Returns the set model for holding objects of the specified pool instance
   * and having no content.
   *
   * @param pool the type of objects to be contained in the set
   * @return the empty set restricted to the elements of the specified pool
   */
  public QuerySetModel createEmptySet(OmeaPool pool) {
    return new SimpleSetModel2(context(), Queries.none(pool), this);
  }
}
