package torn.omea.framework.transaction;

/**
 * The notice of a committed transaction; once the committer has it, confirmNoticeDelivered
 * closes the transaction and tells the listeners.
 */
public interface TransactionNoticeDeliverConfirmation
{
	public TransactionNotice getNotice();
	public void confirmNoticeDelivered();
}
