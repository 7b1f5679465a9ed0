/*
 * Callback told whether playback is now running or stopped.
 */
package com.torvonix;

public interface ProgressListener {
	void onStateChanged(boolean playing);
}
