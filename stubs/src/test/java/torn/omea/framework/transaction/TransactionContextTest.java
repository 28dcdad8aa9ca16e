package torn.omea.framework.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.queries.Queries;

class TransactionContextTest
{
	@Test
	void commitStoresAndNotifiesRollbackDropsDeleteRemoves() throws Exception
	{
		final MemoryContext store = new MemoryContext( PalioMetaData.getInstance() );
		final List<TransactionNotice> notices = new ArrayList<TransactionNotice>();
		store.addContextListener( new ContextListener() {
			public void transactionCommited( TransactionNotice notice ) { notices.add( notice ); }
			public void contextOpened() { }
			public void contextClosed() { }
		} );
		final TransactionContext transaction = new TransactionContext( store );

		final OmeaObject created = transaction.newTransitoryObject( Queries.all( PalioMetaData.types() ) );
		created.makePermanent();
		created.setAttribute( "name", "Root" );
		final OmeaObjectId id = created.getId();
		transaction.safepoint();
		assertNull( store.get( id, false ) );
		transaction.commit();
		assertEquals( "Root", store.get( id ).getAttribute( "name" ) );
		assertEquals( Collections.singleton( id ), notices.get( 0 ).getCreatedObjects() );

		transaction.getEditable( id ).setAttribute( "name", "Changed" );
		transaction.safepoint();
		transaction.rollback();
		assertEquals( "Root", store.get( id ).getAttribute( "name" ) );
		assertEquals( 1, notices.size() );

		transaction.getEditable( id ).makeTransitory();
		transaction.commit();
		assertNull( store.get( id, false ) );
		assertEquals( Collections.singleton( id ), notices.get( 1 ).getDeletedObjects() );
	}
}
