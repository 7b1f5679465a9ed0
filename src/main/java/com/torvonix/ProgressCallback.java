package com.torvonix;

/**
 * curr is the recorded time so far, and max is WaveRecorder's 72000 tenths limit.
 */
public interface ProgressCallback {
	//all times are in tenths of a second
	public void onProgress(int curr, int max);
}
