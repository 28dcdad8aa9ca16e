/*
 * Builds a backup archive from the live portal context and uses a chosen portal ZIP only as a list
 * of keys. actionPerformed reads the ZIP's database.xml, looks up the current objects that have
 * the keys listed for each pool, and adds them to a CreatePortalFileProcess. Once the ZIP is
 * closed, it asks for a target file and calls exportAll with the context. The importers share
 * getPoolElement to find a pool's XML element and parse to turn key attributes into key objects.
 * Any I/O, XML, key-parse or omea failure is shown to the user and ends the action.
 */
package solvitix.gui.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.zip.ZipFile;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import solvitix.portal.CreatePortalFileProcess;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.FileOperation;
import solvitix.util.Language;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import palio.application.util.Messages;

import torn.gui.ExtendedAction;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.util.FormatHandlers;
import torn.util.Property;
import torn.util.ResourceManager;

public class CreateBackupPortalFileAction extends ExtendedAction {

  private final PalioEnvironment env;
  private final JFrame parent;


  public CreateBackupPortalFileAction(PalioEnvironment env, JFrame parent) {
    super(   Language.getText("portal-files.backup")
          , new Property(Action.SHORT_DESCRIPTION, Language.getText("portal-files.backup.description"))
          , new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/umbrella.png")) );
    this.env = env;
    this.parent = parent;
  }


  @Override
  public void actionPerformed(ActionEvent ae) {
    // A null result ends the action before anything is read.
    File source = FileOperation.getFileToOpen(parent);
    if (source == null) return;

    try {
      ZipFile zip = new ZipFile(source);
      CreatePortalFileProcess process;
      OmeaContext ctx;
      try {
        // -----------------------------------------------------
        // Importowanie danych z pliku ZIP (wpis database.xml)
        // -----------------------------------------------------

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // If the parser in use does not recognise one of these features, setFeature throws
        // ParserConfigurationException, and the action ends with an error message.
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builderFactory.setExpandEntityReferences(false);

        // A missing entry is reported as an IOException naming the source file, which the catch
        // below shows as an error.
        if (zip.getEntry("database.xml") == null) {
          throw new IOException("database.xml not found in " + source.getName());
        }

        Element database = builderFactory
                                                 .newDocumentBuilder()
                                                 .parse(zip.getInputStream(zip.getEntry("database.xml")))
                                                 .getDocumentElement();

        String codes = database.getAttribute("codes");
        // Only the exact attribute text "true" turns codes on; an absent attribute reads as an
        // empty string and gives false.
        process = new CreatePortalFileProcess(parent, codes != null && codes.equals("true"));
        ctx = env.context();

        // Types come first, then the simple pools, and each pair pool comes after the pools its
        // name joins, e.g. "pages privs" after "pages" and "privs"; a pool with no matching XML
        // element adds nothing.
        importTypes(env.context(), process, database);

        SimplePool internalMimeTypesPool = (SimplePool) ctx.getMetaData().getPool("mime types");
        importPool(ctx, process, database, internalMimeTypesPool);

        SimplePool internalMediaPool     = (SimplePool) ctx.getMetaData().getPool("media");
        importPool(ctx, process, database, internalMediaPool);

        SimplePool internalObjectsPool   = (SimplePool) ctx.getMetaData().getPool("objects");
        importPool(ctx, process, database, internalObjectsPool);

        SimplePool internalPagesPool     = (SimplePool) ctx.getMetaData().getPool("pages");
        importPool(ctx, process, database, internalPagesPool);

    		SimplePool internalPrivsPool             = (SimplePool) ctx.getMetaData().getPool("privs");
    		importPool(ctx, process, database, internalPrivsPool);

    		PairPool internalPagesPrivsPool          = (PairPool) ctx.getMetaData().getPool("pages privs");
    		importPool(ctx, process, database, internalPagesPrivsPool);

    		SimplePool internalRolesPool             = (SimplePool) ctx.getMetaData().getPool("roles");
    		importPool(ctx, process, database, internalRolesPool);

    		PairPool internalPrivsRolesPool          = (PairPool) ctx.getMetaData().getPool("privs roles");
    		importPool(ctx, process, database, internalPrivsRolesPool);

    		SimplePool internalTasksGroupsPool			 = (SimplePool) ctx.getMetaData().getPool("tasks-groups");
    		importPool(ctx, process, database, internalTasksGroupsPool);

        SimplePool tasksPool         = (SimplePool) ctx.getMetaData().getPool("tasks");
        importPool(ctx, process, database, tasksPool);

        SimplePool globalsPool       = (SimplePool) ctx.getMetaData().getPool("globals");
        importPool(ctx, process, database, globalsPool);
      }
      finally {
        // The ZIP is closed even when parsing or a lookup fails, and always before the save dialog
        // opens.
        zip.close();
      }

      // The suggested name joins the session's host and the source name, e.g. host db1 and
      // portal.zip give backup-db1-portal.zip; a null result drops everything collected without
      // exporting.
      File target = FileOperation.getFileToSave(parent, "backup-" + env.getSession().getSource().getHost() + "-" + source.getName());
      if (target == null) return;

      process.exportAll(ctx, target);

    }
    catch (IOException ex) {
      // Every failure only produces an error dialog; nothing collected so far is exported.
      Messages.showErrorMessage(ex);
    }
    catch (SAXException ex) {
      Messages.showErrorMessage(ex);
    }
    catch (ParserConfigurationException ex) {
      Messages.showErrorMessage(ex);
    }
    catch (ParseException ex) {
      Messages.showErrorMessage(ex);
    }
    catch (OmeaException ex) {
      Messages.showErrorMessage(ex);
    }
  }

  // ---------------------------------------------------------------------------

  private static void importTypes(OmeaContext context, CreatePortalFileProcess target, Element database) throws ParseException, OmeaException {
    // Same walk as the simple-pool importPool, but both the XML element and the metadata pool are
    // found by the fixed name "types" rather than by a pool's id.
    String poolName = "types";

    Element pool = getPoolElement(database, poolName);
    if (pool == null) return;

    SimplePool typesPool = (SimplePool) context.getMetaData().getPool(poolName);
    Class keyClass = typesPool.getKeyClass();

    NodeList objects = pool.getChildNodes();
    Collection<OmeaObjectId> omeaIdCollection = new ArrayList<OmeaObjectId>(objects.getLength());

    // Children are read from last to first, so ids are collected in reverse document order; text
    // nodes and elements not named object are skipped.
    for (int i = objects.getLength() - 1; i >= 0; i--) {

      Node node = objects.item(i);
      if (node instanceof Element) {
        Element object = (Element) node;

        if (object.getTagName().equals("object")) {
          // An absent key attribute reads as an empty string and parses to null.
          Object key = parse(keyClass, object.getAttribute("key"));
          omeaIdCollection.add(typesPool.getObjectId(key));
        }
      }
    }

    // With no object elements no query is made; otherwise all collected ids are selected from the
    // context in one query and added to the process.
    if (!omeaIdCollection.isEmpty()) {
      target.addObjects( context.select(Queries.oneOf(omeaIdCollection)) );
    }
  }

  /**
   * Collects ids for one simple pool: the pool's id names the XML pool element, and each object's
   * key attribute is parsed with the pool's key class.
   */
  private static void importPool(OmeaContext context, CreatePortalFileProcess target, Element database, SimplePool simplePool) throws ParseException, OmeaException {
    Element pool = getPoolElement(database, simplePool.getId());
    if (pool == null) return;

    Class keyClass = simplePool.getKeyClass();

    NodeList objects = pool.getChildNodes();
    // Half the child count is only a starting capacity; the list grows if more objects turn up.
    Collection<OmeaObjectId> omeaIdCollection = new ArrayList<OmeaObjectId>(objects.getLength() / 2);

    for (int i = objects.getLength() - 1; i >= 0; i--) {

      Node node = objects.item(i);
      if (node instanceof Element) {
        Element object = (Element) node;

        if (object.getTagName().equals("object")) {
          Object key = parse(keyClass, object.getAttribute("key"));

          OmeaObjectId omeaId = simplePool.getObjectId(key);
          omeaIdCollection.add(omeaId);
        }
      }
    }

    if (!omeaIdCollection.isEmpty()) {
      target.addObjects( context.select(Queries.oneOf(omeaIdCollection)) );
    }
  }

  /**
   * Pair-pool variant: each object element carries left and right keys, which are parsed with the
   * key classes of the two side pools, turned into their ids and combined into one pair id.
   */
  private static void importPool(OmeaContext context, CreatePortalFileProcess target, Element database, PairPool pairPool) throws ParseException, OmeaException {
    Element pool = getPoolElement(database, pairPool.getId());
    if (pool == null) return;

    SimplePool leftPool = (SimplePool) pairPool.getLeftPool();
    SimplePool rightPool = (SimplePool) pairPool.getRightPool();

    Class leftKeyClass = leftPool.getKeyClass();
    Class rightKeyClass = rightPool.getKeyClass();

    NodeList objects = pool.getChildNodes();
    Collection<OmeaObjectId> omeaIdCollection = new ArrayList<OmeaObjectId>(objects.getLength());

    for (int i = objects.getLength() - 1; i >= 0; i--) {

      Node node = objects.item(i);
      if (node instanceof Element) {
        Element object = (Element) node;

        if (object.getTagName().equals("object")) {
          Object leftKey  = parse(leftKeyClass, object.getAttribute("left"));
          Object rightKey = parse(rightKeyClass, object.getAttribute("right"));

          PairPool.Id omeaId = pairPool.getObjectId(leftPool.getObjectId(leftKey), rightPool.getObjectId(rightKey));

          omeaIdCollection.add(omeaId);
        }
      }
    }

    if (!omeaIdCollection.isEmpty()) {
      target.addObjects( context.select(Queries.oneOf(omeaIdCollection)) );
    }
  }

  // ---------------------------------------------------------------------------

  private static Element getPoolElement(Element database, String poolName) {
    // Only direct children of the root are searched, from last to first, so when two pool elements
    // share a name the later one wins; null comes back when none matches.
    NodeList pools = database.getChildNodes();

    for (int i = pools.getLength() - 1; i >= 0; i--) {

      Node node = pools.item(i);
      if (node instanceof Element) {
        Element pool = (Element) node;

        if (pool.getTagName().equals("pool") && poolName.equals(pool.getAttribute("name"))) {
          return pool;
        }
      }
    }

    return null;
  }

  /**
   * An absent or empty value yields null; Date keys are read as epoch milliseconds, e.g. "1000" is
   * one second after the epoch; every other class goes through the format handler registered for
   * it.
   */
  private static Object parse(Class clazz, String value) throws ParseException {
    if (value == null || value.length() == 0) return null;
    else if (clazz == Date.class) return new Date(Long.parseLong(value));
    else return FormatHandlers.formatHandlerForClass(clazz).parse(value);
  }

}
