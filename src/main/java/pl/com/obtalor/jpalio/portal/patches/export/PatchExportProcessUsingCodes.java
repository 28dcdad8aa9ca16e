/*
 * Writes a patch as XML to the given writer and refers to elements by code rather than by id. The
 * document has an optional installation list, then one pool each for types, mime types, objects,
 * media, pages, privs and page-priv links, all drawn from the selector. Object and media contents
 * go into files under the store directory, and the XML points to them by relative path. Folders
 * are referenced by a dotted full code built once from the folder tree. Other folder elements use
 * their own code, and mime types use their value. A pool with no elements is left out entirely.
 */
package pl.com.obtalor.jpalio.portal.patches.export;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import pl.com.obtalor.jpalio.portal.PalioElement;
import pl.com.obtalor.jpalio.portal.PalioFolder;
import pl.com.obtalor.jpalio.portal.PalioFolderElement;
import pl.com.obtalor.jpalio.portal.PalioMedia;
import pl.com.obtalor.jpalio.portal.PalioMimeType;
import pl.com.obtalor.jpalio.portal.PalioObject;
import pl.com.obtalor.jpalio.portal.PalioPage;
import pl.com.obtalor.jpalio.portal.PalioPagePriv;
import pl.com.obtalor.jpalio.portal.PalioPriv;
import pl.com.obtalor.jpalio.portal.PortalStructure;

/**
 * Writes the elements chosen by a selector as an XML patch, referencing elements by their codes.
 * Object and media contents are stored as separate files in the given directory.
 */
class PatchExportProcessUsingCodes {
  /*
   * Public API.
   */

  public static void exportDatabase(PortalStructure context, Writer writer, File storeDirectory,
      PatchExportSelector selector) throws IOException {
    // The codes="true" attribute marks that references below are codes, which is what
    // formatReference produces.
    writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
    writer.write("<database version=\"7.0\" codes=\"true\">\n");
    objectsToExecute(writer, selector);
    // The index is built once and shared by every pool, because any folder reference is resolved
    // through it.
    Map<Long, String> typesIndex = buildTypesIndex(context);
    // The pools are written in a fixed order: types and mime types come before the objects, media
    // and pages that refer to them, and page-priv links come last.
    exportPool(writer, typesIndex, "types", selector);
    exportPool(writer, typesIndex, "mime types", selector);
    exportObjects(writer, typesIndex, storeDirectory, selector);
    exportMedia(writer, typesIndex, storeDirectory, selector);
    exportPool(writer, typesIndex, "pages", selector);
    exportPool(writer, typesIndex, "privs", selector);
    exportPagesPrivs(writer, typesIndex, context, selector);
    // Only the closing tag is written here; the writer is neither flushed nor closed, so the
    // caller stays responsible for it.
    writer.write("</database>");
  }

  /**
   * Build virtual type-folder codes to use in generated XML file for code=""
   * 
   * @param context the model
   * @return the map id to full code
   */
  private static Map<Long, String> buildTypesIndex(PortalStructure context) {
    TreeMap<Long, String> idToCode = new TreeMap<Long, String>();
    TreeMap<Long, Long> idToParentId = new TreeMap<Long, Long>();
    for (PalioFolder folder : context.getFolders().values()) {
      Long id = folder.getId();
      idToCode.put(id, folder.getCode());
      idToParentId.put(id, folder.getParentId());
    }

    // Each folder code is prefixed with its ancestors' codes. For example, folder "b" whose parent
    // "a" has no parent becomes "a.b".
    TreeMap<Long, String> idToFullCode = new TreeMap<Long, String>();
    for (Map.Entry<Long, String> entry : idToCode.entrySet()) {
      String fullCode = entry.getValue();
      Long parentId = idToParentId.get(entry.getKey());
      // The climb stops only when a folder with a null parent id is reached, so it relies on every
      // parent chain ending at a root.
      while (parentId != null) {
        fullCode = idToCode.get(parentId) + "." + fullCode;
        parentId = idToParentId.get(parentId);
      }
      idToFullCode.put(entry.getKey(), fullCode);
    }
    return idToFullCode;
  }

  private static void objectsToExecute(Writer writer, PatchExportSelector delegate) throws IOException {
    // Nothing is written when there is no selector or nothing to execute, so the installation
    // element appears only when it has entries.
    if (delegate == null) {
      return;
    }

    Set<PalioObject> toExecute = delegate.getObjectsToExecute();
    if (toExecute.isEmpty()) {
      return;
    }

    writer.write("  <installation>\n");
    for (PalioObject element : toExecute) {
      // Each entry is written as a self-closing object tag carrying only the reference attribute.
      writer.write("    <object " + formatReference(null, element, true) + "/>\n");
    }
    writer.write("  </installation>\n");
  }

