/*
 * Wraps a QueryResult so that its objects are pulled on a background daemon thread, started by the
 * constructor, into a shared queue that consumers drain through hasNext and next. The queue, the
 * complete flag and the stored exception are all guarded by the fetcher's own monitor. The
 * producer wakes waiting consumers when it adds to an empty queue, finishes, or fails. After a
 * failure, every later consumer call rethrows that exception, even if objects are still queued.
 */
package torn.omea.framework.cache;

import java.util.LinkedList;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.TraceableThread;

public class AsynchronousFetcher extends TraceableThread implements QueryResult
{
	private final LinkedList       queue=new LinkedList();
	private     final QueryResult   result;
    private             boolean    complete=false;
    private             OmeaException exception;
	
	public AsynchronousFetcher( QueryResult result )
	{
		this.result=result;
		setDaemon( true );
		start();
	}

	public void run()
	{
		try
		{
	        while( result.hasNext() )
		        synchronized( this ) {
			    	final boolean needToNotify= queue.isEmpty(); // consumers only wait while the queue is empty
                    queue.add( result.next() );
                    if( needToNotify ) notifyAll();
		        }
	        synchronized( this ) 
			{
	            complete=true;
	            notifyAll();
			}
        }catch( OmeaException _exception )
         {
          synchronized( this ) 
           {
            exception    = _exception;
            notifyAll();
           }
         }
	}

	public boolean hasNext() throws OmeaException
	{
		// Loops because a wakeup may come before anything changes, for example from an interrupt,
		// which is swallowed here, or from a notification that another consumer answered first.
		while( true )
			synchronized( this )
			{
				if( exception != null ) throw exception;
				if( queue.isEmpty() )
			    {
				 if( complete ) return false;
				 try{ wait(); }catch( InterruptedException _exception ){} 
			    }else
		         return true;
			}
	}
	
   public OmeaObject next() throws OmeaException
   {
		while( true )
			synchronized( this )
			{
				if( exception != null ) throw exception;
				if( queue.isEmpty() )
			    {
			     // When the source is exhausted and the queue is empty, next returns null instead
			     // of throwing.
			     if( complete ) return null;
				 try{ wait(); }catch( InterruptedException _exception ){} 
			    }else
			     return( OmeaObject )queue.remove( 0 );
			}
   }
}
