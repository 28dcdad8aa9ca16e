package solvitix.portal;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import solvitix.util.Language;

import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess3;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

/**
 * Writes the objects it is given into a portal file, on a background process with progress: a ZIP
 * holding database.xml in the form the portal's patch export writes (PatchExportProcessUsingCodes),
 * pool by pool, with each object's tag in tags/KEY.palio and each media's content in media/KEY.ext.
 * With codes, objects and references name types by full dotted code, other elements by code and
 * mime types by value (elements without a code by key); without codes, everything by key.
 */
public class CreatePortalFileProcess extends MonitoredBackgroundProcess3 {

  /** The patch export's pool order; pools not named here follow in the order they were added. */
  private static final String[] POOL_ORDER = { "types", "mime types", "objects", "media", "pages", "privs", "pages privs" };

  /**
   * True names objects and references by code in the file, false by key; it is also written as the
   * codes attribute of the database element.
   */
  private final boolean codes;
  /**
   * Keyed by pool id and seeded with POOL_ORDER, so those pools are written first; LinkedHashMap
   * keeps every later pool in the order it first appeared.
   */
  private final Map<String, List<OmeaObject>> pools = new LinkedHashMap<String, List<OmeaObject>>();
  /**
   * Full dotted codes of the types already resolved, so each type's chain of parents is read from
   * the context only once.
   */
  private final Map<OmeaObjectId, String> typeCodes = new HashMap<OmeaObjectId, String>();
  /**
   * Total of objects added across all pools, the divisor for progress; with no objects the write
   * loop never divides.
   */
  private int count;
  private OmeaContext context;
  private File target;

  public CreatePortalFileProcess(Component parent, boolean codes) {
    super("Creating portal file", parent, Language.getText("portal-files.creating-please-wait"), 0, 100);
    this.codes = codes;
    for (String pool : POOL_ORDER)
      pools.put(pool, new ArrayList<OmeaObject>());
  }

  /**
   * May be called several times before exportAll; objects are not checked for repeats, so one
   * added twice is written twice.
   */
  public void addObjects(QueryResult objects) throws OmeaException {
    while (objects.hasNext()) {
      OmeaObject object = objects.next();
      List<OmeaObject> pool = pools.get(object.getPool().getId());
      if (pool == null)
        pools.put(object.getPool().getId(), pool = new ArrayList<OmeaObject>());
      pool.add(object);
      count++;
    }
  }

  /** Starts writing everything added so far, with its data read from the context, into the file. */
  public void exportAll(OmeaContext context, File target) {
    this.context = context;
    this.target = target;
    start();
  }

  public void performProcess() {
    try {
      // The inner finally closes the ZIP before the outer catch deletes the target, so the delete
      // works on a closed file; a failure in close itself is caught too.
      ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
      try {
        write(zip);
      } finally {
        zip.close();
      }
    } catch (Throwable e) {
      // A cancelled or failed export leaves no partial file behind.
      target.delete();
      // Cancelling ends silently; any other failure is shown to the user.
      if (!(e instanceof CanceledException))
        executeGUI_anyway(Messages.runnable_showErrorMessage(e));
    }
  }

  private void write(ZipOutputStream zip) throws Exception {
    // database.xml is built in memory and added as the last entry, because ZipOutputStream writes
    // one entry at a time and the tag and media entries are added during the pool walk.
    StringWriter database = new StringWriter();
    XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(database);
    xml.writeStartDocument("UTF-8", "1.0");
    xml.writeStartElement("database");
    xml.writeAttribute("version", "7.0");
    xml.writeAttribute("codes", String.valueOf(codes));
    int done = 0;
    for (Map.Entry<String, List<OmeaObject>> pool : pools.entrySet()) {
      // Pools with nothing added, including seeded ones, write no pool element.
      if (pool.getValue().isEmpty())
        continue;
      xml.writeStartElement("pool");
      xml.writeAttribute("name", pool.getKey());
      for (OmeaObject object : pool.getValue()) {
        if (isCanceled())
          throw new CanceledException();
        // done is used before it is incremented, so with 200 objects progress runs 0, 0, 1 up to
        // 99 and never reaches 100 in this loop.
        setProgressAndNote(100 * done++ / count, pool.getKey());
        writeObject(xml, zip, object);
      }
      xml.writeEndElement();
    }
    xml.writeEndDocument();
    xml.close();
    // This entry is finished by closing the ZIP stream in performProcess.
    zip.putNextEntry(new ZipEntry("database.xml"));
    zip.write(database.toString().getBytes(StandardCharsets.UTF_8));
  }

