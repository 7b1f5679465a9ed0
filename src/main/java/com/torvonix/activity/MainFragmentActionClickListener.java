/*
 * Main fragment button handler that calls onMainActionClick on the activity, which it looks up
 * through the fragment at each click.
 */
package com.torvonix.activity;

import android.view.View;

final class MainFragmentActionClickListener implements View.OnClickListener {
	
	private final MainActivity.MainFragment fragment;
	
	MainFragmentActionClickListener(MainActivity.MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.getMainActivity().onMainActionClick();
	}

}
