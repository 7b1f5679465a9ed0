/*
 * Loads a WAV asset and turns its 16-bit PCM into FFT frames. The constructor opens the asset and
 * parses the 44-byte header once. computeSpectrogram reads samples through readLooped, which
 * reopens the asset and skips its header when the data runs out. It copies each block into a
 * frame, transforms the frame in place, and closes the stream at the end. getFrameCount and
 * getFrame read the frames it built.
 */
package com.torvonix;

import android.content.res.AssetManager;

import edu.emory.mathcs.jtransforms.fft.FloatFFT_1D;

import java.io.IOException;
import java.io.InputStream;

final public class Visualizer {

	protected AssetManager assets;

	protected InputStream stream;

	protected byte[] header = new byte[44];

	protected int dataSize;

	protected int channels;

	protected int bitsPerSample;

	protected int audioFormat;

	protected int sampleRate;

	protected int byteRate;

	protected int blockAlign;

	protected int durationMillis = 0;

	protected int frameCount = 0;

	String path;

	private boolean headerParsed = false;

	private float[][] frames = null;

	/**
	 * Holds 8192 bytes, so a single readLooped call fits at most 4096 samples, which also bounds
	 * fftSize.
	 */
	static byte[] sampleBuffer = new byte[8192];

	public Visualizer(AssetManager assets, String path) throws IOException {

		this.assets = assets;
		this.path = path;

		stream = assets.open(path);
		parseHeader(stream);
	}

	private boolean readLooped(float[] dstFloats, int numRequiredSamples, int writePos) throws IOException {

		boolean repeating = false;

		int numberofRequiredBytes = 2 * numRequiredSamples;

		// A read returning -1 at end of stream is counted as 0 bytes.
		int numBytesRead = Math.max(0, stream.read(sampleBuffer, 0, numberofRequiredBytes));

		if (numBytesRead < numberofRequiredBytes) {

			repeating = true;

			// repeat the track !
			stream.close();

			stream = assets.open(path);

			// headerParsed is already set, so this only consumes the reopened stream's 44 header
			// bytes and keeps the parsed fields.
			parseHeader(stream);

			int wrappedBytesRead = stream.read(sampleBuffer, numBytesRead, numberofRequiredBytes - numBytesRead);

			// Throws when the reopened asset still cannot fill the request, for example when its
			// data holds fewer samples than requested.
			if (numBytesRead + wrappedBytesRead != numberofRequiredBytes) {

				Log2.logInfo("numBytesRead + wrappedBytesRead = " + (numBytesRead + wrappedBytesRead));

				throw new IOException("wrapped byte read anomaly ! ");
			}
		}

		// Decodes the whole request, old and wrapped bytes alike, into dstFloats starting at
		// writePos.
		AudioUtils.pcm16ToFloat(sampleBuffer, numberofRequiredBytes, dstFloats, writePos);

		return repeating;
	}

	final int getFrameCount() {
		return frames.length;
	}

	final float[] getFrame(int i) {

		return frames[i];
	}

	public final void computeSpectrogram(int fftSize, boolean withOverlapping) {

		int MAX_NUM_FFTS = 100;

		FloatFFT_1D localFFT = new FloatFFT_1D(fftSize);

		// /2 means we use short as sample datatype
		int numFFTs = (dataSize / 2) / fftSize;

		// Overlap halves the step and doubles the frame count: 88200 data bytes with fftSize 1024
		// give 43 frames, or 86 with overlap, and the count is then capped at 100.
		if (withOverlapping) {
			numFFTs = numFFTs * 2;
		}

		if (numFFTs > MAX_NUM_FFTS) {
			numFFTs = MAX_NUM_FFTS;
		}

		Log2.logInfo("numFFTs = " + numFFTs);
		Log2.logInfo("roughly estimate space usage (bytes) = " + (numFFTs * fftSize * 4));

		float[] inputFloats = new float[fftSize];

		int numOverlapSamples = fftSize / 2;

		frames = new float[numFFTs][];

		int numRequiredSamples = fftSize;
		int writePos = 0;

		for (int frameIndex = 0; frameIndex < numFFTs; frameIndex++) {

			frames[frameIndex] = new float[fftSize];

			try {

				readLooped(inputFloats, numRequiredSamples, writePos);
				
				// localFFT.realForward gets a copy, so inputFloats stays intact for the overlap shift.
				AudioUtils.copyFloatArray(inputFloats, frames[frameIndex], fftSize);
				
				// realForward replaces the frame with its packed real-input spectrum.
				localFFT.realForward(frames[frameIndex], 0);
	
				// Moves the second half down to become the next frame's first half; later reads
				// fetch only fftSize/2 new samples into the upper half, so consecutive frames
				// share half their samples.
				if (withOverlapping) {
	
					for (int i = 0; i < numOverlapSamples; i++) {
						// copy the second half of previous fft size
						inputFloats[i] = inputFloats[numOverlapSamples + i];
					}
					numRequiredSamples = numOverlapSamples;
					writePos = numOverlapSamples;
				}

			} catch (IOException e) {
				// A failed read is only logged; that frame stays all zeros and the loop goes on.
				Log2.logError(e.getMessage());
			}
		}

		close();
	}

	/**
	 * Offsets follow the canonical WAV header, all little-endian: format at 20, channels at 22,
	 * sample rate 24, byte rate 28, block align 32, bits per sample 34 and data size 40.
	 */
	private void parseHeader(InputStream stream) throws IOException {

		stream.read(header, 0, 44);

		if (!headerParsed) {

			channels = AudioUtils.readShortLE(header, 22);

			audioFormat = AudioUtils.readShortLE(header, 20);

			sampleRate = AudioUtils.readIntLE(header, 24);

			byteRate = AudioUtils.readIntLE(header, 28);

			blockAlign = AudioUtils.readShortLE(header, 32);

			bitsPerSample = AudioUtils.readShortLE(header, 34);

			dataSize = AudioUtils.readIntLE(header, 40);

			if (byteRate != 0) {
				// Duration is data bytes over bytes per second, computed in long so the product
				// cannot overflow: 88200 bytes at 22050 bytes per second gives 4000 ms.
				durationMillis = (int) ((dataSize * 1000L) / byteRate);
				frameCount = dataSize / blockAlign;
			} else {
				durationMillis = 0;
			}

			Log2.logInfo("CarrierWave duration=" + durationMillis + " millis");
			Log2.logInfo("CarrierWave framecount=" + frameCount);

			headerParsed = true;
		}
	}

	public final void close() {

		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			Log2.logError(e.getMessage());
		}
		stream = null;
	}
}
