package torn.omea.framework.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;

class ObjectCacheContextTest
{
	/** A store where another user renames an object just after it was read. */
	private static class RenamedWhileRead extends MemoryContext
	{
		OmeaObjectId renamed;

		RenamedWhileRead()
		{
			super( PalioMetaData.getInstance() );
		}

		public OmeaObject get( OmeaObjectId id, boolean errorIfNone ) throws OmeaException
		{
			final OmeaObject read = super.get( id, errorIfNone );
			if( id.equals( renamed ) )
			{
				renamed = null;
				final TransactionContext transaction = new TransactionContext( this );
				transaction.getEditable( id ).setAttribute( "name", "Changed" );
				transaction.commit();
			}
			return read;
		}
	}

	@Test
	void anObjectChangedWhileItWasReadIsReadAgain() throws Exception
	{
		final RenamedWhileRead store = new RenamedWhileRead();
		final TransactionContext transaction = new TransactionContext( store );
		final OmeaObject created = transaction.newTransitoryObject( Queries.all( PalioMetaData.types() ) );
		created.makePermanent();
		created.setAttribute( "name", "Root" );
		transaction.commit();
		final ObjectCacheContext cache = new ObjectCacheContext( store );

		store.renamed = created.getId();
		assertEquals( "Root", cache.get( created.getId() ).getAttribute( "name" ) );
		assertEquals( "Changed", cache.get( created.getId() ).getAttribute( "name" ) );
	}
}
