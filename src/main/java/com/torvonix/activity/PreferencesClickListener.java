/*
 * Forwards a button click to MyPreferencesActivity.onPreferenceButtonClick, where the actual
 * handling lives.
 */
package com.torvonix.activity;

import android.view.View;

final class PreferencesClickListener  implements View.OnClickListener {

	private final MyPreferencesActivity activity;
	
	PreferencesClickListener(MyPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.onPreferenceButtonClick();
		
	}

}
