package torn.omea.framework.queries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import torn.omea.framework.cache.ObjectCacheContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.errors.TooManyObjectsException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.transaction.TransactionContext;

class QueriesTest
{
	private static final SimplePool types = PalioMetaData.types(), objects = PalioMetaData.objects();

	private static OmeaObjectId create( TransactionContext transaction, SimplePool pool, String name, OmeaObjectId reference ) throws Exception
	{
		final OmeaObject object = transaction.newTransitoryObject( Queries.all( pool ) );
		object.makePermanent();
		object.setAttribute( "name", name );
		object.setReference( pool == types ? "parent" : "type", reference );
		return object.getId();
	}

	private static Set<OmeaObjectId> select( OmeaContext context, Query query ) throws Exception
	{
		final Set<OmeaObjectId> found = new HashSet<OmeaObjectId>();
		for( QueryResult result = context.select( query ); result.hasNext(); ) found.add( result.next().getId() );
		return found;
	}

	@Test
	void queriesSelectTheObjectsTheyName() throws Exception
	{
		final MemoryContext store = new MemoryContext( PalioMetaData.getInstance() );
		final TransactionContext transaction = new TransactionContext( store );
		final OmeaObjectId root = create( transaction, types, "Root", null );
		final OmeaObjectId child = create( transaction, types, "Child", root );
		final OmeaObjectId alpha = create( transaction, objects, "alpha", root );
		final OmeaObjectId beta = create( transaction, objects, "Beta", child );
		final OmeaObjectId another = create( transaction, objects, "another_one", root );
		transaction.commit();

		final Query rootObjects = Queries.refAccess( objects, "type", root );
		final Query startsWithA = Queries.isLike( OmeaFunctions.attribute( objects, "name" ), "a%", true );
		assertEquals( new HashSet<OmeaObjectId>( Arrays.asList( alpha, another ) ), select( store, Queries.and( rootObjects, startsWithA ) ) );
		assertEquals( Collections.singleton( beta ), select( store, Queries.not( rootObjects ) ) );
		assertEquals( Collections.singleton( another ), select( store, Queries.isLike( OmeaFunctions.attribute( objects, "name" ), "%\\_%", true ) ) );
		assertEquals( Collections.singleton( beta ), select( store, Queries.isLike( OmeaFunctions.attribute( objects, "name" ), "b%", false ) ) );
		assertEquals( Collections.singleton( child ), select( store, Queries.refAccessOneOf( types, "parent", Collections.singleton( root ) ) ) );
		assertEquals( Collections.emptySet(), select( store, Queries.none( objects ) ) );
		assertThrows( TooManyObjectsException.class, () -> store.select( Queries.all( objects ), 2 ).hasNext() );

		final ObjectCacheContext cache = new ObjectCacheContext( store );
		assertThrows( OmeaObjectUnavailableException.class, () -> startsWithA.fitsCached( cache, alpha ) );
		cache.get( alpha );
		assertTrue( startsWithA.fitsCached( cache, alpha ) );
	}
}
