/*
 * Adapts ErrorListener to the activity by passing each error message unchanged to
 * MainActivity.showMessage.
 */
package com.torvonix.activity;

import com.torvonix.ErrorListener;

final class MainActivityMessageForwarder implements ErrorListener {
	
	private final MainActivity activity;
	
	MainActivityMessageForwarder(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(String message) {
		activity.showMessage(message);
	}

}
