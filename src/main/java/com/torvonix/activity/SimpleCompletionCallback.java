/*
 * Playback completion callback that cancels and then releases its AudioFilterPlayer, with no
 * follow-up action, unlike CompletionCallback2.
 */
package com.torvonix.activity;

import com.torvonix.AudioFilterPlayer;
import com.torvonix.PlaybackListener2;

final class SimpleCompletionCallback implements PlaybackListener2 {
	
	private final AudioFilterPlayer worker;
	private final MainActivity activity;
	
	SimpleCompletionCallback(MainActivity mainActivity, AudioFilterPlayer worker) {
		this.activity = mainActivity;
		this.worker = worker;
	}

	@Override
	public void onComplete() {
		worker.cancel();
		worker.release();
	}

}
