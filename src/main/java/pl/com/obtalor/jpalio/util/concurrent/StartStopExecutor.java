/*
 * Runs a Callable over and over on its own named thread. It pauses validDelay milliseconds after a
 * successful call and invalidDelay after a failed one, which is logged. setRunning starts the
 * thread, asks it to stop after the current round, or drops it. currentBackgroundThread is the
 * shared switch: a thread keeps looping only while it is the one stored there, and it checks this
 * under the executor's monitor at each step.
 */
package pl.com.obtalor.jpalio.util.concurrent;

import java.util.concurrent.Callable;

public class StartStopExecutor {

	public static enum Mode {
		RUN_CYCLE,
		RUN_ONCE,
		NO_RUN
	} 
	
	private final AsynchronousService logger;
	
	private final String backgroundExecutorName;
	private final Callable task;
	
	private final int validDelay;
	private final int invalidDelay;
	
	private BackgroundThread currentBackgroundThread = null;
	private boolean stopAfterNext = false;
	
	public StartStopExecutor(String backgroundExecutorName, Callable task, int validDelay, int invalidDelay, AsynchronousService logger) {
		this.backgroundExecutorName = backgroundExecutorName;
		this.task = task;
		this.validDelay = validDelay;
		this.invalidDelay = invalidDelay;
		this.logger = logger;
	}
	
	/**
	 * Example: RUN_ONCE on an idle executor starts a thread that calls the task once, sleeps
	 * validDelay, then clears the field and exits. RUN_ONCE while cycling only makes the running
	 * thread stop after its current round, and a RUN_CYCLE before that point cancels the stop.
	 */
	public synchronized void setRunning(Mode running) {
		switch (running) {
			case NO_RUN :
				// Clearing the reference neither interrupts the thread nor waits for it; the
				// thread exits at its next check, after any call in progress finishes.
				currentBackgroundThread = null;
				break;
			case RUN_CYCLE:
				stopAfterNext = false;
				// If NO_RUN came just before while an old thread is still inside a call, a new
				// thread starts here. The old one sees it is no longer current and returns at its
				// next check.
				if (currentBackgroundThread == null) {
					currentBackgroundThread = new BackgroundThread();
					currentBackgroundThread.start();
				}
				break;
			case RUN_ONCE:
				stopAfterNext = true;
				if (currentBackgroundThread == null) {
					currentBackgroundThread = new BackgroundThread();
					currentBackgroundThread.start();
				}
				break;
		}
	}
	
	private class BackgroundThread extends Thread {
		
		private BackgroundThread() {
			super(backgroundExecutorName);
		}
		
		
		
		@Override
		public void run() {
			while (true) {
				synchronized (StartStopExecutor.this) {
					if (currentBackgroundThread != this) {
						return;
					}
				}
				
				try {
					// Holding the task's monitor keeps calls from overlapping among threads that
					// lock the same Callable, such as an old and a new background thread. The
					// second check inside catches a switch made while this thread was waiting.
					synchronized (task) {
						synchronized (StartStopExecutor.this) {
							if (currentBackgroundThread != this) {
								return;
							}
						}
						task.call();
					}
					
					// An interruption only cuts the pause short; the loop goes on to its checks.
					try { sleep(validDelay); } catch (InterruptedException ie) {}
				} catch (Exception e) { 
					logger.logError(e);
					try { sleep(invalidDelay); } catch (InterruptedException ie) {}
				}
				
				synchronized (StartStopExecutor.this) {
					if (currentBackgroundThread != this) {
						return;
					}
					// Reached only after the pause, so a one-shot run keeps the thread alive for
					// one delay before clearing the field.
					if (stopAfterNext) {
						currentBackgroundThread = null;
						return;
					}
				}
			}
		}
		
	}
	
}
