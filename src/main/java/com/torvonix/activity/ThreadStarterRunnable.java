/*
 * Each run starts a new BackgroundTaskThread, so recording runs off the caller's thread and run
 * returns without waiting.
 */
package com.torvonix.activity;

final class ThreadStarterRunnable implements Runnable {

	final TaskCompletionCallback owner;
	
	ThreadStarterRunnable(TaskCompletionCallback taskCompletionCallback) {
		owner = taskCompletionCallback;
	}

	@Override
	public final void run() {
		Thread workerThread = new 	BackgroundTaskThread(this);
		workerThread.start();
	}

}
