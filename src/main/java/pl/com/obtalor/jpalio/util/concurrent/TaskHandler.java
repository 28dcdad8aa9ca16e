/*
 * Passed to a started task; it supplies the service the task runs under and lets the task record a
 * name.
 */
package pl.com.obtalor.jpalio.util.concurrent;

public interface TaskHandler {
	
	AsynchronousService getService();
	
	void setTask(String taskName);
}
