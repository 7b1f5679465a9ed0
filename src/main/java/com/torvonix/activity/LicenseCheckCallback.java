/*
 * Receives the license checker's verdict and switches ads accordingly: a valid license hides them,
 * while an error or refusal shows them and posts a dialog to the UI thread. activity builds and
 * runs the dialogs, while currentActivity is the one whose ads change and which those dialogs
 * later finish.
 */
package com.torvonix.activity;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.torvonix.Log2;

final class LicenseCheckCallback implements LicenseCheckerCallback
{
	final MainActivity activity;
	MainActivity currentActivity;
	
	public LicenseCheckCallback(MainActivity activity, MainActivity current) 
	{
		this.activity = activity;		
		currentActivity = current;		
	}

	@Override
	public final void allow()
	{
		Log2.logInfo("Android Market License is VALID.");
		// A valid license posts no dialog; it only hides the ads.
		currentActivity.setAdsHidden(true);
	}

	@Override
	public final void applicationError(LicenseCheckerCallback.ApplicationErrorCode reason)
	{
		Log2.logError("Android MARKET License error: " + reason.toString());
		currentActivity.setAdsHidden(false);
		activity.runOnUiThread(new LicenseErrorRunnable(this,reason.toString()));
	}


	@Override
	public final void dontAllow()
	{
		Log2.logInfo("Android Market License is INVALID.");
		currentActivity.setAdsHidden(false);
		activity.runOnUiThread(new InvalidLicenseRunnable(this));
	}
}
