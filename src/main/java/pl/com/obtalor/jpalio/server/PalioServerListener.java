/*
 * Callback that PalioServer runs inside its synchronizer after storing newly fetched details.
 */
package pl.com.obtalor.jpalio.server;

public interface PalioServerListener
{
	public void detailsChanged();
}
