/*
 * Builds a patch archive in three steps: it writes database.xml and its side files into a fresh
 * temporary directory, zips that directory's contents into the target file, and then deletes the
 * temporary tree. If the export fails, the target file is removed and the exception is rethrown.
 * Archive entry names are paths relative to the temporary directory, which matches the relative
 * file paths recorded in database.xml.
 */
package pl.com.obtalor.jpalio.portal.patches.export;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.obtalor.jpalio.portal.PortalStructure;

/**
 * Class that exports patches in ZIP format.
 */
public class PatchExport {
	/**
	 * Used both as the buffered stream size and as the copy chunk size.
	 */
	private static final int buffer=8192;

	/**
	 * Exports patch to a ZIP archive.
	 * 
	 * @param patch patch to export
	 * @param file destination file
	 * @throws IOException if exception occurs during export
	 */
	public static void doExport(PortalStructure patch, File file, PatchExportSelector selector, boolean isJDBC) throws IOException {
		// createTempFile reserves a unique name. The file is then deleted and a directory is made
		// under the same name.
		File temp=File.createTempFile("portal_", ".zip");
		temp.delete();
		temp.mkdirs();
		try {
			exportToDirectory(patch,temp,selector,isJDBC);
			compressDirectoryToFile(temp,file);
		}
		catch ( IOException ex ) {
			//  delete if wrong
			try {
				// A partly written archive is removed so that no broken target remains; the
				// original exception is still rethrown.
				if ( file.exists() )
					file.delete();
			}
			catch ( Exception e ) {
				// nothing to do
			}
			
			throw ex;
		}
		finally {
			// remove temp directory and files
			try {
				// deleteRecursive removes only the children, so the directory itself is deleted
				// afterwards.
				deleteRecursive(temp);
				temp.delete();
			}
			catch ( Exception e ) {
				// nothing to do
			}
		}
	}
	
	private static void deleteRecursive(File src) {
		String[] list=src.list();
		// Subdirectories are emptied before they are deleted, because File.delete does not remove
		// a directory that still has contents.
		for ( String fileName: list ) {
			File file=new File(src, fileName);
			if ( file.isDirectory() )
				deleteRecursive(file);
			file.delete();
		}
	}
	
	private static void compressDirectoryToFile(File src, File dst) throws IOException {
		FileOutputStream dest=new FileOutputStream(dst);
		ZipOutputStream out=new ZipOutputStream(new BufferedOutputStream(dest));
		// An empty prefix gives entries such as database.xml and tags/42.palio.
		compressRecursive(src,"",out);
		out.close();
	}
	
	private static void compressRecursive(File src, String srcPrefix, ZipOutputStream out) throws IOException {
		String[] list=src.list();
		byte data[]=new byte[buffer];
		
		for ( String fileName: list ) {
			File file=new File(src,fileName);
			
			if ( file.isDirectory() ) {
				// Directories get no entries of their own; their files carry the path prefix
				// instead.
				compressRecursive(file,srcPrefix+fileName+'/',out);
			}
			else {
				// Compress files
				FileInputStream fi=new FileInputStream(file);
				BufferedInputStream origin=new BufferedInputStream(fi,buffer);
				ZipEntry entry=new ZipEntry(srcPrefix+fileName);
				out.putNextEntry(entry);
				
				int count;
				// Copies the file in chunks of up to the buffer size until read returns -1.
				while ( (count=origin.read(data,0,buffer))!=-1 ) {
					out.write(data,0,count);
				}
				
				origin.close();
			}
		}
	}
	
	private static void exportToDirectory(PortalStructure patch, File temporary, PatchExportSelector selector, boolean isJDBC) throws IOException {
		File databaseFile=new File(temporary,"database.xml");
		// Any stale database.xml is removed before a new one is written.
		if ( databaseFile.exists() )
			databaseFile.delete();
		
		FileOutputStream fos=new FileOutputStream(databaseFile);
		try {
			OutputStream out=new BufferedOutputStream(fos,buffer);
			try {
				Writer writer=new OutputStreamWriter(out,"UTF-8");
				try {
					if ( isJDBC )
						PatchExportProcessUsingCodes.exportDatabase(patch, writer, temporary,selector);
					else
						PatchExportProcessUsingCodes.exportDatabase(patch, writer, temporary,selector);
					writer.flush();
				}
				catch ( IOException ex ) {
					try { writer.close();	} catch ( IOException e ) {}
					throw ex;
				}
				out.flush();
			}
			finally {
				// Closing errors are ignored here so that they do not hide an exception from the
				// writing step.
				try { out.close();	} catch ( IOException e ) {}
			}
			fos.flush();
		}
		finally {
			try { fos.close();	} catch ( IOException e ) {}
		}
	}

	
}
