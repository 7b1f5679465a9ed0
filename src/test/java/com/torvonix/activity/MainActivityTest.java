/*
 * Starts MainActivity under Robolectric and checks its start-up. The tab test expects three tabs
 * whose views lay out inside the window, the activity registered as AppContext.itemListener, and a
 * licence error dialog whose positive button finishes the activity. The storage test marks
 * external storage as removed before the activity is built, then expects an SD CARD dialog that
 * finishes the activity only once it is answered.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;

import com.torvonix.AppContext;
import com.torvonix.voice_changer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The main screen's start-up checks, tabs and licence gate. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensThreeTabsBehindTheRefusedLicence() {
		MainActivity activity = AppTestSupport.startMain();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		String[] tags = { "main", "favorites", "help" };
		int[] tabViews = { R.id.record_button, R.id.favorites_list, R.id.help_list };
		// The decor view's height bounds every tab: each checked view's bottom edge in window
		// coordinates may not pass it.
		int windowHeight = activity.getWindow().getDecorView().getHeight();
		for (int i = 0; i < tags.length; i++) {
			assertTrue(shadowOf(tabs).getSpecByTag(tags[i]) != null);
			tabs.setCurrentTabByTag(tags[i]);
			AppTestSupport.idle();
			// laid out with a real height inside the window, not squeezed to 0 px by the ad banner
			View view = activity.findViewById(tabViews[i]);
			int[] at = new int[2];
			view.getLocationInWindow(at);
			assertTrue(view.isShown() && view.getHeight() > 0 && at[1] + view.getHeight() <= windowHeight);
		}
		assertEquals(activity, AppContext.itemListener);

		// After start-up the most recent dialog must be the licence error, still showing.
		AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(licence.isShowing());
		assertEquals("LICENSE ERROR", shadowOf(licence).getTitle().toString());
		licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cardNotMountedAsksForItAndExits() {
		// This is set before the activity is built so that its start-up check sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.idle();
		boolean found = false;
		// Several dialogs may have been shown, so the loop picks the SD CARD one by its title and
		// checks that the activity does not finish until the button is pressed.
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "SD CARD".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
				assertEquals(activity.getString(R.string.sdcard_needs_to_be_mounted), shadowOf((AlertDialog) dialog).getMessage().toString());
				assertFalse(activity.isFinishing());
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				AppTestSupport.idle();
				found = true;
			}
		}
		assertTrue(found);
		assertTrue(activity.isFinishing());
	}
}
