/*
 * Extends RandomAccessFile with a 128000-byte cache so 16-bit PCM after a 44-byte header can be
 * read forwards or backwards. position is the logical offset; bufferEnd and bufferPos tie the
 * cache to it, and seek only resets them. Call setReverse before readHeader, since readHeader puts
 * position at the header end or at the file end. Backward reads return samples in reverse order,
 * each sample's two bytes kept in order.
 */
package com.torvonix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final public class SeekableFile extends RandomAccessFile {

	static int WAV_HEADER_SIZE = 44;

	private boolean reverse = false;

	private int bufferPos;

	private byte[] buffer = new byte[128000];

	private long position = 0L;

	private long bufferEnd;

	private long length;

	public SeekableFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);

		try {
			length = length();
		} catch (IOException e) {
			e.printStackTrace();
		}

		resetBuffer();
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	/**
	 * In reverse mode the cache holds the bytes below position. The request is cut so it stops at
	 * the header, and -1 means it reaches below bufferEnd and needs a refill. At position 44 it
	 * returns 0.
	 */
	private int clampReadBack(int len) {

		int clampedReadLen = len;

		if (position - clampedReadLen < WAV_HEADER_SIZE) {
			clampedReadLen = (int) (position - WAV_HEADER_SIZE);
		}

		if (position - clampedReadLen < bufferEnd) {
			clampedReadLen = -1;
		}

		return clampedReadLen;
	}

	/**
	 * Cuts the request to the bytes left in the file and returns -1 when the cache, ending at
	 * bufferEnd, cannot cover it. Once position reaches length it returns 0, and read then returns
	 * 0.
	 */
	private int clampReadForward(int len) {

		int clampedReadLen = len;

		if (position + len > length) {
			clampedReadLen = (int) (length - position);
		}

		if (position + clampedReadLen > bufferEnd) {
			clampedReadLen = -1;
		}

		return clampedReadLen;
	}

	private void resetBuffer() {
		bufferEnd = position;
		bufferPos = 0;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {

		if (reverse) {

			int clampedReadLen = clampReadBack(len);

			if (clampedReadLen <= 0) {

				// Refills with up to one cache length that ends at position and never starts
				// before the header; buffer[0] then maps to bufferEnd.
				long newBufferStart = position - buffer.length;

				if (newBufferStart < WAV_HEADER_SIZE) {
					newBufferStart = WAV_HEADER_SIZE;
				}

				super.seek(newBufferStart);

				int bufferLen = (int) (position - newBufferStart);

				int nBytes = 0;

				// Reached when position is already at the header, so the backward read returns -1.
				if (bufferLen <= 0) {
					nBytes = 0;
				} else {
					nBytes = super.read(buffer, 0, bufferLen);
					bufferEnd = position - nBytes;
					bufferPos = nBytes;
				}

				if (nBytes != 0) {
					clampedReadLen = clampReadBack(len);
				} else {
					return -1;
				}
			}

			if (clampedReadLen >= 0) {

				int numSamples = clampedReadLen / 2;

				// Takes two bytes at a time from the top of the cache downward, so for cached
				// samples A, B, C a 4-byte read yields C then B.
				for (int i = 0; i < numSamples; i++) {


					b[i * 2 + off] = buffer[bufferPos - 2];
					b[i * 2 + 1 + off] = buffer[bufferPos - 1];

					bufferPos -= 2;
					position -= 2;
				}

				len = clampedReadLen;

			} else {
				len = -1;
			}

		} else {

			int clampedReadLen = clampReadForward(len);

			if (clampedReadLen == -1) {

				super.seek(position);

				int nBytes = super.read(buffer, 0, buffer.length);

				bufferEnd = position + nBytes;
				bufferPos = 0;

				if (bufferEnd != 0L) {
					clampedReadLen = clampReadForward(len);
				} else {
					return -1;
				}
			}

			if (clampedReadLen >= 0) {
				len = clampedReadLen;

				AudioUtils.copyBytes(buffer, bufferPos, b, off, len);

				bufferPos += len;
				position += len;
			} else {
				len = -1;
			}
		}

		return len;
	}

	public int readHeader(byte[] header, int len) throws IOException {

		super.seek(0);
		len = super.read(header, 0, WAV_HEADER_SIZE);

		if (reverse) {
			position = length;
		} else {
			position = WAV_HEADER_SIZE;
		}

		bufferEnd = position;

		return len;
	}

	@Override
	public void seek(long newPos) {
		position = newPos;
		resetBuffer();
	}
}
