/*
 * Records through MainActivity while AppTestSupport.Microphone feeds Robolectric's AudioRecord,
 * then reads the raw and rendered WAV files back to check headers, length, level and noise
 * cleaning. The record helper stores the 11025 Hz mono config in the default shared preferences
 * and presses record. It then waits for the microphone to finish and the progress dialog to show,
 * presses stop, and waits for the duration label to fill. Other tests cover the volume bar's gain,
 * a failing microphone read, an empty list of viable configs, and NoiseReductionFilter on its own.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.SeekBar;

import com.torvonix.WaveRecorder;
import com.torvonix.effects.NoiseReductionFilter;
import com.torvonix.voice_changer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/** Recording through the main tab's record button, and the volume bar. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	/**
	 * Presses record, lets the microphone give its seconds, presses the dialog's stop. The config
	 * is 11025 Hz mono: Robolectric's AudioRecord model gives the others minimum buffer sizes that
	 * their frames or the recorder's averaging groups do not divide, which a device's do.
	 */
	static void record(MainActivity activity, AppTestSupport.Microphone mic, boolean cleanNoise) throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(MyPreferencesActivity.RECORDING_CONFIG, "11025, 单声道").commit();
		activity.findViewById(R.id.record_button).performClick();
		// Stop is pressed only once the microphone has given all its samples, which keeps the file
		// sizes exact.
		AppTestSupport.waitFor(() -> mic.done() && activity.recordProgressDialog != null && activity.recordProgressDialog.isShowing());
		if (cleanNoise) {
			// Clean noise is ticked before stop, so the rendered file is the noise-reduced one.
			activity.recordProgressDialog.getCleanNoiseBox().performClick();
		}
		activity.recordProgressDialog.getStopButton().performClick();
		AppTestSupport.waitFor(() -> activity.recordedDuration.getText().length() > 0);
	}

	/**
	 * Returns the largest absolute sample in the range from inclusive to exclusive, or 0 when the
	 * range is empty.
	 */
	static int peak(short[] samples, int from, int to) {
		int peak = 0;
		for (int i = from; i < to; i++) {
			peak = Math.max(peak, Math.abs(samples[i]));
		}
		return peak;
	}

	@Test
	public void recordsTwoSecondsAndShowsTheirLength() throws Exception {
		MainActivity activity = AppTestSupport.startMain();
		AppTestSupport.Microphone mic = new AppTestSupport.Microphone(1000, 2f);
		record(activity, mic, false);

		String raw = activity.appDataDir + activity.rawRecordingName;
		// WAV header fields: offset 24 is the sample rate, 28 the byte rate (11025 Hz times 2
		// bytes = 22050), and 40 the data size (2 s times 22050 bytes = 44100).
		assertEquals(11025, AppTestSupport.headerInt(raw, 24));
		assertEquals(22050, AppTestSupport.headerInt(raw, 28));
		assertEquals(44100, AppTestSupport.headerInt(raw, 40));
		// The file length is the 44-byte header plus the data.
		assertEquals(44 + 44100, AppTestSupport.file(activity, activity.rawRecordingName).length());
		// Across all 22050 samples the peak is the tone's 5000, give or take 100.
		assertEquals(5000, peak(AppTestSupport.readSamples(raw), 0, 22050), 100);

		String current = activity.appDataDir + activity.currentRecordingName;
		assertEquals(11025, AppTestSupport.headerInt(current, 24));
		assertEquals(22050, AppTestSupport.headerInt(current, 28));
		int size = AppTestSupport.headerInt(current, 40);
		assertEquals(44100, size);
		assertEquals(44 + size, AppTestSupport.file(activity, activity.currentRecordingName).length());
		// The label shows 44100 bytes / 22050 bytes per second = 2.0, formatted through the
		// seconds string.
		assertEquals(activity.getString(R.string.seconds, 2.0f), activity.recordedDuration.getText().toString());
		assertTrue(!activity.recordProgressDialog.isShowing() && !activity.waitDialog.isShowing());
		// Both dialogs are closed and the recorder reference is cleared once recording ends.
		assertNull(activity.recorder);
	}

	@Test
	public void tickedCleanNoiseRendersTheNoiseReducedRecording() throws Exception {
		MainActivity activity = AppTestSupport.startMain();
		record(activity, new AppTestSupport.Microphone(1000, 2f), true);
		assertTrue(activity.cleanNoise);
		short[] current = AppTestSupport.readSamples(activity.appDataDir + activity.currentRecordingName);
		short[] raw = AppTestSupport.readSamples(activity.appDataDir + activity.rawRecordingName);
		// the first third of a second is the noise sample: silenced, while the raw file has the tone
		assertEquals(0, peak(current, 0, 3000));
		assertTrue(peak(raw, 0, 3000) > 4000);
		assertTrue(peak(current, 11025, 20000) > 1000);
	}

	@Test
	public void volumeBarSetsTheNextRecordingsGain() throws Exception {
		MainActivity activity = AppTestSupport.startMain();
		((SeekBar) activity.findViewById(R.id.volume_bar)).setProgress(2);
		// Progress 2 becomes recordVolume and is shown with a leading space.
		assertEquals(2, activity.recordVolume);
		assertEquals(" 2", activity.volumeValue.getText().toString());
		record(activity, new AppTestSupport.Microphone(1000, 0.5f), false);
		// Half a second at 11025 Hz is about 5512 samples, so the first 5000 lie inside the take;
		// with volume 2 their peak must be 2000, within 50.
		assertEquals(2000, peak(AppTestSupport.readSamples(activity.appDataDir + activity.rawRecordingName), 0, 5000), 50);
	}

	@Test
	public void microphoneReadErrorShowsTheErrorToastAndStops() throws Exception {
		MainActivity activity = AppTestSupport.startMain();
		// Every read returns ERROR_INVALID_OPERATION, which the recorder must report in a toast by
		// the constant's name.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				return android.media.AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(MyPreferencesActivity.RECORDING_CONFIG, "11025, 单声道").commit();
		activity.findViewById(R.id.record_button).performClick();
		// The wait needs both the toast and the recorder reset to null.
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && activity.recorder == null);
		assertEquals("ERROR:read() returned AudioRecord.ERROR_INVALID_OPERATION", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noUsableMicrophoneConfigShowsTheRecordingError() throws Exception {
		MainActivity activity = AppTestSupport.startMain();
		// Clearing the list that findViableConfigs returns leaves record with no config, so it
		// must end in the recording_instance_error dialog.
		WaveRecorder.findViableConfigs().clear();
		activity.findViewById(R.id.record_button).performClick();
		AppTestSupport.waitFor(() -> "Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.recording_instance_error), shadowOf(error).getMessage().toString());
		assertNull(activity.recorder);
	}

	@Test
	public void noiseReductionLetsTheFramesBesideALoudOneThroughLessReduced() {
		// 1024-sample frames: 8 noise frames build the profile, and each frame comes out 6 frames late
		NoiseReductionFilter filter = new NoiseReductionFilter();
		filter.configure(1024);
		float[] out = new float[30];
		for (int frame = 0; frame < out.length; frame++) {
			float[] data = new float[1024];
			// Samples from index 2 onward are 0.01 in the noise frames and 1 in frame 20;
			// data[200] is read back after processing.
			java.util.Arrays.fill(data, 2, 1024, frame == 20 ? 1f : 0.01f);
			filter.processFrame(data, null, 0);
			out[frame] = data[200];
		}
		// frame 20 stands out of the noise and keeps its level; one frame either side is 8 dB down
		// and three frames away the full 24 dB
		assertEquals(1f, out[26], 1e-4f);
		// Each 8 dB step multiplies by 10^(-8/20), about 0.398; three steps make the full 24 dB.
		float stepDown = (float) Math.pow(10, -8 / 20.0);
		assertEquals(0.01f * stepDown, out[25], 1e-5f);
		assertEquals(0.01f * stepDown, out[27], 1e-5f);
		assertEquals(0.01f * stepDown * stepDown * stepDown, out[29], 1e-5f);
	}
}
