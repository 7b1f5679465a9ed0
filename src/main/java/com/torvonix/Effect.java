package com.torvonix;

/**
 * Circular byte buffer. pendingBytes counts unread bytes; the writer and the reader change it only
 * while holding this buffer. The writer waits on spaceLock, and each write notifies dataLock.
 */
final public class Effect {
    Integer spaceLock;
    Integer dataLock;
    byte[] buffer;
    int writePos;
    private boolean growable;
    int readPos;
    int pendingBytes;

	/**
	 * The new size is at least 1.5 times the old size and at least pendingBytes plus incoming,
	 * rounded to 4. For example, 132000 gives 198000. The wrapped head moves to just past the old
	 * end.
	 */
	private synchronized void grow(int numBytesToWrite) {
		int numNewBytes = (int)(buffer.length * 1.5f);

        int maxNeededBytes = pendingBytes + numBytesToWrite;

        if (numNewBytes < maxNeededBytes) {
            numNewBytes = maxNeededBytes;
        }
        
        numNewBytes = AudioUtils.alignUp(numNewBytes, 4);

        Log2.logInfo("growing array from " + buffer.length + " to " + numNewBytes);

        byte[] newBuffer = new byte[numNewBytes];
        
        // copy the relevant data from the old buffer
        
        int oldArrayLength = buffer.length;
        
        int tempCurrentWritePos = writePos;
        
        int tempCurrentReadPos = readPos;
        
        int relevantPartEndPos = tempCurrentWritePos;

        if (relevantPartEndPos <= tempCurrentReadPos) {
            relevantPartEndPos = oldArrayLength;
        }

        for (int i = tempCurrentReadPos; i < relevantPartEndPos; i++) {

            newBuffer[i] = buffer[i];
        }

        if (pendingBytes > 0) {

            if (tempCurrentWritePos <= tempCurrentReadPos) {

                Log2.logInfo("handling wrapping copy case.. currentWritePos = " + tempCurrentWritePos + ", currentReadPos = "
                        + tempCurrentReadPos);

                // we need to copy over the wrapping data

                int newArrayPos = oldArrayLength;
                int oldArrayPos = 0;

                while (oldArrayPos < tempCurrentWritePos) {

                    newBuffer[newArrayPos] = buffer[oldArrayPos];

                    newArrayPos++;

                    if (newArrayPos >= newBuffer.length) {

                        newArrayPos = 0;
                    }

                    oldArrayPos++;
                    
                }

                tempCurrentWritePos = newArrayPos;

                Log2.logInfo("wrapping copy case: new currentWritePos = " + tempCurrentWritePos);
            }
        }
        
        writePos = tempCurrentWritePos;
        
        buffer = newBuffer;
	}

	public void writeDataBlocked(byte[] src, int readPos, int writeLen) {
		int oldNumBytesDest;
		if (growable && pendingBytes > buffer.length - writeLen) {
			Log2.logInfo("resize numPendingBytes=%s, buffer.length = %s, numBytesToWrite = %s", pendingBytes, buffer.length, writeLen);
			grow(writeLen);
		}

		oldNumBytesDest = pendingBytes;
		
		// we wait until the circular buffer has room for the data.
		while (oldNumBytesDest > buffer.length - writeLen) {
			synchronized (spaceLock) {
				try {
					spaceLock.wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			oldNumBytesDest = pendingBytes;
		}
		
		// extra write count could happen when me get near the end of circular buffer.
		// we need to "stitch" the head of buffer with the tail of it.
		
		int residueBytesCount = 0;
		
		// For example, with length 100, writePos 90 and 20 bytes, 10 go to 90–99 and 10 to 0–9,
		// leaving writePos at 10.
		if ((writePos + writeLen) > buffer.length) { 
			residueBytesCount = writePos + writeLen - buffer.length;
			writeLen -= residueBytesCount;			
		}
		
		int i = 0;
		
		while (i < writeLen) {
			buffer[i + writePos] = src[readPos + i];
			i++;
		}
		
		// update the "writeHead" flag position
		
		writePos += writeLen;
		
		synchronized (this) { pendingBytes += writeLen; }

		// wrap the remaining bytes around to the start of our buffer.
		if (residueBytesCount > 0) {

			i = 0;

			while (i < residueBytesCount) {

				buffer[i] = src[readPos + writeLen + i];

				i++;
			}
			
			writePos = residueBytesCount; 
			synchronized (this) { pendingBytes += residueBytesCount; }
		}
		
		synchronized (dataLock) {
			dataLock.notifyAll();
		}
	}

	public Effect(int bufferSize, boolean growable) {
		// new Integer gives private lock objects. Integer.valueOf(1) would return a cached
		// instance shared with other code.
		this.spaceLock = new Integer(1);
		this.dataLock = new Integer(1);
		
		this.growable = false;
		
		// Always 132000 bytes, with growable left false.
		this.buffer = new byte[AudioUtils.alignUp(132000, 4)];
	}
}
