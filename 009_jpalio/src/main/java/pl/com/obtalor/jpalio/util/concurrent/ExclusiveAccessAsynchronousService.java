/*
 * Decorates another AsynchronousService so that every synchronous and delayed or immediate
 * asynchronous task it passes on runs while holding one shared lock. Asynchronous tasks are
 * wrapped before submission, and each wrapper is remembered under its original task so that a
 * later rejection can cancel the object the delegate actually holds.
 */
package pl.com.obtalor.jpalio.util.concurrent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Dekorator AsynchronousService, który gwarantuje wyłączność wykonania zadań przekazywanych przez ten serwis:
 * każde zadanie synchroniczne i asynchroniczne jest wykonywane pod wspólnym, reentrantnym zamkiem dostępu.
 */
public class ExclusiveAccessAsynchronousService implements AsynchronousService {

	private final Lock access = new ReentrantLock();

	private final AsynchronousService sharedAsynchronousService;

	/**
	 * Maps each original task to its latest pending wrapper; submitting the same task twice
	 * overwrites the entry, so only the newer wrapper can be rejected.
	 */
	private final Map<AsynchronousTask, AsynchronousTask> wrappers = Collections.synchronizedMap(new HashMap<AsynchronousTask, AsynchronousTask>());

	/**
	 * Rozpoczyna dekorowanie serwisu.
	 */
	public ExclusiveAccessAsynchronousService(AsynchronousService sharedAsynchronousService) {
		this.sharedAsynchronousService = sharedAsynchronousService;
	}

	@Override
	public void runSynchronized(final Runnable code) {
		sharedAsynchronousService.runSynchronized(new Runnable() {
			public void run() {
				// The lock is reentrant, so a task that triggers synchronous code on the same
				// thread can lock again without blocking itself.
				access.lock();
				try {
					code.run();
				} finally {
					access.unlock();
				}
			}
		});
	}

	@Override
	public void runAsynchronized(final String taskName, final AsynchronousTask task) {
		sharedAsynchronousService.runAsynchronized(taskName, remember(task, new AsynchronousTask() {
			public void startAsynchronous(TaskHandler worker) {
				// The two-argument remove drops the entry only if it still points to this wrapper,
				// leaving a newer submission of the same task rejectable.
				wrappers.remove(task, this);
				access.lock();
				try {
					task.startAsynchronous(worker);
				} finally {
					access.unlock();
				}
			}
		}));
	}

	@Override
	public void runAsynchronized(final String taskName, final AsynchronousTask task, final long delayInMiliseconds) {
		sharedAsynchronousService.runAsynchronized(taskName, remember(task, new AsynchronousTask() {
			public void startAsynchronous(TaskHandler worker) {
				wrappers.remove(task, this);
				access.lock();
				try {
					task.startAsynchronous(worker);
				} finally {
					access.unlock();
				}
			}
		}), delayInMiliseconds);
	}

	private AsynchronousTask remember(AsynchronousTask task, AsynchronousTask wrapper) {
		wrappers.put(task, wrapper);
		return wrapper;
	}

	@Override
	public void rejectAsynchronized(AsynchronousTask task) {
		AsynchronousTask wrapper = wrappers.remove(task);
		// Without a stored wrapper, because it already started or was never submitted here, the
		// original task is passed through unchanged.
		sharedAsynchronousService.rejectAsynchronized(wrapper != null ? wrapper : task);
	}

	@Override
	public void logError(Exception error) {
		sharedAsynchronousService.logError(error);
	}
}
