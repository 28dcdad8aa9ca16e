/*
 * Stand-in for the portal server (not part of the designer): an object store that keeps the
 * portal's own rules: each object has an "object tags" row of the same key (its code), made with
 * the object and deleted with it; a row saved without its "create-date" gets the time it is saved.
 * It keeps the last state of each object deleted, for the archive.
 */
package portal.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import palio.services.designer.PalioMetaData;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNoticeDeliverConfirmation;

class PortalContext extends MemoryContext
{
	/** The last state of the objects deleted, by id, until the archive takes it. */
	final Map<OmeaObjectId, OmeaObject> deleted = new ConcurrentHashMap<OmeaObjectId, OmeaObject>();

	PortalContext( ContextMetaData metadata )
	{
		super( metadata );
	}

	public IsolatedContext createTransaction()
	{
		final IsolatedContext transaction = super.createTransaction();
		return new IsolatedContext() {
			public Object getTransactionId()
			{
				return transaction.getTransactionId();
			}

			public QueryResult select( Query query )
			{
				return transaction.select( query );
			}

			public OmeaObject get( OmeaObjectId id ) throws OmeaException
			{
				return transaction.get( id );
			}

			public OmeaObject get( OmeaObjectId id, boolean errorIfNone ) throws OmeaException
			{
				return transaction.get( id, errorIfNone );
			}

			public void updateObjects( Collection<OmeaObject> objects ) throws OmeaException
			{
				keepDeleted( transaction, objects );
				transaction.updateObjects( objects );
				final List<OmeaObject> tags = tags( transaction, objects );
				keepDeleted( transaction, tags );
				transaction.updateObjects( tags );
			}

			public OmeaObject buildTransitoryObject( Query query ) throws OmeaException
			{
				return transaction.buildTransitoryObject( query );
			}

			public TransactionNoticeDeliverConfirmation commitAndClose() throws OmeaException
			{
				return transaction.commitAndClose();
			}

			public void rollbackAndClose() throws OmeaException
			{
				transaction.rollbackAndClose();
			}
		};
	}

	private void keepDeleted( IsolatedContext transaction, Collection<OmeaObject> objects ) throws OmeaException
	{
		for( OmeaObject object : objects )
		{
			final OmeaObject last = object.isPermanent() ? null : transaction.get( object.getId(), false );
			if( last != null ) deleted.put( object.getId(), last );
		}
	}

	private static List<OmeaObject> tags( IsolatedContext transaction, Collection<OmeaObject> objects ) throws OmeaException
	{
		final List<OmeaObject> tags = new ArrayList<OmeaObject>();
		for( OmeaObject object : objects )
		{
			if( object.isPermanent() && object.getPool().isAttribute( "create-date" ) && object.getAttribute( "create-date" ) == null )
			{
				final OmeaObject dated = object.getEditableCopy( null );
				dated.setAttribute( "create-date", new Date() );
				tags.add( dated );
			}
			if( !object.getPool().equals( PalioMetaData.objects() ) ) continue;
			final OmeaObjectId tagId = PalioMetaData.objectTags().getObjectId( ( ( SimplePool.Id )object.getId() ).getKey() );
			final OmeaObject tag = transaction.get( tagId, false );
			if( object.isPermanent() && tag == null )
			{
				final OmeaObject created = tagId.getPool().getFactory().createObject( tagId, false );
				created.makePermanent();
				created.setReference( "master", object.getId() );
				created.setAttribute( "content", "" );
				tags.add( created );
			}
			else if( !object.isPermanent() && tag != null ) tags.add( PortalStore.deleted( tag ) );
			if( object.isPermanent() && object.getReference( "tag" ) == null )
			{
				final OmeaObject tagged = object.getEditableCopy( null );
				tagged.setReference( "tag", tagId );
				tags.add( tagged );
			}
		}
		return tags;
	}
}
