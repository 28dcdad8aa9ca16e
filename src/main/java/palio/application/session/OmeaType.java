/*
 * Binds a type name to an environment and lazily builds and caches GUI helpers derived from that
 * type's object pool. These helpers are a function generator, per-name attribute and reference
 * function models, the key function, tree and list presentations, and the set of all objects. Each
 * cached accessor creates its value on first call and returns that same instance afterwards.
 * pool() and space() instead resolve the pool by name through the environment's context on every
 * call. Subclasses supply localized text and the presentation factory, and construction registers
 * the instance with its environment.
 */
package palio.application.session;

import java.util.Map;
import java.util.TreeMap;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.OmeaPoolFunctionGenerator;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.SimpleSetModel2;

/**
 * Base class for each Omea type.
 * Provides commonly used Omea context objects.
 */
public abstract class OmeaType {

  private final OmeaEnvironment environment;
  private final String type;
  /**
   * Built on the first generator() call from the pool and context current at that moment, then
   * reused for every later conversion.
   */
  private OmeaPoolFunctionGenerator generator = null;
  /**
   * Keyed by name alone and shared by reference() and attribute(), so both look in the same map;
   * created on first use by either method.
   */
  private Map<String,ObjectFunctionModel<OmeaObjectId,?>> cachedFunctions = null;
  /**
   * Holds the converted key function; it is built once and returned for every valueClass requested
   * later.
   */
  private ObjectFunctionModel<OmeaObjectId,?> cachedKey = null;
  private AbstractPresentation<OmeaObjectId> cachedPresentationForTree = null;
  private AbstractPresentation<OmeaObjectId> cachedPresentationForList = null;

  /**
   * Protected so a subclass may supply its own set; all() only builds the default when this is
   * still null.
   */
  protected OmeaObjectSetModel fullSet;

  /**
   * The type name of this type
   */
  public final String type() {
    return this.type;
  }

  /**
   * The environment this type is located in
   */
  public OmeaEnvironment environment() { return this.environment; }

  /**
   * The Omea context of this type
   */
  public final OmeaContext context() {
    return this.environment.context();
  }

  /**
   * The object pool for this type
   */
  public final SimplePool pool() {
    // Looked up through the context metadata on every call, not cached; the cast requires the
    // registered pool to be a SimplePool.
    return (SimplePool)context().getMetaData().getPool(type());
  }

  /**
   * The GUI space associated with this type
   */
  public final ObjectSpace space() {
    // Wraps the pool freshly on each call, so callers holding the returned space keep whatever
    // pool existed at that time.
    return Spaces.omeaPool(pool());
  }

  public abstract String lang(String key, String ... params);

  protected OmeaType(OmeaEnvironment environment, String type) {
    this.environment = environment;
    this.type = type;
    // Runs inside the base constructor, before any subclass constructor body, so subclass fields
    // are still unset when the environment receives this object.
    this.environment.register(this);
  }

  public OmeaPoolFunctionGenerator generator() {
    if (generator == null)
      generator = new OmeaPoolFunctionGenerator(pool(), context());
    return generator;
  }

  public ObjectFunctionModel<OmeaObjectId,OmeaObjectId> reference(String name) {
    if (cachedFunctions == null) cachedFunctions = new TreeMap<String, ObjectFunctionModel<OmeaObjectId, ?>>();
    // Unchecked cast: whatever model is stored under this name is returned as a reference model.
    ObjectFunctionModel<OmeaObjectId,OmeaObjectId> model = (ObjectFunctionModel<OmeaObjectId, OmeaObjectId>) cachedFunctions.get(name);
    if (model == null) {
      // Conversion happens only on a cache miss; the model then stays for the lifetime of this
      // object.
      model = generator().convert(OmeaFunctions.reference(pool(), name));
      cachedFunctions.put(name, model);
    }
    return model;
  }

  public ObjectFunctionModel<OmeaObjectId,Object> attribute(String name) {

    // Delegates with Object.class, so the first call for a name fixes the model's conversion for
    // every later caller of that name.
    return attribute(name, Object.class);

  }

  public <K> ObjectFunctionModel<OmeaObjectId,K> attribute(String name, Class<K> valueClass) {

    if (cachedFunctions == null) cachedFunctions = new TreeMap<String, ObjectFunctionModel<OmeaObjectId, ?>>();
    ObjectFunctionModel<OmeaObjectId,K> model = (ObjectFunctionModel<OmeaObjectId, K>) cachedFunctions.get(name);
    if (model == null) {
      // valueClass matters only when the name is first seen; later calls return the cached model
      // whatever class they pass.
      model = generator().convert(OmeaFunctions.attribute(pool(), name), valueClass);
      cachedFunctions.put(name, model);
    }
    return model;

  }

  public <K> ObjectFunctionModel<OmeaObjectId,K> key(Class<K> valueClass) {

    // valueClass is not consulted here; the single cached key model is cast to the caller's
    // requested type.
    if (cachedKey == null)
      cachedKey = generator().convert(OmeaFunctions.key(pool()));
    return (ObjectFunctionModel<OmeaObjectId, K>)cachedKey;

  }

  /**
   * Presentation for tree
   */
  public AbstractPresentation<OmeaObjectId> cachedPresentationForTree() {
    // createPresentation(true) is called at most once; later calls reuse the first result.
    if (cachedPresentationForTree == null)
      cachedPresentationForTree = createPresentation(true);
    return cachedPresentationForTree;
  }

  /**
   * Presentation for list
   */
  public AbstractPresentation<OmeaObjectId> cachedPresentationForList() {
    if (cachedPresentationForList == null)
      cachedPresentationForList = createPresentation(false);
    return cachedPresentationForList;
  }

  public abstract AbstractPresentation<OmeaObjectId> createPresentation(boolean forTree);

  /**
   * Set of all objects of type
   */
  public OmeaObjectSetModel all() {
    if (fullSet == null)
      fullSet = new SimpleSetModel2(context(), Queries.all(pool()), environment, 0, true);
    return fullSet;
  }

}
