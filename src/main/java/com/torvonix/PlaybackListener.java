/*
 * Callbacks for when a preview file is ready and when it is dismissed.
 */
package com.torvonix;

public interface PlaybackListener {
	public void onFileReady(String currentSourcePath, String previewFilePath, int durationMillis, int length);
	public void onDismissed();
}
