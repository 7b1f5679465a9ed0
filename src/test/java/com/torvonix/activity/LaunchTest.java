/*
 * Checks the launcher's error screen after AppTestSupport makes the store server refuse the
 * connection. The screen is the first child of the content frame and has four children: index 2
 * sends the error details and index 3 exits. Sending goes through a chooser that wraps an
 * ACTION_SEND intent with the subject Initialization Error, and exiting finishes the activity.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher asks the store server, which refuses here, and shows its error screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void refusedStoreServerShowsInitializationErrorWithSendAndExit() throws Exception {
		MobirooActivity activity = AppTestSupport.launchUntilRefused();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

		ViewGroup screen = (ViewGroup) content.getChildAt(0);
		assertEquals(4, screen.getChildCount());
		assertTrue(AppTestSupport.texts(screen).contains("Could not connect to remote location"));

		Button send = (Button) screen.getChildAt(2);
		assertEquals(" Send Error Details ", send.getText().toString());
		send.performClick();
		// Robolectric records the chooser instead of showing it, so the wrapped mail intent can be
		// read from its EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Initialization Error", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		View exit = screen.getChildAt(3);
		exit.performClick();
		assertTrue(activity.isFinishing());
	}
}
