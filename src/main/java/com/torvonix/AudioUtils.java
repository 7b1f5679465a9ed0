/*
 * Static helpers for little-endian 16-bit PCM audio: copying bytes and floats, decoding signed
 * samples, averaging and linear-interpolation resampling, four-point cubic interpolation, size
 * alignment, small path edits and writing integers as single bytes. Callers own every array and
 * must size it for the offsets and counts they pass. The scale and the cubic interpolation
 * intermediates are kept in static fields.
 */
package com.torvonix;

import android.media.AudioFormat;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

final public class AudioUtils {
	
	private static String SPACE_TOKEN = "__space__";
	
	private static float scale;
	
	private static float scaledSize;
	
	/** 
	 * 直接复制二进制数据.
	 */
	public static void copyBytes(byte[] sourceArray, int readPos, byte[] targetArray, int writePos, int dataLength) {

		for (int i = 0; i < dataLength; i++) {
			targetArray[writePos] = sourceArray[readPos];
			writePos++;
			readPos++;
		}
	}
	
	/** 
	 * 直接复制数字的数据.
	 */
	public static void copyFloats(float[] sourceArray, int sourceReadPos, float[] targetArray, int writePos, int dataLength) {

		for (int i = 0; i < dataLength; i++) {
			targetArray[writePos] = sourceArray[sourceReadPos];
			writePos++;
			sourceReadPos++;
		}
	}
	
	
	/** 
	 * 将四个字节的二进制数据转换为数字.
	 */
	public static int readIntLE(byte[] data, int pos) {

		int result = 0;
		int multiple = 1;

		// Builds the value least significant byte first, adding 256 to negative bytes so each
		// counts as 0..255; for example, bytes 0x10, 0x27, 0, 0 give 16 + 39*256 = 10000.
		for (int i = pos; i < pos + 4; i++) {

			if (data[i] >= 0) {
				result += data[i] * multiple;
			} else {
				result += (data[i] + 256) * multiple;
			}

			multiple *= 256;
		}

		return result;
	}

	/** 
	 * 将两个字节的二进制数据转换为数字.
	 */
	public static int readShortLE(byte[] data, int pos) {

		int result = 0;
		int multiple = 1;

		// Same as readIntLE over two bytes, so the result is unsigned 0..65535; 0xFF, 0xFF gives
		// 65535, not -1.
		for (int i = pos; i < pos + 2; i++) {

			if (data[i] >= 0) {
				result += data[i] * multiple;
			} else {
				result += (data[i] + 256) * multiple;
			}

			multiple *= 256;
		}

		return result;
	}
	
	
	/**
	 * Decodes signed 16-bit samples from the start of src into dst from writePos, dividing by
	 * 32768 to get -1 up to just under 1. Returns the sample count, numSrcBytes/2, and any odd
	 * trailing byte is ignored.
	 */
	public static int pcm16ToFloat(byte[] src, int numSrcBytes, float[] dst, int writePos) {

		int numConvBytes = 0;

		int readPos = 0;

		for (int i = 0; i < numSrcBytes / 2; i++) {

			int x1 = src[readPos++];

			if (x1 < 0) {
				x1 += 256;
			}

			int x2 = src[readPos++];

			// The high byte is made unsigned and the 0..65535 result is then folded back to
			// signed: bytes 0x00, 0x80 give 32768, which becomes -32768.
			int sample = (x2 >= 0) ? (x1 + (x2 << 8)) : (x1 + ((x2 + 256) << 8));

			if (sample > 32767)
				sample -= 65536;

			dst[writePos + i] = (float) sample / 32768;

			numConvBytes++;
		}

		return numConvBytes;
	}
	
	
	/**
	 * Splits dataSize into numBytes values of 0..255, least significant first; 0x12345678 with 4
	 * yields 0x78, 0x56, 0x34, 0x12.
	 */
	public static void splitIntToBytes(int dataSize, int numBytes, int[] dataBytes) {

		int tempDataSize = dataSize;

		for (int i = 0; i < numBytes; i++) {

			dataBytes[i] = tempDataSize & 0xFF;

			tempDataSize >>= 8;
		}
	}

	/**
	 * Joins b1 as the low byte and b2 as the high byte into a signed sample; 0x00, 0xFF gives
	 * 65280, which folds to -256.
	 */
	public static short bytesToShort(byte b1, byte b2) {

		int x1 = b1;
		int x2 = b2;
		
		if (x1 < 0) {
			x1 += 256;
		}

		int ret = (x2 >= 0 ? (x1 + (x2 << 8)) : (x1 + ((x2 + 256) << 8)));

		if (ret > 32767)
			ret -= 65536;
		
		return (short)ret;
	}
	
	
	/**
	 * Same decoding as pcm16ToFloat, but keeps the raw signed sample values instead of scaling
	 * them.
	 */
	public static int pcm16ToShort(byte[] src, int numSrcBytes, short[] dst, int writePos) {

		int numConvBytes = 0;

		int readPos = 0;

		for (int i = 0; i < numSrcBytes / 2; i++) {

			int x1 = src[readPos++];

			if (x1 < 0) {
				x1 += 256;
			}

			int x2 = src[readPos++];

			int sample = (x2 >= 0) ? (x1 + (x2 << 8)) : (x1 + ((x2 + 256) << 8));

			if (sample > 32767)
				sample -= 65536;

			dst[writePos + i] = (short) sample;

			numConvBytes++;
		}

		return numConvBytes;
	}

