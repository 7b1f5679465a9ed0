/*
 * Callback with one method, onComplete, for the end of playback.
 */
package com.torvonix;

public interface PlaybackListener2 {

	public void onComplete();

}
