/*
 * Seek bar listener that stores each progress value in the activity's recordVolume and shows it in
 * volumeValue; the touch start and stop events are ignored.
 */
package com.torvonix.activity;

import android.widget.SeekBar;

final class PitchSeekBarListener  implements
		SeekBar.OnSeekBarChangeListener {
	
	private final MainActivity.MainFragment fragment;
	
	PitchSeekBarListener(MainActivity.MainFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
		String value = String.valueOf(progress);
		fragment.getMainActivity().recordVolume = progress;
		// Single-digit values get a leading space so the label stays two characters wide, e.g. 7
		// is shown as " 7" while 42 is shown unchanged.
		if(value.length() < 2) {
			value = " " + value;
		}
		fragment.getMainActivity().volumeValue.setText(value);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
	
}
