/*
 * Contract for running code synchronously, scheduling named tasks now or after a delay,
 * withdrawing a scheduled task, and reporting errors.
 */
package pl.com.obtalor.jpalio.util.concurrent;

public interface AsynchronousService {

	void runSynchronized(Runnable code);
	
	void runAsynchronized(String taskName, AsynchronousTask task);
	
	void runAsynchronized(String taskName, AsynchronousTask task, long delayInMiliseconds);
	
	void rejectAsynchronized(AsynchronousTask task);
	
	void logError(Exception e);
}
