/*
 * Routes a tap on a favorites list row to MainActivity.onListItemClick with the row position,
 * looking the activity up through the fragment on every click.
 */
package com.torvonix.activity;

import android.view.View;
import android.widget.AdapterView;

final class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
	
	private final MainActivity.FavoritesFragment fragment;
	
	FavoritesItemClickListener(MainActivity.FavoritesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		fragment.getMainActivity().onListItemClick(position);		
	}

}
