package com.torvonix;

/**
 * Circular float buffer. pendingFloats counts unread floats; readInto and write change it only while
 * holding this buffer. readInto notifies signalLock, which write waits on.
 */
final public class CircularBuffer {

	public Integer signalLock;

	private Integer writeLock;

	private float[] buffer;

	public int writePos;

	public int readPos;

	public int pendingFloats;

	private int highWater = 0;

	private boolean growable = false;

	/**
	 * The growable field keeps its default of false. For example, 1001 is rounded up to 1004.
	 */
	public CircularBuffer(int bufferSize, boolean growable) {

		signalLock = new Integer(1);

		writeLock = new Integer(1);

		// pad the size up to a multiple of 4
		buffer = new float[AudioUtils.alignUp(bufferSize, 4)];
	}

	/**
	 * Copies up to writeLen floats, always from dstFloatArray[0], and returns the count. Returns 0
	 * when empty. For example, with length 8, readPos 6 and 4 requested, it reads 6–7 and then
	 * 0–1, leaving readPos at 2.
	 */
	public final int readInto(float[] dstFloatArray, int writePos, int writeLen) {

		if (writeLen > pendingFloats)
			writeLen = pendingFloats;

		int residueFloatsCount = 0;

		if ((readPos + writeLen) > buffer.length) {

			residueFloatsCount = readPos + writeLen - buffer.length;

			writeLen -= residueFloatsCount;
		}

		if (writeLen > 0)
			AudioUtils.copyFloats(buffer, readPos, dstFloatArray, 0, writeLen);

		readPos += writeLen;

		synchronized (this) { pendingFloats -= writeLen; }

		if (residueFloatsCount > 0) {

			AudioUtils.copyFloats(buffer, 0, dstFloatArray, 0 + writeLen, residueFloatsCount);

			readPos = residueFloatsCount;

			synchronized (this) { pendingFloats -= residueFloatsCount; }
		}

		// Wakes a writer blocked in write().
		synchronized (signalLock) {
			signalLock.notifyAll();
		}

		writeLen += residueFloatsCount;

		return writeLen;
	}

	/**
	 * Same sizing as Effect.grow: at least 1.5 times the old size and at least pending plus
	 * incoming, rounded to 4.
	 */
	private synchronized void grow(int numFloatsToWrite) {

		int numNewFloats = (int) (buffer.length * 1.5f);

		int maxNeededFloats = pendingFloats + numFloatsToWrite;

		if (numNewFloats < maxNeededFloats) {
			numNewFloats = maxNeededFloats;
		}

		numNewFloats = AudioUtils.alignUp(numNewFloats, 4);

		Log2.logInfo("growing float array from " + buffer.length + " to " + numNewFloats);

		float[] newBuffer = new float[numNewFloats];

		// copy the relevant data from the old buffer

		int oldArrayLength = buffer.length;

		int tempCurrentWritePos = writePos;

		int tempCurrentReadPos = readPos;

		int relevantPartEndPos = tempCurrentWritePos;

		// writePos <= readPos means the data wraps, so the tail runs to the old end.
		if (relevantPartEndPos <= tempCurrentReadPos) {
			relevantPartEndPos = oldArrayLength;
		}

		for (int i = tempCurrentReadPos; i < relevantPartEndPos; i++) {

			newBuffer[i] = buffer[i];
		}

		if (pendingFloats > 0) {

			if (tempCurrentWritePos <= tempCurrentReadPos) {

				Log2.logInfo("handling wrapping float copy case.. currentWritePos = " + tempCurrentWritePos + ", currentReadPos = " + tempCurrentReadPos);

				// we need to copy over the wrapping data

				int newArrayPos = oldArrayLength;
				int oldArrayPos = 0;

				// The head moves right after the old end. For example, with old length 8, readPos
				// 6, writePos 2 and new length 12, elements 0–1 go to 8–9 and writePos becomes 10.
				while (oldArrayPos < tempCurrentWritePos) {

					newBuffer[newArrayPos] = buffer[oldArrayPos];

					newArrayPos++;

					if (newArrayPos >= newBuffer.length) {

						newArrayPos = 0;
					}
					oldArrayPos++;
				}
				tempCurrentWritePos = newArrayPos;

				Log2.logInfo("wrapping float copy case: new currentWritePos = " + tempCurrentWritePos);
			}
		}
		writePos = tempCurrentWritePos;

		buffer = newBuffer;
	}

	public final void write(float[] sourceFloatArray, int readPos, int writeLen) {

		int oldNumFloatsDest;

		if (growable && pendingFloats > buffer.length - writeLen) {

			Log2.logInfo("resize numPendingFloats=%s, buffer.length = %s, numFloatsToWrite = %s", pendingFloats, buffer.length,
					writeLen);

			grow(writeLen);
		}

		// Polls every 10 ms until pendingFloats + writeLen fits. writeLen above capacity never
		// fits.
		oldNumFloatsDest = pendingFloats;

		// we wait until the circular buffer has room for the data.

		while (oldNumFloatsDest > buffer.length - writeLen) {

			synchronized (signalLock) {
				try {
					signalLock.wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			oldNumFloatsDest = pendingFloats;
		}

		// extra write count could happen when me get near the end of circular
		// buffer.
		// we need to "stitch" the head of buffer with the tail of it.

		int residueFloatsCount = 0;

		// A split write puts the tail at the end and the rest at index 0.
		if ((writePos + writeLen) > buffer.length) {

			residueFloatsCount = writePos + writeLen - buffer.length;

			writeLen -= residueFloatsCount;
		}

		int i = 0;

		while (i < writeLen) {

			buffer[i + writePos] = sourceFloatArray[readPos + i];

			i++;
		}

		// update the "writeHead" flag position

		writePos += writeLen;

		synchronized (this) { pendingFloats += writeLen; }

		// wrap the remaining floats around to the START of buffer

		if (residueFloatsCount > 0) {

			i = 0;

			while (i < residueFloatsCount) {

				buffer[i] = sourceFloatArray[readPos + writeLen + i];

				i++;
			}

			writePos = residueFloatsCount;

			synchronized (this) { pendingFloats += residueFloatsCount; }
		}

		// highWater keeps the peak fill level.
		if (pendingFloats > highWater) {

			highWater = pendingFloats;
		}

		synchronized (writeLock) {
			writeLock.notifyAll();
		}
	}
}
