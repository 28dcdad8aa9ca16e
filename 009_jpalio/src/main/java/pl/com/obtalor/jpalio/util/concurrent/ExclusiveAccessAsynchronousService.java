package pl.com.obtalor.jpalio.util.concurrent;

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
	 * Rozpoczyna dekorowanie serwisu.
	 */
	public ExclusiveAccessAsynchronousService(AsynchronousService sharedAsynchronousService) {
		this.sharedAsynchronousService = sharedAsynchronousService;
	}

	@Override
	public void runSynchronized(final Runnable code) {
		sharedAsynchronousService.runSynchronized(new Runnable() {
			public void run() {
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
		sharedAsynchronousService.runAsynchronized(taskName, new AsynchronousTask() {
			public void startAsynchronous(TaskHandler worker) {
				access.lock();
				try {
					task.startAsynchronous(worker);
				} finally {
					access.unlock();
				}
			}
		});
	}

	@Override
	public void runAsynchronized(final String taskName, final AsynchronousTask task, final long delayInMiliseconds) {
		sharedAsynchronousService.runAsynchronized(taskName, new AsynchronousTask() {
			public void startAsynchronous(TaskHandler worker) {
				access.lock();
				try {
					task.startAsynchronous(worker);
				} finally {
					access.unlock();
				}
			}
		}, delayInMiliseconds);
	}

	@Override
	public void rejectAsynchronized(AsynchronousTask task) {
		sharedAsynchronousService.rejectAsynchronized(task);
	}

	@Override
	public void logError(Exception error) {
		sharedAsynchronousService.logError(error);
	}
}
