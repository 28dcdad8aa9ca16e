/*
 * Writes a patch as a single XML document with a database root element. Each object's tag text and
 * each media item's content go into separate files under storeDir, and the XML refers to those
 * files by relative path. Every pool is filled from the PatchExportSelector, and each element
 * becomes an object element whose slots come from exportSlots. References between elements are
 * written as codes, not ids: folders by their full dotted path from buildTypesIndex, other folder
 * elements by their own code, and mime types by their value.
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

class PatchExportProcessUsingCodes {

	/**
	 * Pools are written in a fixed order so that each pool follows the pools its slots point to:
	 * types and mime types first, then objects and media, then pages and privileges, and last the
	 * page-privilege pairs, which name pages and privileges. The caller owns the writer, and it is
	 * neither flushed nor closed here.
	 */
	public static void exportDatabase(PortalStructure patch, Writer writer, File storeDir, PatchExportSelector selector) throws IOException {
		// Write header
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		writer.write("<database version=\"7.0\" codes=\"true\">\n");
		// If there is an installation block, it comes before every pool.
		objectsToExecute(writer,selector);
		// The index is built once and shared by every later step that formats a folder reference.
		Map<Long, String> types=buildTypesIndex(patch);
		exportPool(writer,types,"types",selector);
		exportPool(writer,types,"mime types",selector);
		exportObjects(writer,types,storeDir,selector);
		exportMedia(writer,types,storeDir,selector);
		exportPool(writer,types,"pages",selector);
		exportPool(writer,types,"privs",selector);
		exportPagesPrivs(writer,types,patch,selector);
		writer.write("</database>");
	}
	
	/**
	 * Maps each folder id to its dotted path of codes by climbing parent ids until one is null.
	 * For example, folder 1 with code a and no parent, and folder 2 with code b and parent 1, give
	 * 1 to a and 2 to a.b.
	 */
	private static Map<Long, String> buildTypesIndex(PortalStructure patch) {
		// Create a map of full codes
		TreeMap<Long, String> codes=new TreeMap<Long, String>();
		TreeMap<Long, Long> parents=new TreeMap<Long, Long>();
		
		for ( PalioFolder type: patch.getFolders().values() ) {
			Long id=type.getId();
			codes.put(id,type.getCode());
			parents.put(id,type.getParentId());
		}
		
		TreeMap<Long, String> result=new TreeMap<Long, String>();
		for ( Map.Entry<Long, String> entry: codes.entrySet() ) {
			String code=entry.getValue();
			Long parent= parents.get(entry.getKey());
			while ( parent!=null ) {
				// Prepends the parent's code, so the path is built from the leaf up to the root.
				code=codes.get(parent)+'.'+code;
				parent=parents.get(parent);
			}
			result.put(entry.getKey(),code);
		}
		
		return result;
	}
	
	/**
	 * Lists the objects the selector marks for execution. A null selector or an empty set writes
	 * nothing.
	 */
	private static void objectsToExecute(Writer writer, PatchExportSelector delegate) throws IOException {
		
		if ( delegate==null )
			return;
		
		Set<PalioObject> toExecute=delegate.getObjectsToExecute();
		if ( toExecute.isEmpty() )
			return;
		
		writer.write("  <installation>\n");
		for ( PalioObject element: toExecute ) {
			// The type index passed is null. formatReference reads the index only for PalioFolder
			// elements, so this call depends on these objects not being folders.
			writer.write("    <object "+formatReference(null,element,true)+"/>\n");
		}
		writer.write("  </installation>\n");
		
	}
	
	/**
	 * Each object's tag text is written to a side file under storeDir. The XML records only the
	 * relative path, so the XML and the side files have to be packed from the same root, as
	 * PatchExport does. PackageUtils.writeToFile creates the tags directory when it is needed.
	 */
	private static void exportObjects( Writer writer, Map<Long, String> types, File storeDir, PatchExportSelector delegate ) throws IOException {
		Collection<PalioElement> all=delegate.getCreatedOrUpdatedElements("objects");		
		if ( all.isEmpty() )
			return;

		// Write PaLIO-objects
		writer.write("  <pool name=\"objects\">\n");
		for ( PalioElement element: all ) {
			writer.write("    <object "+formatReference(types,element,true)+">\n");

			// Write Tag
			Long key=((PalioObject)element).getId();
			// For example, id 42 gives tags/42.palio.
			String tag="tags/"+key+".palio";
			PackageUtils.writeToFile(new File(storeDir,tag),((PalioObject)element).getContent());
			writer.write("      <tag file=\""+tag+"\"/>\n");

			// Slots come after the tag element, inside the same object element.
			exportSlots(writer, types,element);
			writer.write("    </object>\n");
		}
		writer.write("  </pool>\n");
	}
	

	/**
	 * Works like exportObjects, but the side file is named after the media item's own file
	 * extension.
	 */
	private static void exportMedia( Writer writer, Map<Long, String> types, File storeDir, PatchExportSelector delegate ) throws IOException {
		Collection<PalioElement> all=delegate.getCreatedOrUpdatedElements("media");
		if ( all.isEmpty() )
			return;
		
		// Write media
		writer.write("  <pool name=\"media\">\n");
		for ( PalioElement element: all ) {
			writer.write("    <object "+formatReference(types,element,true)+">\n");
			
			Long key=((PalioMedia)element).getId();
			String ext=PackageUtils.getFileExtension(((PalioMedia)element).getFileName());
			// getFileExtension returns null when there is no dot, the dot is first or last, or
			// more than four characters follow it. So logo.png with id 7 gives media/7.png, while
			// archive.backup gives media/7.media.
			ext=(ext!=null ? '.'+ext : ".media");
			String tag="media/"+key+ext;
			PackageUtils.writeToFile(new File(storeDir,tag),((PalioMedia)element).getContent());
			writer.write("      <content file=\""+tag+"\"/>\n");
			
			exportSlots(writer, types,element);
			writer.write("    </object>\n");
		}
		writer.write("  </pool>\n");
	}

	/**
	 * A generic pool with no side files, used for types, mime types, pages and privileges: each
	 * element gets its named reference and its slots.
	 */
	private static void exportPool( Writer writer, Map<Long, String> types, String poolName, PatchExportSelector delegate ) throws IOException {
		Collection<PalioElement> elements=delegate.getCreatedOrUpdatedElements(poolName);
		if ( elements.isEmpty() )
			return;

		writer.write("  <pool name=\""+poolName+"\">\n");
		for ( PalioElement element: elements ) {
			writer.write("    <object "+formatReference(types,element,true)+">\n");
			exportSlots(writer, types,element);
			writer.write("    </object>\n");
		}
		writer.write("  </pool>\n");
	}

	/**
	 * Each pair's ids are resolved against the patch structure. The page and the privilege are
	 * written as bare codes in left and right attributes, with no slots.
	 */
	private static void exportPagesPrivs( Writer writer, Map<Long, String> types, PortalStructure patch, PatchExportSelector delegate ) throws IOException {
		Set<PalioPagePriv> pagesPrivs=delegate.getCreatedOrUpdatedPagesPrivs();
		if ( pagesPrivs.isEmpty() )
			return;

		writer.write("  <pool name=\"pages privs\">\n");
		for ( PalioPagePriv pagepriv: pagesPrivs ) {
			PalioPage page=patch.getPages().get(pagepriv.getPageId());
			PalioPriv priv=patch.getPrivs().get(pagepriv.getPrivId());
			writer.write(
					"    <object "+
					"left=\""+formatReference(types,page,false)+"\" "+
					"right=\""+formatReference(types,priv,false)+"\"/>\n"
				);
		}
		writer.write("  </pool>\n");
	}
	
	/**
	 * The slot groups are chosen by separate instanceof checks, so an element matching several
	 * classes gets each group in turn. All folder elements share code, name, description and one
	 * reference slot, which is called parent for folders and type for everything else. Mime types
	 * get only name and value.
	 */
	private static void exportSlots( Writer writer, Map<Long, String> types, PalioElement element ) throws IOException {
		// Write fields
		if ( element instanceof PalioFolderElement ) {
			PackageUtils.exportField(writer,"code",PackageUtils.format(((PalioFolderElement)element).getCode()));
			PackageUtils.exportField(writer,"name",PackageUtils.format(((PalioFolderElement)element).getName()));
			PackageUtils.exportField(writer,"description",PackageUtils.format(((PalioFolderElement)element).getDescription()));

			PackageUtils.exportField(writer,element instanceof PalioFolder ? "parent" : "type",formatReference(types,((PalioFolderElement)element).getParent(),false));
			
			if ( element instanceof PalioObject ) {
				PackageUtils.exportField(writer,"compression",PackageUtils.format(((PalioObject)element).isCompression()));
				PackageUtils.exportField(writer,"compatible",PackageUtils.format(((PalioObject)element).getCompatible()));
				PackageUtils.exportField(writer,"created",PackageUtils.format(((PalioObject)element).getCreated()));
				PackageUtils.exportField(writer,"lastUpdated",PackageUtils.format(((PalioObject)element).getLastUpdated()));
				PackageUtils.exportField(writer,"object-type",PackageUtils.format(((PalioObject)element).getTypeId()));
			}

			if ( element instanceof PalioPage ) {
				PackageUtils.exportField(writer,"header",formatReference(types,((PalioPage)element).getHeader(),false));
				PackageUtils.exportField(writer,"body",formatReference(types,((PalioPage)element).getBody(),false));
				PackageUtils.exportField(writer,"mimeType",formatReference(types,((PalioPage)element).getMimeType(),false));
				PackageUtils.exportField(writer,"protected",PackageUtils.format(((PalioPage)element).isProtection()));
				PackageUtils.exportField(writer,"noChecksum",PackageUtils.format(((PalioPage)element).isNoChecksum()));
				PackageUtils.exportField(writer,"binary",PackageUtils.format(((PalioPage)element).isBinary()));
				PackageUtils.exportField(writer,"noRefresh",PackageUtils.format(((PalioPage)element).isRequireUniqueId()));
				PackageUtils.exportField(writer,"langCategoryCode",PackageUtils.format(((PalioPage)element).isLangCategoryCode()));
				PackageUtils.exportField(writer,"created",PackageUtils.format(((PalioPage)element).getCreated()));
				PackageUtils.exportField(writer,"lastUpdated",PackageUtils.format(((PalioPage)element).getLastUpdated()));
			}

			if ( element instanceof PalioMedia ) {
				PackageUtils.exportField(writer,"fileName",PackageUtils.format(((PalioMedia)element).getFileName()));
				PackageUtils.exportField(writer,"mimeType",formatReference(types,((PalioMedia)element).getMimeType(),false));
				PackageUtils.exportField(writer,"docSize",PackageUtils.format(((PalioMedia)element).getDocSize()));
				PackageUtils.exportField(writer,"lastUpdated",PackageUtils.format(((PalioMedia)element).getLastUpdated()));
			}
		}

		if ( element instanceof PalioMimeType ) {
			PackageUtils.exportField(writer,"name",PackageUtils.format(((PalioMimeType)element).getName()));
			PackageUtils.exportField(writer,"value",PackageUtils.format(((PalioMimeType)element).getValue()));
					
		}

	}
	
	/**
	 * With named false the result is a bare code for slot text. With named true it is a ready-made
	 * attribute such as code="a.b". Folders take their dotted path from types, other folder
	 * elements their own code, and mime types their value. A null element or any other kind
	 * returns null, which exportField writes as an empty slot.
	 */
	private static String formatReference( Map<Long, String> types, PalioElement<?> element, boolean named ) {
		if ( element==null )
			return null;
		if ( element instanceof PalioFolder ) {
			String code=types.get((Long)element.getId());
			return named ? "code=\""+code+"\"" : code;
		}
		if ( element instanceof PalioFolderElement ) {
			String code=((PalioFolderElement)element).getCode();
			return named ? "code=\""+code+"\"" : code;
		}
		if ( element instanceof PalioMimeType ) {
			String value=((PalioMimeType)element).getValue();
			return named ? "value=\""+value+"\"" : value;
		}
		
		return null;
	}
	
}
