/*
 * Stand-in for the licence server's checker. The licence server is not rebuilt: this checker
 * always refuses, so every check answers dontAllow().
 */
package com.android.vending.licensing;

public class LicenseChecker {
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}
}
