/*
 * Receives a context's committed transactions and its opening and closing.
 */
package torn.omea.framework.core;

import torn.omea.framework.transaction.TransactionNotice;

public interface ContextListener
{
	public void transactionCommited( TransactionNotice notice );
	public void contextOpened();
	public void contextClosed();
}
