/*
 * Each run asks the activity's adView to load an ad with a new default AdRequest, so adView must
 * already exist.
 */
package com.torvonix.activity;

import com.google.ads.AdRequest;

final class AdLoadRunnable implements Runnable {

	private final MainActivity activity;
	
	AdLoadRunnable(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.adView.loadAd(new AdRequest());		
	}

}
