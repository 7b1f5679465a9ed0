package com.torvonix;

/**
 * This should be called by the recording thread to signal that it is successfully finished
 *
 */
public interface CompletionListener {
	/**
	 * WaveRecorder calls this only in file mode, after the header is completed.
	 */
	public void onComplete();
}
