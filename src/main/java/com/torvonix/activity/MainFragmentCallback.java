/*
 * Completion listener that tells the activity playback has finished by calling onPlaybackComplete
 * with null, reaching the activity through the fragment.
 */
package com.torvonix.activity;

import com.torvonix.CompletionListener;

final class MainFragmentCallback implements CompletionListener {
	
	private final MainActivity.MainFragment fragment;
	
	MainFragmentCallback(MainActivity.MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete() {
		fragment.getMainActivity().onPlaybackComplete(null);
		
	}

}
