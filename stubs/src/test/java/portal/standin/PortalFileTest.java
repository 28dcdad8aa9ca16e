/*
 * Test of the portal file round trip through the Objects screen's tool bar, on the stand-in for the
 * portal server: a backup of a portal file's objects, uploaded and executed after they changed,
 * brings them back (see DesignerOnScreen).
 */
package portal.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import palio.services.designer.PalioMetaData;
import solvitix.main.Module;
import solvitix.modules.DesignerOnScreen;
import solvitix.project.Session;
import solvitix.util.Language;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.transaction.TransactionContext;

class PortalFileTest extends DesignerOnScreen
{
	private static final OmeaObjectId HELLO = PalioMetaData.objects().getObjectId( 3L ), HELLO_CODE = PalioMetaData.objectTags().getObjectId( 3L );

	@TempDir
	Path files;

	private static boolean written( File zip )
	{
		try( ZipFile file = new ZipFile( zip ) )
		{
			return file.getEntry( "database.xml" ) != null;
		}
		catch( Exception e )
		{
			return false;
		}
	}

	@Test
	void aBackupOfAPortalFilesObjectsUploadedAndExecutedBringsThemBack() throws Exception
	{
		final File portalFile = files.resolve( "portal.zip" ).toFile(), backup = files.resolve( "backup.zip" ).toFile();
		try( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( portalFile ) ) )
		{
			zip.putNextEntry( new ZipEntry( "database.xml" ) );
			zip.write( "<database codes='false'><pool name='objects'><object key='3'/></pool></database>".getBytes( StandardCharsets.UTF_8 ) );
		}
		final Module objects = open( "OBJECT_MANAGER" );
		press( button( objects.getContentPane(), Language.getText( "portal-files.backup.description" ) ) );
		choose( portalFile );
		choose( backup );
		assertEquals( true, ask( true, () -> written( backup ) ) );

		final Session other = logon( "designer", "designer" );
		final TransactionContext change = new TransactionContext( other.palio().context() );
		change.getEditable( HELLO ).setAttribute( "name", "Changed" );
		change.getEditable( HELLO_CODE ).setAttribute( "content", "return 0" );
		change.commit();

		press( button( objects.getContentPane(), Language.getText( "portal-files.upload-execute.description" ) ) );
		accept( Language.getText( "portal-files.upload-execute" ) );
		choose( backup );
		assertEquals( "Hello", ask( "Hello", () -> other.palio().context().get( HELLO ).getAttribute( "name" ) ) );
		assertEquals( "out.println(\"Hello from Groovy\")\nreturn 6 * 7", other.palio().context().get( HELLO_CODE ).getAttribute( "content" ) );
	}
}