  private static void exportObjects(Writer writer, Map<Long, String> typesIndex, File storeDirectory,
      PatchExportSelector selector) throws IOException {
    Collection<PalioElement> all = selector.getCreatedOrUpdatedElements("objects");
    if (all.isEmpty()) {
      return;
    }

    writer.write("  <pool name=\"objects\">\n");
    for (PalioElement element : all) {
      writer.write("    <object " + formatReference(typesIndex, element, true) + ">\n");
      Long key = ((PalioObject) element).getId();
      // The same relative path is written to disk and into the tag element, so the two always
      // match. For example, id 42 gives tags/42.palio.
      String path = "tags/" + key + ".palio";
      PackageUtils.writeToFile(new File(storeDirectory, path), ((PalioObject) element).getContent());
      writer.write("      <tag file=\"" + path + "\"/>\n");
      exportSlots(writer, typesIndex, element);
      writer.write("    </object>\n");
    }
    writer.write("  </pool>\n");
  }

  private static void exportMedia(Writer writer, Map<Long, String> typesIndex, File storeDirectory,
      PatchExportSelector selector) throws IOException {
    Collection<PalioElement> all = selector.getCreatedOrUpdatedElements("media");
    if (all.isEmpty()) {
      return;
    }

    writer.write("  <pool name=\"media\">\n");
    for (PalioElement element : all) {
      writer.write("    <object " + formatReference(typesIndex, element, true) + ">\n");
      Long key = ((PalioMedia) element).getId();
      String defaultExtension = PackageUtils.getFileExtension(((PalioMedia) element).getFileName());
      // The extension comes from the media's file name when the helper finds one. A file name like
      // logo.png for id 7 would give media/7.png, and with no extension the fallback is
      // media/7.media.
      String path = "media/" + key + (defaultExtension != null ? ('.' + defaultExtension) : ".media");
      PackageUtils.writeToFile(new File(storeDirectory, path), ((PalioMedia) element).getContent());
      writer.write("      <content file=\"" + path + "\"/>\n");
      exportSlots(writer, typesIndex, element);
      writer.write("    </object>\n");
    }
    writer.write("  </pool>\n");
  }

  private static void exportPool(Writer writer, Map<Long, String> typesIndex, String pool,
      PatchExportSelector selector) throws IOException {
    Collection<PalioElement> all = selector.getCreatedOrUpdatedElements(pool);
    if (all.isEmpty()) {
      return;
    }

    writer.write("  <pool name=\"" + pool + "\">\n");
    for (PalioElement element : all) {
      writer.write("    <object " + formatReference(typesIndex, element, true) + ">\n");
      exportSlots(writer, typesIndex, element);
      writer.write("    </object>\n");
    }
    writer.write("  </pool>\n");
  }

  private static void exportPagesPrivs(Writer writer, Map<Long, String> typesIndex, PortalStructure context,
      PatchExportSelector selector) throws IOException {
    Set<PalioPagePriv> all = selector.getCreatedOrUpdatedPagesPrivs();
    if (all.isEmpty()) {
      return;
    }

    writer.write("  <pool name=\"pages privs\">\n");
    for (PalioPagePriv pagePriv : all) {
      // Page and priv are looked up by id in the context maps. A missing entry gives null, which
      // formatReference turns into a null reference.
      PalioPage page = context.getPages().get(pagePriv.getPageId());
      PalioPriv priv = context.getPrivs().get(pagePriv.getPrivId());
      // Here the references carry no attribute name, so left and right hold the bare page and priv
      // codes.
      writer.write("    <object left=\"" + formatReference(typesIndex, page, false) + "\" right=\""
          + formatReference(typesIndex, priv, false) + "\"/>\n");
    }
    writer.write("  </pool>\n");
  }

