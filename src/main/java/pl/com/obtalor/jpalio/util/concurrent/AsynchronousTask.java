/*
 * A unit of work started with the handler for its run.
 */
package pl.com.obtalor.jpalio.util.concurrent;

public interface AsynchronousTask {

	void startAsynchronous(TaskHandler taskHandler);
}
