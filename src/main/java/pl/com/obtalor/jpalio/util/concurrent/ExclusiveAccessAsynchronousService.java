/*
 * Wraps another AsynchronousService so that each runnable and task passed on runs its body while
 * holding one shared lock, so across threads at most one body runs at a time. Scheduling and
 * running still happen in the wrapped service; this class only wraps each piece of work. Because
 * the wrapped service sees wrappers rather than the caller's tasks, a map from task to wrapper
 * lets rejectAsynchronized withdraw the right object.
 */
package pl.com.obtalor.jpalio.util.concurrent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ExclusiveAccessAsynchronousService implements AsynchronousService {
	
	/**
	 * Reentrant, so a thread already holding it can enter another wrapped body on that same thread
	 * without blocking itself.
	 */
	private final Lock access = new ReentrantLock();
	
	private final AsynchronousService sharedAsynchronousService;
	
	/**
	 * Synchronized because schedulers and the threads running wrappers may touch it from different
	 * threads. An entry lives from scheduling until its wrapper starts or the task is rejected.
	 */
	private final Map<AsynchronousTask, AsynchronousTask> wrappers = Collections.synchronizedMap(new HashMap<AsynchronousTask, AsynchronousTask>());
	
	public ExclusiveAccessAsynchronousService(AsynchronousService sharedAsynchronousService) {
		this.sharedAsynchronousService = sharedAsynchronousService;
	}
	
	@Override
	public void runSynchronized(final Runnable code) {
		sharedAsynchronousService.runSynchronized(new Runnable() {
			@Override
			public void run() {
				access.lock();
				try {
					// Unlock sits in finally so an exception from the code does not leave the lock
					// held and stall all later work.
					code.run();
				} finally {
					access.unlock();
				}
			}
		});
	}

	@Override
	public void runAsynchronized(String taskName, final AsynchronousTask task) {
		sharedAsynchronousService.runAsynchronized(taskName, remember(task, new AsynchronousTask() {
			@Override
			public void startAsynchronous(TaskHandler taskHandler) {
				// Removes the entry only if it still maps to this wrapper, so a newer wrapper for
				// the same task stays registered. This runs before the lock is taken, so the entry
				// is gone as soon as the wrapper starts, even while it waits for the lock.
				wrappers.remove(task, this);
				access.lock();
				try {
					task.startAsynchronous(taskHandler);
				} finally {
					access.unlock();
				}
			}
		}));
	}

	@Override
	public void runAsynchronized(String taskName, final AsynchronousTask task, long delayInMiliseconds) {
		sharedAsynchronousService.runAsynchronized(taskName, remember(task, new AsynchronousTask() {
			@Override
			public void startAsynchronous(TaskHandler taskHandler) {
				// Same two-argument removal as the undelayed path, done before waiting on the
				// lock.
				wrappers.remove(task, this);
				access.lock();
				try {
					task.startAsynchronous(taskHandler);
				} finally {
					access.unlock();
				}
			}
		}), delayInMiliseconds);
	}

	private AsynchronousTask remember(AsynchronousTask task, AsynchronousTask wrapper) {
		// Scheduling the same task again replaces its earlier wrapper here, so a later rejection
		// reaches only the newest wrapper.
		wrappers.put(task, wrapper);
		return wrapper;
	}

	@Override
	public void rejectAsynchronized(AsynchronousTask task) {
		// Rejection and logging are forwarded without taking the lock; a task scheduled here is
		// known to the shared service only by its wrapper.
		AsynchronousTask wrapper = wrappers.remove(task);
		// Falls back to the task itself when no wrapper is recorded, as after its wrapper has
		// already started.
		sharedAsynchronousService.rejectAsynchronized(wrapper != null ? wrapper : task);
	}
	
	@Override
	public void logError(Exception e) {
		sharedAsynchronousService.logError(e);
	}
}
