/*
 * One short example of the web-service client library (pl.com.obtalor.jpalio) against a portal's
 * web services, for instance the stand-in's (see README): it logs on, reads the server's details
 * and the portal's structure, reads an object's content, performs a transaction that adds an
 * object, searches, executes that object, marks it as edited and reads the edition states.
 *
 *   java --add-exports=java.xml/com.sun.org.apache.xerces.internal.dom=ALL-UNNAMED \
 *     -Dcom.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize=true -cp "target/designer.jar:target/lib/*" \
 *     examples/PortalClientExample.java [host:port] [instance] [user] [password]
 */
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import pl.com.obtalor.jpalio.login.LoginServiceClient;
import pl.com.obtalor.jpalio.portal.PalioFolder;
import pl.com.obtalor.jpalio.portal.PalioFolderElement;
import pl.com.obtalor.jpalio.portal.PalioObject;
import pl.com.obtalor.jpalio.portal.PalioPage;
import pl.com.obtalor.jpalio.portal.Portal;
import pl.com.obtalor.jpalio.portal.PortalStructure;
import pl.com.obtalor.jpalio.portal.PortalStructureDeltaData;
import pl.com.obtalor.jpalio.portal.versionControl.ObjectEditionState;
import pl.com.obtalor.jpalio.server.PalioServer;
import pl.com.obtalor.jpalio.util.concurrent.AsynchronousService;
import pl.com.obtalor.jpalio.util.concurrent.AsynchronousTask;
import pl.com.obtalor.jpalio.util.concurrent.TaskHandler;

public class PortalClientExample
{
	/** Runs the library's work on the calling thread, one piece at a time, and prints its errors. */
	static class Worker implements AsynchronousService, TaskHandler
	{
		/**
		 * The method is synchronized on the worker, so code handed in from different threads runs
		 * one piece after another, each on its caller's thread.
		 */
		public synchronized void runSynchronized( Runnable code )
		{
			code.run();
		}

		/**
		 * The task starts at once on the calling thread, with this worker as its handler; the task
		 * name is not used.
		 */
		public void runAsynchronized( String taskName, AsynchronousTask task )
		{
			task.startAsynchronous( this );
		}

		/**
		 * The delay is not waited for: the task starts immediately, just like the two-argument
		 * form.
		 */
		public void runAsynchronized( String taskName, AsynchronousTask task, long delayInMiliseconds )
		{
			task.startAsynchronous( this );
		}

		/**
		 * Rejecting a task does nothing here.
		 */
		public void rejectAsynchronized( AsynchronousTask task ) { }

		public void logError( Exception e )
		{
			e.printStackTrace();
		}

		public AsynchronousService getService()
		{
			return this;
		}

		/**
		 * Task names given to the handler are dropped.
		 */
		public void setTask( String taskName ) { }
	}

	public static void main( String[] args ) throws Exception
	{
		// Each argument missing from the end keeps its default; with one argument only the host
		// changes, and instance, user and password stay "demo" and "designer".
		final String host = args.length > 0 ? args[0] : "127.0.0.1:8080", instance = args.length > 1 ? args[1] : "demo",
			user = args.length > 2 ? args[2] : "designer", password = args.length > 3 ? args[3] : "designer";
		final Worker worker = new Worker();

		// Logs on with the same credentials the portal is given below; the result of login is not
		// used.
		new LoginServiceClient( host, "palio", instance, user, password ).getSEI().login();
		System.out.println( "Logged on to " + instance + " as " + user );
		final PalioServer server = new PalioServer( "portal", host, "palio" );
		// The worker serves as the server's asynchronous service, so any task started through it
		// runs on this thread before the call returns.
		server.connect( worker );
		System.out.println( "Server details: " + server.getDetails() );

		final Portal portal = new Portal( "portal", host, "palio", instance, user, password, worker );
		// The structure's version stays null until it has been loaded, so the loop below polls
		// every 100 ms, with no limit on how long it waits.
		final PortalStructure structure = portal.getStructure();
		while( structure.getVersion() == null ) Thread.sleep( 100 );
		System.out.println( "Structure of " + portal + ", version " + structure.getVersion() + ":" );
		for( PalioFolder folder : structure.getFolders().values() )
		{
			System.out.print( "  folder " + folder.getPresentationName() + " holds" );
			// Prints all of the folder's children by their simple codes, on the folder's line.
			for( PalioFolderElement element : folder.getChildren() ) System.out.print( " " + element.getSimpleCode() );
			System.out.println();
		}
		for( PalioPage page : structure.getPages().values() )
			System.out.println( "  page " + page.getPresentationName() + ": header " + page.getHeader().getCode() + ", body " + page.getBody().getCode() );
		// The rest of the example relies on an object coded "hello": its content is printed, and
		// its parent and type id are reused for the new object.
		final PalioObject hello = structure.getObjectByCode( "hello" );
		System.out.println( "Content of " + hello.getPresentationName() + ": " + structure.getObjectContent( hello.getId(), worker ) );

		// Takes the next value of the object sequence, so the new object gets an id handed out by
		// the portal.
		final long id = structure.getSequence( PortalStructure.OBJECTS, worker );
		final PortalStructureDeltaData transaction = new PortalStructureDeltaData();
		// Built with the new id, hello's parent and type id, and script content that prints a line
		// and returns the length of 'example', 7; with id 42 the third argument reads "example42",
		// which contains the search text used below.
		transaction.getObjects().put( id, new PalioObject( id, hello.getParentId(), "example" + id, "Example", "Added by the example", false, hello.getTypeId(),
			"out.println(\"Hello from the example\")\nreturn 'example'.length()", null, new Date(), new Date() ) );
		structure.performTransaction( transaction, worker );
		// Read back from the structure by id after the transaction; if the structure does not hold
		// it, the next line throws a NullPointerException.
		final PalioObject added = structure.getObjects().get( id );
		System.out.println( "Added " + added.getPresentationName() + " to folder " + added.getParent().getCode() + ", structure version " + structure.getVersion() );

		// Arrays.toString prints the found results as one bracketed list.
		System.out.println( "Objects found by \"example\": " + Arrays.toString( portal.getSearchService().searchObjects( "example", true ) ) );
		System.out.println( "Executing " + added.getCode() + ": " + portal.getExecutionService().executeObject( id ) );
		// Only the new object is marked as edited; the loop below then prints the editors and the
		// last save of every object in the edition state.
		portal.getVersionControlService().markObjectsAsEdited( Collections.singleton( id ) );
		for( Map.Entry<Long, ObjectEditionState> state : portal.getVersionControlService().getEditionState().entrySet() )
			System.out.println( "Object " + state.getKey() + ": edited by " + state.getValue().getEditors() + ", last saved by " + state.getValue().getLastSaveUser() + " at " + state.getValue().getLastSave() );
	}
}