  private static void exportSlots(Writer writer, Map<Long, String> typesIndex, PalioElement element)
      throws IOException {
    // Only folder elements and mime types get slots; any other element is written with no slot
    // fields.
    if (element instanceof PalioFolderElement) {
      PackageUtils.exportField(writer, "code", PackageUtils.format(((PalioFolderElement) element).getCode()));
      PackageUtils.exportField(writer, "name", PackageUtils.format(((PalioFolderElement) element).getName()));
      PackageUtils.exportField(writer, "description",
          PackageUtils.format(((PalioFolderElement) element).getDescription()));
      // The container link is named "parent" for folders and "type" for other folder elements.
      // Both are written as the container's full dotted code from the index.
      PackageUtils.exportField(writer, element instanceof PalioFolder ? "parent" : "type",
          formatReference(typesIndex, ((PalioFolderElement) element).getParent(), false));
      // Type-specific slots are added after the shared code, name, description and container
      // slots.
      if (element instanceof PalioObject) {
        PackageUtils.exportField(writer, "compression", PackageUtils.format(((PalioObject) element).isCompression()));
        PackageUtils.exportField(writer, "compatible", PackageUtils.format(((PalioObject) element).getCompatible()));
        PackageUtils.exportField(writer, "created", PackageUtils.format(((PalioObject) element).getCreated()));
        PackageUtils.exportField(writer, "lastUpdated", PackageUtils.format(((PalioObject) element).getLastUpdated()));
        PackageUtils.exportField(writer, "object-type",
            PackageUtils.format(Long.valueOf(((PalioObject) element).getTypeId())));
      }
      if (element instanceof PalioPage) {
        PackageUtils.exportField(writer, "header", formatReference(typesIndex, ((PalioPage) element).getHeader(), false));
        PackageUtils.exportField(writer, "body", formatReference(typesIndex, ((PalioPage) element).getBody(), false));
        PackageUtils.exportField(writer, "mimeType",
            formatReference(typesIndex, ((PalioPage) element).getMimeType(), false));
        PackageUtils.exportField(writer, "protected", PackageUtils.format(((PalioPage) element).isProtection()));
        PackageUtils.exportField(writer, "noChecksum", PackageUtils.format(((PalioPage) element).isNoChecksum()));
        PackageUtils.exportField(writer, "binary", PackageUtils.format(((PalioPage) element).isBinary()));
        PackageUtils.exportField(writer, "noRefresh", PackageUtils.format(((PalioPage) element).isRequireUniqueId()));
        PackageUtils.exportField(writer, "langCategoryCode",
            PackageUtils.format(((PalioPage) element).isLangCategoryCode()));
        PackageUtils.exportField(writer, "created", PackageUtils.format(((PalioPage) element).getCreated()));
        PackageUtils.exportField(writer, "lastUpdated", PackageUtils.format(((PalioPage) element).getLastUpdated()));
      }
      // The mime type is written as its value, matching how mime types are referenced everywhere
      // else.
      if (element instanceof PalioMedia) {
        PackageUtils.exportField(writer, "fileName", PackageUtils.format(((PalioMedia) element).getFileName()));
        PackageUtils.exportField(writer, "mimeType",
            formatReference(typesIndex, ((PalioMedia) element).getMimeType(), false));
        PackageUtils.exportField(writer, "docSize", PackageUtils.format(((PalioMedia) element).getDocSize()));
        PackageUtils.exportField(writer, "lastUpdated", PackageUtils.format(((PalioMedia) element).getLastUpdated()));
      }
    }
    // A mime type's value is also the key that other elements use to reference it, so it must be
    // present for those references to resolve.
    if (element instanceof PalioMimeType) {
      PackageUtils.exportField(writer, "name", PackageUtils.format(((PalioMimeType) element).getName()));
      PackageUtils.exportField(writer, "value", PackageUtils.format(((PalioMimeType) element).getValue()));
    }
  }

  /**
   * Returns null for a null element or one with no id. Otherwise folders map to their full dotted
   * code from the index, other folder elements to their own code, and mime types to their value.
   * With includeSlotName the value is wrapped as a code="..." or value="..." attribute.
   * PalioFolder is tested before PalioFolderElement so that folders get the full path instead of
   * their bare code.
   */
  private static String formatReference(Map<Long, String> typesIndex, PalioElement<?> element, boolean includeSlotName) {
    if (element == null) {
      return null;
    }
    if (element.getId() == null) {
      return null;
    }
    if (element instanceof PalioFolder) {
      String slotValue = typesIndex.get((Long) element.getId());
      return includeSlotName ? "code=\"" + slotValue + "\"" : slotValue;
    } else if (element instanceof PalioFolderElement) {
      String slotValue = ((PalioFolderElement) element).getCode();
      return includeSlotName ? "code=\"" + slotValue + "\"" : slotValue;
    } else if (element instanceof PalioMimeType) {
      String slotValue = ((PalioMimeType) element).getValue();
      return includeSlotName ? "value=\"" + slotValue + "\"" : slotValue;
    }
    // Any other element type has no code-based reference and yields null.
    return null;
  }
}
