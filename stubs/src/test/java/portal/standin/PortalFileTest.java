/*
 * Test of the stand-in's portal-file import against the designer's CreatePortalFileProcess: a file
 * written from a few objects, by key or by code, reads back as the same objects.
 */
package portal.standin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import palio.services.designer.PalioMetaData;
import palio.services.portal.importing.MergeOption;
import palio.services.portal.importing.PortalImportOptions;
import solvitix.portal.CreatePortalFileProcess;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.meta.StandardContextMetaData;
import torn.omea.framework.queries.Queries;

class PortalFileTest
{
	private static final String SOURCE = "<context>"
		+ "<object pool='types' key='5'><code>app</code><name>App</name></object>"
		+ "<object pool='types' key='6'><code>web</code><parent>5</parent></object>"
		+ "<object pool='mime types' key='2'><name>HTML</name><value>text/html</value></object>"
		+ "<object pool='objects' key='7'><code>hello</code><name>Hello &amp; co</name><type>6</type><compression>true</compression><created>2020-01-02 03:04:05.678</created></object>"
		+ "<object pool='object tags' key='7'><master>7</master><content>out.println(\"&lt;b&gt;\")</content></object>"
		+ "<object pool='media' key='8'><code>logo</code><fileName>logo.png</fileName><type>6</type><mimeType>2</mimeType><content>8</content></object>"
		+ "<object pool='media contents' key='8'><master>8</master><content>AAEC/w==</content></object>"
		+ "<object pool='pages' key='9'><code>start</code><type>6</type><body>7</body><mimeType>2</mimeType><protected>false</protected></object>"
		+ "<object pool='privs' key='4'><code>see</code><type>5</type></object>"
		+ "<object pool='pages privs' left='9' right='4'/>"
		+ "<object pool='globals' key='site.title'><value>Demo</value></object>"
		+ "</context>";

	@TempDir
	Path dir;

	private static MemoryContext context( String objects ) throws Exception
	{
		final MemoryContext context = new PortalContext( PalioMetaData.getInstance() );
		PortalStore.importObjects( context.createTransaction(), context.getMetaData(),
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( objects.getBytes( "UTF-8" ) ) ).getDocumentElement(), null );
		return context;
	}

	/** Writes all the context's objects of the pools a portal import knows into a portal file. */
	private File portalFile( MemoryContext source, boolean codes ) throws Exception
	{
		final CreatePortalFileProcess process = new CreatePortalFileProcess( null, codes );
		for( OmeaPool pool : PortalImportOptions.getPools() ) process.addObjects( source.select( Queries.all( pool ) ) );
		final File file = dir.resolve( "portal.zip" ).toFile();
		process.exportAll( source, file );
		process.join();
		return file;
	}

	private static Set<String> objects( MemoryContext context ) throws Exception
	{
		final Set<String> found = new TreeSet<String>();
		for( Object poolId : ( ( StandardContextMetaData )context.getMetaData() ).getPoolIds() )
		{
			final OmeaPool pool = context.getMetaData().getPool( ( String )poolId );
			for( OmeaObject object : PortalStore.all( context, pool ) )
			{
				final StringBuilder text = new StringBuilder( object.getId().toString() );
				for( String slot : pool.getSlotCollection() )
				{
					final Object value = pool.isReference( slot ) ? object.getReference( slot ) : object.getAttribute( slot );
					text.append( ' ' ).append( slot ).append( '=' ).append( value instanceof byte[] ? Arrays.toString( ( byte[] )value ) : value );
				}
				found.add( text.toString() );
			}
		}
		return found;
	}

	@Test
	void aFileByKeyReadsBackAsTheSameObjects() throws Exception
	{
		final MemoryContext source = context( SOURCE ), target = context( "<context/>" );
		FileServices.importPortalFile( target, Files.readAllBytes( portalFile( source, false ).toPath() ), new PortalImportOptions() );
		assertEquals( objects( source ), objects( target ) );
	}

	@Test
	void aFileByCodeMergesIntoThePortalsObjectsOfTheSameCodes() throws Exception
	{
		final MemoryContext target = context( "<context>"
			+ "<object pool='types' key='1'><code>app</code></object>"
			+ "<object pool='mime types' key='1'><value>text/html</value></object>"
			+ "<object pool='objects' key='1'><code>hello</code><type>1</type></object>"
			+ "<object pool='object tags' key='1'><master>1</master><content>old</content></object>"
			+ "<object pool='media' key='1'><code>logo</code><type>1</type></object>"
			+ "<object pool='media contents' key='1'><master>1</master><content>AA==</content></object>"
			+ "</context>" );
		final PortalImportOptions options = new PortalImportOptions();
		options.setOptionsFor( PalioMetaData.media(), MergeOption.NOTHING );
		FileServices.importPortalFile( target, Files.readAllBytes( portalFile( context( SOURCE ), true ).toPath() ), options );

		final OmeaObject hello = target.get( PalioMetaData.objects().getObjectId( 1L ) ), web = target.get( hello.getReference( "type" ) );
		assertEquals( "Hello & co", hello.getAttribute( "name" ) );
		assertEquals( "out.println(\"<b>\")", target.get( hello.getReference( "tag" ) ).getAttribute( "content" ) );
		assertEquals( "web", web.getAttribute( "code" ) );
		assertEquals( PalioMetaData.types().getObjectId( 1L ), web.getReference( "parent" ) );
		assertEquals( hello.getId(), PortalStore.find( target, PalioMetaData.pages(), "code", "start" ).get( 0 ).getReference( "body" ) );
		assertArrayEquals( new byte[] { 0 }, ( byte[] )target.get( PalioMetaData.mediaContents().getObjectId( 1L ) ).getAttribute( "content" ) );
		assertEquals( 1, PortalStore.all( target, PalioMetaData.media() ).size() );
	}
}
