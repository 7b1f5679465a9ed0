package com.torvonix.activity;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (README): the launcher as Android starts it,
 * then the main screen behind the store gate, each printed as the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		View launcherScreen = AppTestSupport.launchUntilRefused().findViewById(android.R.id.content);
		System.out.println("== launcher screen (store server refused) ==\n" + AppTestSupport.texts(launcherScreen));

		MainActivity main = AppTestSupport.startMain();
		System.out.println("== main screen, main tab ==\n" + AppTestSupport.texts(main.findViewById(android.R.id.content)));
		System.out.println("== dialog over it ==\n" + org.robolectric.Shadows.shadowOf(
				org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