	public static void copyFloatArray(float[] src, float[] dest, int size) {

		copyFloats(src, 0, dest, 0, size);
	}

	/**
	 * Averages each run of divisor samples into one output sample; with divisor 2, samples 100 and
	 * 300 become 200. Each step reads 2*divisor bytes, so numSourceBytes should be a multiple of
	 * that. Returns the bytes written, about numSourceBytes/divisor.
	 */
	public static int downsamplePcm(byte[] source, byte[] target, int numSourceBytes, int divisor) {

		int srcBytePos = 0;
		int targetBytePos = 0;

		int processedSrcBytes = 0;

		while (processedSrcBytes < numSourceBytes) {

			int tempSum = 0;

			for (int i = 0; i < divisor; i++) {

				byte sourceByte1 = source[srcBytePos++];

				byte sourceByte2 = source[srcBytePos++];

				short dataSmall = bytesToShort(sourceByte1, sourceByte2);

				tempSum += dataSmall;
			}

			// Integer division truncates toward zero, so a sum of -3 over 2 averages to -1.
			short avg = (short) (tempSum / divisor);

			target[targetBytePos++] = (byte) (avg & 0xFF);
			target[targetBytePos++] = (byte) ((avg & 0xFF00) >> 8);

			processedSrcBytes += (2 * divisor);
		}

		return targetBytePos;
	}
	
	private static float hermiteD = 0;
	
	private static float hermiteE = 0;

	/**
	 * Four-point cubic interpolation between p1 and p2, using p0 and p3 as neighbours. u = 0
	 * returns p1 and u = 1 returns p2, with u normally in 0..1.
	 */
	public static float hermiteInterpolate(float u, float p0, float p1, float p2, float p3) {
	
		hermiteD = p2 + p2 + p2;
		hermiteE = p1 + p1 + p1;
	
		return 0.5f * u * (p2 - p0 + (hermiteD + p2 + p0 + p0 - (hermiteE + p1 + p1) - p3 + (hermiteE - hermiteD - p0 + p3) * u) * u) + p1;
	
	}
	
	/**
	 * Zeros the entries from startPos up to but not including endPos; nothing changes when
	 * startPos >= endPos.
	 */
	public static void fillZeros(float[] array, int startPos, int endPos, float gap) {

		while (startPos < endPos) {
			array[startPos] = 0;
			startPos++;
		}
	}

	/**
	 * The channel config for a channel count: 2 gives stereo, any other count mono.
	 */
	public static int channelConfig(int numChannels) {

		return (numChannels == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO);
	}

	/**
	 * Free external storage in whole mebibytes. The long cast keeps block size times block count
	 * from overflowing int before the division.
	 */
	public static long getAvailableStorageMb() {

		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());

