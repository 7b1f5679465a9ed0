/*
 * Playback completion callback that stops and frees its AudioFilterPlayer, then, when a follow-up
 * Runnable was supplied, posts it to the activity's UI thread.
 */
package com.torvonix.activity;

import com.torvonix.AudioFilterPlayer;
import com.torvonix.PlaybackListener2;

final class CompletionCallback2 implements PlaybackListener2 {
	
	private final MainActivity activity;
	private final AudioFilterPlayer worker;
	private final Runnable onComplete;
	CompletionCallback2(MainActivity activity,
			AudioFilterPlayer worker,
			Runnable onComplete) {
		this.activity = activity;
		this.worker = worker;
		this.onComplete = onComplete;
	}

	@Override
	public void onComplete() {
		// Cancel runs before release so the player stops first; a null onComplete skips the UI
		// step entirely.
		worker.cancel();
		worker.release();
		if(onComplete != null) {
			activity.runOnUiThread(onComplete);
		}
	}

}
