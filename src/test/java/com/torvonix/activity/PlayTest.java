/*
 * Tests effect selection and playback on MainActivity, and also the effect filters and
 * PlaybackThread on their own. Most tests write a two-second sine as the current recording and
 * pick an effect by its index in the effect dialog. They then press play and, once the reset
 * dialog has come and gone, compare what AppTestSupport.Speaker captured with the recording. The
 * indexes used are 4 for robot, 5 for echo, 11 for loud and 12 for reverse. The filter tests call
 * initialize before process and derive their expected samples from AudioUtils.getSampleRate.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.torvonix.AudioUtils;
import com.torvonix.PlaybackThread;
import com.torvonix.TextDialog;
import com.torvonix.effects.FlangerFilter;
import com.torvonix.effects.GainFilter;
import com.torvonix.effects.RingModulatorFilter;
import com.torvonix.effects.TremoloFilter;
import com.torvonix.voice_changer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Picking an effect and playing the recording through it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * Two seconds of samples at the test rate; played lengths below are measured as fractions of
	 * this.
	 */
	static final int COUNT = 2 * AppTestSupport.RATE;
	/**
	 * Shared by all tests and never written, so every comparison is against the same samples.
	 */
	static final short[] RECORDING = AppTestSupport.sine(COUNT, AppTestSupport.RATE, 8000);

	MainActivity activity;

	@Before
	public void start() {
		activity = AppTestSupport.startMain();
	}

	void recordingExists() throws Exception {
		// Puts the WAV where play looks for the current recording, so the tests need no record
		// step.
		AppTestSupport.writeWav(activity.appDataDir + activity.currentRecordingName, RECORDING);
	}

	static void pick(MainActivity activity, int effect) {
		activity.findViewById(R.id.effect_button).performClick();
		// The index is a position in the effects dialog; idling applies the pick before play is
		// pressed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(effect);
		AppTestSupport.idle();
	}

	/** Presses play and waits until the progress dialog has come and gone. */
	static void play(MainActivity activity) throws Exception {
		activity.findViewById(R.id.play_button).performClick();
		// The wait ends once no action is pending and the reset dialog exists but is no longer
		// showing; the null check covers the moment before play has created it.
		AppTestSupport.waitFor(() -> activity.pendingAction == null && activity.resetDialog != null
				&& !activity.resetDialog.isShowing());
	}

	/** Plays the recording through the effect and returns what the speaker got. */
	short[] playThrough(int effect) throws Exception {
		pick(activity, effect);
		// The speaker is created before play is pressed, so it is in place when playback starts
		// writing.
		AppTestSupport.Speaker speaker = new AppTestSupport.Speaker();
		play(activity);
		return speaker.samples();
	}

	@Test
	public void effectButtonListsTheEffectsAndShowsThePick() throws Exception {
		Button button = (Button) activity.findViewById(R.id.effect_button);
		assertEquals(MainActivity.selectEffectPrompt, button.getText().toString());
		button.performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		String[] effects = activity.getResources().getStringArray(R.array.effects);
		// Thirteen effects, the same count the every-effect test loops over.
		assertEquals(13, list.getListView().getAdapter().getCount());
		shadowOf(list).clickOnItem(4);
		AppTestSupport.idle();
		assertEquals(effects[4], button.getText().toString());
		// The picked effect's name also becomes the favourite description.
		assertEquals(effects[4], activity.getFavoriteDescFull());
	}

	@Test
	public void playNeedsARecordingThenAnEffect() throws Exception {
		// With no recording file, play shows a TextDialog; once a file exists but no effect is
		// picked, it shows an Alert naming the select-effect prompt.
		activity.findViewById(R.id.play_button).performClick();
		AppTestSupport.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TextDialog);
		assertEquals(activity.getString(R.string.record_first),
				((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());

		recordingExists();
		activity.findViewById(R.id.play_button).performClick();
		AppTestSupport.idle();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alert", shadowOf(warning).getTitle().toString());
		assertEquals(activity.getString(R.string.pick_effect_warning, MainActivity.selectEffectPrompt),
				shadowOf(warning).getMessage().toString());
	}

	@Test
	public void everyEffectPlaysToTheEndAndChangesTheRecording() throws Exception {
		recordingExists();
		// Expected played length divided by the recorded length for each effect index, for example
		// 2/3 for effect 0 and 1.5 for effects 1 and 2; the 0.015 tolerance allows 1.5% of COUNT.
		float[] lengths = { 2 / 3f, 1.5f, 1.5f, 0.7f, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		for (int effect = 0; effect < 13; effect++) {
			short[] played = playThrough(effect);
			assertEquals("effect " + effect, lengths[effect], played.length / (float) COUNT, 0.015f);
			int differing = 0;
			// Only the overlap is compared; a sample counts as differing when it is more than 100
			// off, and more than a tenth of COUNT must differ.
			for (int i = 0; i < Math.min(played.length, COUNT); i++) {
				if (Math.abs(played[i] - RECORDING[i]) > 100) {
					differing++;
				}
			}
			assertTrue("effect " + effect + " changes the samples", differing > COUNT / 10);
			// Each round must leave the dialog closed, because the next round's play waits for it
			// to close again.
			assertFalse(activity.resetDialog.isShowing());
		}
	}

	@Test
	public void reversePlaysTheSamplesBackwards() throws Exception {
		recordingExists();
		short[] played = playThrough(12);
		for (int i = 0; i < COUNT; i++) {
			// Exact equality: reversing may neither scale nor filter the samples.
			assertEquals(RECORDING[COUNT - 1 - i], played[i]);
		}
	}

	@Test
	public void echoAddsHalfTheSoundAQuarterSecondLater() throws Exception {
		recordingExists();
		short[] played = playThrough(5);
		// A quarter second expressed in samples, rounded to a whole index.
		int delay = Math.round(0.25f * AppTestSupport.RATE);
		for (int i = 0; i < 2 * delay; i++) {
			// Before the delay only the dry sample plays; after it, half of the sample one delay
			// earlier is added, within 2.
			float expected = RECORDING[i] + (i >= delay ? 0.5f * RECORDING[i - delay] : 0);
			assertEquals(expected, played[i], 2);
		}
	}

	@Test
	public void loudMultipliesBy2point5AndRobotRingModulatesAt1kHz() throws Exception {
		recordingExists();
		short[] loud = playThrough(11);
		short[] robot = playThrough(4);
		for (int i = 0; i < 5000; i++) {
			assertEquals(2.5f * RECORDING[i], loud[i], 2);
			// The carrier has depth 0.8 at 1 kHz and starts at phase 0, so the robot output at
			// sample 0 is silent.
			float ring = (float) (0.8 * Math.sin(2 * Math.PI * 1000 * i / AppTestSupport.RATE));
			assertEquals(ring * RECORDING[i], robot[i], 4);
		}
	}

	@Test
	public void pauseHoldsPlaybackUntilPressedAgainAndStopEndsIt() throws Exception {
		recordingExists();
		pick(activity, 11);
		AppTestSupport.Speaker speaker = new AppTestSupport.Speaker();
		speaker.gateAt = 4096;
		activity.findViewById(R.id.play_button).performClick();
		AppTestSupport.waitFor(() -> activity.resetDialog != null && activity.resetDialog.isShowing());
		activity.resetDialog.getPauseButton().performClick();
		speaker.open();
		// Across the second 300 ms window no samples may arrive, which shows that pause really
		// holds playback.
		Thread.sleep(300);
		int paused = speaker.size();
		Thread.sleep(300);
		assertEquals(paused, speaker.size());
		assertTrue(paused < COUNT * 4);

		activity.resetDialog.getPauseButton().performClick();
		AppTestSupport.waitFor(() -> !activity.resetDialog.isShowing());
		// Pressing pause again resumes playback, and playback runs until the dialog closes.
		assertTrue(speaker.size() > paused);

		// longer than the playback ring buffer holds, so that playing is still being fed when stopped
		AppTestSupport.writeWav(activity.appDataDir + activity.currentRecordingName,
				AppTestSupport.sine(4 * COUNT, AppTestSupport.RATE, 8000));
		AppTestSupport.Speaker second = new AppTestSupport.Speaker();
		second.gateAt = 4096;
		activity.findViewById(R.id.play_button).performClick();
		AppTestSupport.waitFor(() -> activity.resetDialog.isShowing());
		// The second speaker opens from another thread after 200 ms, so stop is pressed while
		// playback is still running.
		new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			second.open();
		}).start();
		activity.resetDialog.getStopButton().performClick();
		AppTestSupport.waitFor(() -> !activity.resetDialog.isShowing());
		// Fewer samples than the long recording holds reached the speaker, so stop cut playback
		// short.
		assertTrue(second.size() < COUNT * 4);
	}

	@Test
	public void effectFiltersUseTheirArgumentsAtTheAppsSampleRate() {
		// Every expected value is derived from the app's rate, so the checks hold whatever that
		// rate is.
		int rate = AudioUtils.getSampleRate();
		float[] gain = { 0.25f };
		new GainFilter(2f).process(gain, 0, 1);
		assertEquals(0.5f, gain[0], 1e-6f);

		// a quarter period of rate / 40 Hz is 10 samples
		float[] ring = new float[11];
		java.util.Arrays.fill(ring, 1f);
		RingModulatorFilter ringModulator = new RingModulatorFilter(0.5f, rate / 40f);
		ringModulator.initialize(512);
		ringModulator.process(ring, 0, ring.length);
		// After 10 samples the carrier is at its peak, so a unit input comes out at the 0.5 depth.
		assertEquals(0.5f, ring[10], 1e-3f);

		// with no depth the carrier steps 10000 * lfoRate / rate radians a sample: here a quarter turn
		float[] tremolo = { 1f, 1f, 1f };
		// The first argument is pi/2 times rate/10000, so the step works out to a quarter turn;
		// samples 0 and 2 are half a turn apart and come out with opposite signs.
		TremoloFilter tremoloFilter = new TremoloFilter((float) (Math.PI / 2 * rate / 10000), 1f, 0f);
		tremoloFilter.initialize(512);
		tremoloFilter.process(tremolo, 0, tremolo.length);
		assertEquals(0.5f, tremolo[0], 1e-3f);
		assertEquals(-0.5f, tremolo[2], 1e-3f);

		// On a ramp the delayed tap reads back its own position: the lag is the delay plus one, and
		// moves smoothly from depth 2 ms (22 samples) down to 0 over half an LFO period.
		float[] ramp = new float[2000];
		for (int i = 0; i < ramp.length; i++) {
			ramp[i] = i / 10000f;
		}
		float[] flanged = ramp.clone();
		FlangerFilter flanger = new FlangerFilter(0.25f, 2f, 0f);
		flanger.initialize(512);
		flanger.process(flanged, 0, flanged.length);
		float length = 0.002f * rate;
		int half = Math.round(0.125f * rate);
		float last = 0;
		for (int i = 100; i < ramp.length; i++) {
			// The check takes flanged as the mean of the ramp and its delayed tap. Then 2*flanged
			// - ramp is the tapped value (i - lag)/10000, and scaling by 10000 and subtracting
			// from i gives the lag.
			float lag = i - (2 * flanged[i] - ramp[i]) * 10000;
			assertTrue("lag " + lag + " at " + i, lag > 0.9f && lag < length + 1.1f);
			assertTrue("jump at " + i, i == 100 || Math.abs(lag - last) < 0.1f);
			// half is 0.125 seconds of samples; at that point the lag must have come down to 1,
			// the delay of 0 plus one.
			if (i == half) {
				assertEquals(1f, lag, 0.1f);
			}
			last = lag;
		}
	}

	@Test
	public void playbackThreadPlaysTheBytesFromTheGivenOffset() throws Exception {
		AppTestSupport.Speaker speaker = new AppTestSupport.Speaker();
		PlaybackThread playback = new PlaybackThread(1);
		// Offset 4 with length 4 selects the last four bytes, so the leading zeros must not be
		// played.
		playback.writeSamples(new byte[] { 0, 0, 0, 0, 1, 2, 3, 4 }, 4, 4);
		// Stop is requested before the thread starts, yet the queued bytes must still reach the
		// speaker before the thread ends.
		playback.requestStop();
		playback.start();
		playback.join(5000);
		assertEquals(java.util.Arrays.toString(new byte[] { 1, 2, 3, 4 }), java.util.Arrays.toString(speaker.bytes.toByteArray()));
	}
}