		return ((long) fs.getBlockSize() * fs.getAvailableBlocks()) / (1024 * 1024);
	}

	public static int getSampleRate() {

		final int sampleRate = 11025;

		return sampleRate;
	}

	public static float getScale() {

		return scale;
	}

	/**
	 * Euclid's algorithm: gcd(12, 8) steps through (8, 4) and (4, 0) and returns 4, and gcd(a, 0)
	 * returns a.
	 */
	public static int gcd(int a, int b) {

		while (b != 0) {

			int t = b;
			b = a % b;
			a = t;
		}

		return a;
	}

	/**
	 * Linearly resamples 16-bit PCM. Positions count in fine steps, scaleFactor of them per source
	 * sample, and each output advances numRequiredSamples steps, giving about
	 * numSrcSamples*scaleFactor/numRequiredSamples outputs. With scaleFactor 4 and step 3, outputs
	 * fall at source positions 0, 0.75 and 1.5. Returns bytes written, two per sample.
	 */
	public static int resamplePcm(byte[] srcPcm, byte[] dstPcm, int numSrcSamples, int numRequiredSamples, int scaleFactor) {

		int dstWritePos = 0;
		int currentPos = 0;

		while (true) {

			int leftSamplePos = currentPos / scaleFactor;
			int leftSampleMultiplier = currentPos % scaleFactor;
			int rightSamplePos = leftSamplePos + 1;

			// The last source sample is paired with itself, so interpolation at the end repeats it
			// instead of reading past the array.
			if (rightSamplePos >= numSrcSamples) {
				rightSamplePos = numSrcSamples - 1;
			}

			// check if we have done !
			if (leftSamplePos >= numSrcSamples) {
				break;
			}

			int leftSampleByte1 = srcPcm[leftSamplePos * 2] & 0xFF;
			// Only the low byte is masked; the high byte keeps its sign, so leftShort is already
			// the signed sample value.
			int leftSampleByte2 = srcPcm[leftSamplePos * 2 + 1];
			int leftShort = leftSampleByte1 + (leftSampleByte2 << 8);

			int rightSampleByte1 = srcPcm[rightSamplePos * 2] & 0xFF;
			int rightSampleByte2 = srcPcm[rightSamplePos * 2 + 1];
			int rightShort = rightSampleByte1 + (rightSampleByte2 << 8);

			int diff = rightShort - leftShort;

			// Integer maths truncates, so a diff of 10 at multiplier 3 of 4 adds 7.
			short interPolatedSample = (short) ((diff * leftSampleMultiplier / scaleFactor) + leftShort);

			byte result_lowByte = (byte) (interPolatedSample & 0xFF);
			byte result_highByte = (byte) (interPolatedSample >> 8);

			dstPcm[dstWritePos * 2] = result_lowByte;
			dstPcm[dstWritePos * 2 + 1] = result_highByte;

			dstWritePos++;

			currentPos += numRequiredSamples;
		}

		int numBytesDestSamples = dstWritePos * 2;

		return numBytesDestSamples;
	}

	/**
	 * Float counterpart of resamplePcm with the same step scheme, writing into dstFloats from
	 * writePos and returning the number of floats written.
	 */
	public static int resampleFloats(float[] srcFloats, float[] dstFloats, int numSrcSamples, int numRequiredSamples, int scaleFactor,
			int writePos) {

		int numWrittenFloats = 0;

		int currentPos = 0;

		while (true) {

			int leftPos = currentPos / scaleFactor;
			int leftMultiplier = currentPos % scaleFactor;
			int rightPos = leftPos + 1;

			// bound the right sample position
			if (rightPos >= numSrcSamples) {
				rightPos = numSrcSamples - 1;
			}

			// stop once the left sample is past the end of the source
			if (leftPos >= numSrcSamples) {
				break;
			}

			float leftSample = srcFloats[leftPos];
			float rightSample = srcFloats[rightPos];

			float diff = rightSample - leftSample;

			float interpolatedSample = (diff * leftMultiplier / scaleFactor) + leftSample;

			dstFloats[writePos + numWrittenFloats] = interpolatedSample;

			numWrittenFloats++;

			currentPos += numRequiredSamples;

		}

		return numWrittenFloats;
	}

	public static File toFile(String fileName) {
		
		return new File(fileName);
	}

	/**
	 * Drops everything from the last dot: "a.b.wav" becomes "a.b", and a name without a dot is
	 * returned unchanged.
	 */
	public static String stripExtension(String fileName) {
		
		int indexOfDot = fileName.lastIndexOf(".");
		String shortFileName = null;
		if (indexOfDot != -1) {
			shortFileName = fileName.substring(0, indexOfDot);
		} else {
			shortFileName = fileName;
		}
		return shortFileName;
	}

	public static int alignUp(int numBytes, int sampleSize) {
		
		int alignment = Math.abs(sampleSize);
		// Rounds up to a multiple of sampleSize. For example, 13 with 4 gives 16 and 16 stays 16.
		return alignment * ((alignment - 1 + numBytes) / alignment);
	}
	
	/**
	 * Adds a leading slash and the .wav ending where missing: "clip" becomes "/clip.wav" and
	 * "/x.wav" is kept as is.
	 */
	public static String ensureWavExtension(String path) {

		final String WAV_EXTENSION = ".wav";

		String tempPath = path;

		if (!tempPath.startsWith("/")) {
			tempPath = "/" + tempPath;
		}

		if (!tempPath.endsWith(WAV_EXTENSION)) {
			tempPath += WAV_EXTENSION;
		}

		return tempPath;
		
	}
	
	/**
	 * Also derives scaledSize as 160 times the scale, so 1.5 gives 240.
	 */
	public static void setScale(float scale) {
		AudioUtils.scale = scale;
		scaledSize = 160 * scale;
	}

	/**
	 * Rounds down to a multiple of sampleSize, so 13 with 4 gives 12; a sampleSize of zero throws
	 * ArithmeticException.
	 */
	public static int alignDown(int numBytes, int sampleSize) {
		return sampleSize * (numBytes / sampleSize);
	}

	/**
	 * Writes the first numBytes entries, each as its low eight bits, matching the output of
	 * splitIntToBytes.
	 */
	public static void writeIntsToStream(OutputStream os, int numBytes, int[] dataBytes) throws IOException {
		
		for (int i = 0; i < numBytes; i++) {

			os.write(dataBytes[i]);
		}
	}

	/**
	 * Always writes four entries, each as a single byte.
	 */
	public static void writeIntsToFile(RandomAccessFile ras, int numBytes, int[] dataBytes) throws IOException {

		for (int i = 0; i < 4; i++) {

			ras.write(dataBytes[i]);
		}
	}

}
