package com.torvonix.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

/** Starts the app as a device with a mounted card would, and reads what it writes and plays. */
class AppTestSupport {
	static final int RATE = 11025;

	/** A mounted card with room, then MainActivity created as Android would. */
	static MainActivity startMain() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** The launcher as Android starts it, once the store server has refused and its error screen shows. */
	static MobirooActivity launchUntilRefused() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MobirooActivity activity = Robolectric.buildActivity(MobirooActivity.class, launch).setup().get();
		View content = activity.findViewById(android.R.id.content);
		waitFor(() -> texts(content).contains("Initialization Error"));
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(5);
		}
		idle();
	}

	/** A 16-bit mono WAV at 11025 Hz holding the samples. */
	static void writeWav(String path, short[] samples) throws IOException {
		byte[] data = new byte[44 + samples.length * 2];
		System.arraycopy("RIFF".getBytes(), 0, data, 0, 4);
		putInt(data, 4, 36 + samples.length * 2);
		System.arraycopy("WAVEfmt ".getBytes(), 0, data, 8, 8);
		putInt(data, 16, 16);
		data[20] = 1;
		data[22] = 1;
		putInt(data, 24, RATE);
		putInt(data, 28, RATE * 2);
		data[32] = 2;
		data[34] = 16;
		System.arraycopy("data".getBytes(), 0, data, 36, 4);
		putInt(data, 40, samples.length * 2);
		for (int i = 0; i < samples.length; i++) {
			data[44 + 2 * i] = (byte) samples[i];
			data[45 + 2 * i] = (byte) (samples[i] >> 8);
		}
		FileOutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
	}

	private static void putInt(byte[] data, int pos, int value) {
		for (int i = 0; i < 4; i++) {
			data[pos + i] = (byte) (value >> (8 * i));
		}
	}

	static int headerInt(String path, int pos) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		file.seek(pos);
		int value = Integer.reverseBytes(file.readInt());
		file.close();
		return value;
	}

	static short[] readSamples(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		byte[] data = new byte[(int) file.length() - 44];
		file.seek(44);
		file.readFully(data);
		file.close();
		return pcm(data, 2);
	}

	/** Every step-th 16-bit sample of little-endian PCM bytes. */
	static short[] pcm(byte[] data, int step) {
		short[] samples = new short[data.length / step];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) ((data[i * step] & 0xff) | (data[i * step + 1] << 8));
		}
		return samples;
	}

	/** A sine of the amplitude at 440 Hz, sampled at the rate. */
	static short[] sine(int count, int rate, int amplitude) {
		short[] samples = new short[count];
		for (int i = 0; i < count; i++) {
			samples[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / rate));
		}
		return samples;
	}

	/**
	 * Collects what AudioTrack is given, as the mono samples the app duplicated into stereo. Once
	 * it holds gateAt bytes, the playing thread waits in it until open() is called.
	 */
	static final class Speaker implements ShadowAudioTrack.OnAudioDataWrittenListener {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
		volatile int gateAt = Integer.MAX_VALUE;

		Speaker() {
			ShadowAudioTrack.addAudioDataListener(this);
		}

		@Override
		public void onAudioDataWritten(android.media.AudioTrack track, byte[] data, android.media.AudioFormat format) {
			synchronized (this) {
				bytes.write(data, 0, data.length);
			}
			if (size() >= gateAt) {
				try {
					gate.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		synchronized int size() {
			return bytes.size();
		}

		synchronized short[] samples() {
			return pcm(bytes.toByteArray(), 4);
		}

		void open() {
			gate.countDown();
		}
	}

	/** A microphone giving a 440 Hz sine of the amplitude, at the record's rate and channels, for the seconds. */
	static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		final int amplitude;
		final float seconds;
		int given;
		android.media.AudioRecord record;

		Microphone(int amplitude, float seconds) {
			this.amplitude = amplitude;
			this.seconds = seconds;
			ShadowAudioRecord.setSourceProvider(audioRecord -> {
				record = audioRecord;
				return this;
			});
		}

		@Override
		public synchronized int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
			int channels = record.getChannelCount();
			int frame = 2 * channels;
			int count = Math.min(size / frame * frame, (int) (record.getSampleRate() * seconds) * frame - given);
			for (int i = 0; i < count; i += 2) {
				int n = (given + i) / frame;
				short sample = (short) (amplitude * Math.sin(2 * Math.PI * 440 * n / record.getSampleRate()));
				buffer[offset + i] = (byte) sample;
				buffer[offset + i + 1] = (byte) (sample >> 8);
			}
			given += count;
			return count;
		}

		synchronized boolean done() {
			return record != null && given >= (int) (record.getSampleRate() * seconds) * 2 * record.getChannelCount();
		}
	}

	/** The texts of the view's TextViews, in order, one a line. */
	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	static File file(MainActivity activity, String name) {
		return new File(activity.appDataDir + name);
	}
}
