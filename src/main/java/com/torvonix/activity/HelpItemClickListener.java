/*
 * Routes a tap on a help list row to MainActivity.onHelpItemClick with its position, fetching the
 * activity from the fragment on each click.
 */
package com.torvonix.activity;

import android.view.View;
import android.widget.AdapterView;

final class HelpItemClickListener implements AdapterView.OnItemClickListener {
	private final MainActivity.HelpFragment fragment;
	
	HelpItemClickListener(MainActivity.HelpFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		fragment.getMainActivity().onHelpItemClick(position);
	}
}
