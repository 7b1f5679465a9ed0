/*
 * Drives the main activity under Robolectric to check two things: that the help tab's list opens
 * and folds one topic per click, and that a recording config picked in the preferences screen
 * reaches the next recording. Both tests start from AppTestSupport.startMain and call
 * AppTestSupport.idle after UI actions, because tab switches and preference picks only take effect
 * once queued looper work has run. The second test then records through the fake microphone and
 * reads the raw WAV back to check its sample statistics.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvonix.voice_changer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The help tab, and the preferences screen choosing the recording config. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndPreferencesTest {

	@Test
	public void helpTopicOpensAndFolds() {
		MainActivity activity = AppTestSupport.startMain();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("help");
		// Switching tabs queues the tab's content build, so idling first makes help_list findable
		// and filled.
		AppTestSupport.idle();
		ListView list = (ListView) activity.findViewById(R.id.help_list);
		String[] titles = activity.getResources().getStringArray(R.array.help_titles);
		// The adapter has one row per entry of help_titles, and help_contents is indexed in
		// parallel with it.
		assertEquals(titles.length, list.getAdapter().getCount());

		// Each row is fetched fresh from the adapter with no convertView, so every check sees what
		// the adapter reports after the last click rather than a stale view.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(titles[1], ((TextView) row.findViewById(R.id.help_title)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.help_contents).getVisibility());
		// The first click on position 1 opens that topic, and the next click on the same row folds
		// it again.
		list.performItemClick(null, 1, 1);
		row = list.getAdapter().getView(1, null, list);
		TextView contents = (TextView) row.findViewById(R.id.help_contents);
		assertEquals(View.VISIBLE, contents.getVisibility());
		assertEquals(activity.getResources().getStringArray(R.array.help_contents)[1], contents.getText().toString());
		// The open row's icon is checked by the resource id Robolectric records for the drawable,
		// which must be minus_icon.
		assertEquals(R.drawable.minus_icon, shadowOf(((ImageView) row.findViewById(R.id.help_icon)).getDrawable()).getCreatedFromResId());
		list.performItemClick(null, 1, 1);
		row = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.help_contents).getVisibility());
	}

	@Test
	public void configPickedInPreferencesIsTheNextRecordings() throws Exception {
		MainActivity activity = AppTestSupport.startMain();
		// Menu item 1 opens the preferences; Robolectric records the intent instead of launching
		// it, so the test builds the activity from that intent itself.
		shadowOf(activity).clickMenuItem(1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyPreferencesActivity.class.getName(), opened.getComponent().getClassName());

		MyPreferencesActivity preferences = Robolectric.buildActivity(MyPreferencesActivity.class, opened).setup().get();
		ListPreference config = (ListPreference) preferences.findPreference(MyPreferencesActivity.RECORDING_CONFIG);
		CharSequence[] choices = config.getEntryValues();
		assertEquals("auto", choices[0]);
		// Entry 9 is the 8000 Hz choice that the recording below must honour with a sample rate of
		// 8000 and one channel.
		assertEquals("8000, 单声道", choices[9]);
		ListView list = preferences.getListView();
		// Position 0 of the preference list is the recording config, so clicking it opens its
		// choice dialog.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		// the pick posts the dialog's dismissal to its window, which Robolectric leaves unattached
		config.getDialog().dismiss();
		AppTestSupport.idle();
		assertEquals("8000, 单声道", config.getValue());
		// The screen's own button must finish the preferences activity.
		preferences.findViewById(R.id.preferences_button).performClick();
		assertTrue(preferences.isFinishing());

		// The fake microphone is set up before record is pressed, with half a second of sound.
		AppTestSupport.Microphone mic = new AppTestSupport.Microphone(1000, 0.5f);
		activity.findViewById(R.id.record_button).performClick();
		AppTestSupport.waitFor(() -> mic.done() && activity.recordProgressDialog != null && activity.recordProgressDialog.isShowing());
		// The microphone was opened at the picked config's rate and channel count, not the 11025
		// Hz mono used by the other recording tests.
		assertEquals(8000, mic.record.getSampleRate());
		assertEquals(1, mic.record.getChannelCount());
		activity.recordProgressDialog.getStopButton().performClick();
		AppTestSupport.waitFor(() -> activity.recordedDuration.getText().length() > 0);

		// resampled to 11025 Hz keeping the samples' values: no offset, the level of an 11025 Hz take
		short[] raw = AppTestSupport.readSamples(activity.appDataDir + activity.rawRecordingName);
		double sum = 0;
		double squares = 0;
		for (short sample : raw) {
			sum += sample;
			squares += (double) sample * sample;
		}
		// A mean within 20 of zero shows the resampling added no offset.
		assertEquals(0, sum / raw.length, 20);
		// A sine of peak 5000 has an RMS of 5000 divided by the square root of 2, about 3536;
		// rescaled sample values would move it outside the 100 allowed.
		assertEquals(5000 / Math.sqrt(2), Math.sqrt(squares / raw.length), 100);
	}
}
