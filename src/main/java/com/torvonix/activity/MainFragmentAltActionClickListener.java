/*
 * Second main fragment button, routed to MainActivity.onRecordClick through the fragment's
 * getMainActivity at click time.
 */
package com.torvonix.activity;

import android.view.View;

final class MainFragmentAltActionClickListener implements View.OnClickListener {
	
	private final MainActivity.MainFragment fragment;
	
	MainFragmentAltActionClickListener(MainActivity.MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.getMainActivity().onRecordClick();
	}

}