  private void writeObject(XMLStreamWriter xml, ZipOutputStream zip, OmeaObject object) throws Exception {
    OmeaPool pool = object.getPool();
    // A pair pool object is only its left and right references, with no slots and no files.
    if (pool instanceof PairPool) {
      xml.writeEmptyElement("object");
      xml.writeAttribute("left", reference(((PairPool.Id) object.getId()).getLeft()));
      xml.writeAttribute("right", reference(((PairPool.Id) object.getId()).getRight()));
      return;
    }
    xml.writeStartElement("object");
    xml.writeAttribute(nameSlot(pool), reference(object.getId()));
    Object key = ((SimplePool.Id) object.getId()).getKey();
    // The tag and the media content go to files of their own, named by key, so codes repeated
    // across types cannot clash.
    String fileSlot = null;
    if (pool.equals(PalioMetaData.objects())) {
      fileSlot = "tag";
      String content = (String) context.get(object.getReference("tag")).getAttribute("content");
      // A missing content is written as an empty file, so every object of this pool gets a tag
      // entry.
      writeFile(xml, zip, fileSlot, "tags/" + key + ".palio", (content != null ? content : "").getBytes(StandardCharsets.UTF_8));
    } else if (pool.equals(PalioMetaData.media())) {
      fileSlot = "content";
      byte[] content = (byte[]) context.get(object.getReference("content")).getAttribute("content");
      // As with tags, missing content gives an empty media entry rather than none.
      writeFile(xml, zip, fileSlot, "media/" + key + extension((String) object.getAttribute("fileName")), content != null ? content : new byte[0]);
    }
    for (String slot : pool.getSlotCollection()) {
      // The slot already written as a file reference is not written again as a value.
      if (slot.equals(fileSlot))
        continue;
      // References are named as their target objects are, by the nameSlot of the referenced pool.
      String value = pool.isReference(slot) ? reference(object.getReference(slot)) : format(object.getAttribute(slot));
      // Null and empty values both become an empty element, so the file does not tell them apart.
      if (value == null || value.length() == 0) {
        xml.writeEmptyElement(slot);
      } else {
        xml.writeStartElement(slot);
        xml.writeCharacters(value);
        xml.writeEndElement();
      }
    }
    xml.writeEndElement();
  }

  /**
   * Two objects with the same key in one pool give the same path, and ZipOutputStream rejects the
   * second entry with a ZipException, which aborts the export.
   */
  private static void writeFile(XMLStreamWriter xml, ZipOutputStream zip, String slot, String path, byte[] content) throws Exception {
    zip.putNextEntry(new ZipEntry(path));
    zip.write(content);
    zip.closeEntry();
    xml.writeEmptyElement(slot);
    xml.writeAttribute("file", path);
  }

  /** The attribute that names an object of the pool in the file. */
  private String nameSlot(OmeaPool pool) {
    if (!codes)
      return "key";
    return pool.isAttribute("code") ? "code" : pool.equals(PalioMetaData.mimeTypes()) ? "value" : "key";
  }

  /**
   * A null reference gives null, which writeObject writes as an empty element.
   */
  private String reference(OmeaObjectId id) throws OmeaException {
    if (id == null)
      return null;
    String slot = nameSlot(id.getPool());
    if (slot.equals("key"))
      return String.valueOf(((SimplePool.Id) id).getKey());
    // Non-type elements are looked up in the context on every call, without caching.
    if (!id.getPool().equals(PalioMetaData.types()))
      return (String) context.get(id).getAttribute(slot);
    // A type is named by the codes from its root down, for example "a.b" for "b" under "a".
    String code = typeCodes.get(id);
    if (code == null) {
      OmeaObject type = context.get(id);
      OmeaObjectId parent = type.getReference("parent");
      // The recursion also caches every ancestor; for "c" under "b" under "a" it stores "a", "a.b"
      // and "a.b.c".
      code = (parent != null ? reference(parent) + '.' : "") + type.getAttribute("code");
      typeCodes.put(id, code);
    }
    return code;
  }

  /** Flags as yes or no, dates as milliseconds since the epoch, as the patch export writes them. */
  private static String format(Object value) {
    // For example true gives "yes" and a Date one second after the epoch gives "1000".
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? "yes" : "no";
    if (value instanceof Date)
      return String.valueOf(((Date) value).getTime());
    return value == null ? null : value.toString();
  }

  /** The media file's own extension of up to four characters, else ".media". */
  private static String extension(String fileName) {
    int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
    // "photo.jpeg" gives ".jpeg" and "a.tar.gz" gives ".gz", while ".hidden", "name." and
    // "file.longext" all give ".media".
    return dot > 0 && dot >= fileName.length() - 5 && dot < fileName.length() - 1 ? fileName.substring(dot) : ".media";
  }
}
