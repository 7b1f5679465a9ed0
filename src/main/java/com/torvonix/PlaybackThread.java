/*
 * Streams 16-bit PCM audio to an Android AudioTrack. The audio comes from a shared ring buffer
 * (the Effect object) that other threads fill through writeSamples. The run loop waits briefly on
 * dataLock for data, then copies at most 1024 bytes per pass to the track, splitting the copy
 * where the ring ends. It then advances readPos, lowers pendingBytes and notifies spaceLock. The
 * static playbackLock guards each use of the track, so release from another thread cannot free it
 * mid-write. pause, requestStop and requestQuit set flags that the loop polls, and run releases
 * the track and calls onDismissed whenever it exits.
 */
package com.torvonix;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public final class PlaybackThread extends Thread{

    /**
     * Holds whatever AudioUtils.getSampleRate returns at construction; the track itself uses the
     * fixed sampleRate below.
     */
    public final int instanceId = AudioUtils.getSampleRate();
    private int numChannels;
    /**
     * Fixed rate for the track and for bytesPerSecond; stereo gives 22050*2*2 = 88200 bytes per
     * second.
     */
    public final int sampleRate = 22050;
    private String title;
    private String subtitle;
    /**
     * Static, so one lock serialises track access across every instance of this class.
     */
    private static Integer playbackLock = new Integer(1);
    private int lastProgress = 0;
    private int lastLevel = 0;
    private Effect buffer = new Effect(132000, false);
    private volatile boolean stopRequested = false;
    private volatile boolean quitRequested = false;
    protected PlaybackListener progressListener;
    private AudioTrack track;
    int bufferSize;
    /**
     * Index 0 holds the bytes up to the end of the ring array, index 1 the bytes wrapped to its
     * start.
     */
    private int[] chunkInfo;
    int chunkSize;
    private int bytesPerSecond;
    /**
     * Accumulates toTake, which is a byte count, so this holds bytes handed to the track.
     */
    private int samplesPlayed = 0;
    private int progressPercent = 0;
    private int level;
    private boolean released = false;
    private volatile boolean paused = false;

    public PlaybackThread(int numChannels){
        this.chunkInfo = new int[2];
        this.numChannels = numChannels;
        this.bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioUtils.channelConfig(numChannels),
                AudioFormat.ENCODING_PCM_16BIT);

        // A floor of 4800 bytes, so a small or negative (error) minimum still gives a positive
        // size.
        this.bufferSize = Math.max(bufferSize, 4800);

        this.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioUtils.channelConfig(numChannels),
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);
        Log2.logInfo("playback: jetSampleRate = %s, numPlaybackChannels = %s, bufferSize = %s ",
                sampleRate, numChannels, bufferSize);

        this.chunkSize = 1024;
        this.title = "";
        this.subtitle = "";
        // Two bytes per 16-bit sample per channel: mono gives 1*22050*2 = 44100.
        this.bytesPerSecond = this.numChannels * sampleRate * 2;
        Log2.logInfo("bytesInOneSecond = " + bytesPerSecond);
    }

    /**
     * this method is meant to be used from other thread
     */
    public final void requestStop(){
        this.stopRequested = true;
    }

    /**
     * used from other thread, we pause the media
     */
    public final void pause(){
        paused = true;
    }

    /**
     * clears the buffer and releases the track, only once
     */
    public final void release(){
        if (!released){
            released = true;
            // Held so the track cannot be flushed and freed while run is inside write().
            synchronized (PlaybackThread.playbackLock){
                //reset the buffer and wake up writers waiting for space
                buffer.writePos = 0;
                buffer.readPos = 0;
                buffer.pendingBytes = 0;
                synchronized (buffer.spaceLock){
                    buffer.spaceLock.notifyAll();
                }
                // Nulling the track is what run's per-loop check relies on to end playback.
                if(track != null){
                    track.flush();
                    track.release();
                    track = null;
                }
            }
        }
    }

    /**
     * can be used from different thread
     */
    public final void resumePlayback(){
        paused = false;
    }

    public final void run(){

        track.play();

        try{

            while(true){
                //atomic check if we can still do operations on track
                //this check happen each loop, as we may have multiple write() calls
                //we also want the lock to be quickly acquired/released
                synchronized (PlaybackThread.playbackLock){
                    // The track is null once release has run, possibly from another thread, and
                    // the loop ends here.
                    if(track == null){
                        return;
                    }
                }

                // Quit ends at once and discards buffered data, unlike requestStop, which waits
                // for the buffer to drain.
                if (quitRequested){
                    return;
                }

                // While paused, the loop polls every 10 ms and writes nothing, leaving buffered
                // data in place.
                if(paused){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Log2.logError(e.getMessage());
                    }
                    continue;
                }

                //wait up to 100ms for at least one sample to arrive
                if (buffer.pendingBytes == 0){
                    long waited = 0;
                    // Waits in 5 ms steps until one 2-byte sample is pending or about 100 ms pass.
                    // With no data, the 20th wait brings waited to 100 and the loop breaks.
                    while (buffer.pendingBytes < 2){
                        synchronized (buffer.dataLock){
                            try {
                                // A timed wait, so the loop still moves on if no notify arrives.
                                buffer.dataLock.wait(5);
                                waited += 5;
                                if (waited < 100){
                                    continue;
                                }
                            } catch (InterruptedException e) {
                                // An interrupt does not add to waited, so it does not count toward
                                // the 100 ms limit.
                                e.printStackTrace();
                                continue;
                            }
                            break;
                        }
                    }
                }

                // If the wait ended with nothing pending, control goes to the else branch, where a
                // stop request is honoured.
                if (buffer.pendingBytes > 0){
                    int pending = buffer.pendingBytes;
                    if (pending != 0){
                        // At most chunkSize bytes per pass, so the track lock is short and the
                        // flags are rechecked between chunks.
                        int toTake = Math.min(chunkSize, pending);
                        byte[] data = buffer.buffer;

                        //split the chunk into the part up to the end of the ring buffer and the wrapped part
                        int firstPart;
                        if (toTake > buffer.pendingBytes){
                            firstPart = buffer.pendingBytes;
                        }
                        else{
                            firstPart = toTake;
                        }
                        int wrappedPart;
                        // With a 132000-byte array, readPos 131500 and firstPart 1024 give
                        // 131500+1024-132000 = 524 wrapped bytes and 500 before the end.
                        if (buffer.readPos + firstPart > buffer.buffer.length){
                            wrappedPart = buffer.readPos + firstPart - buffer.buffer.length;
                            firstPart -= wrappedPart;
                        }
                        else{
                            wrappedPart = 0;
                        }
                        chunkInfo[0] = firstPart;
                        chunkInfo[1] = wrappedPart;

                        //synchronize so we do not write on a dead track
                        synchronized (PlaybackThread.playbackLock){
                            if (track != null){
                                if(chunkInfo[0] > 0){
                                    // Writes from readPos to the array end; any wrapped part then
                                    // starts at index 0.
                                    track.write(data, buffer.readPos, chunkInfo[0]);
                                }

                                if(chunkInfo[1] > 0){
                                    track.write(data, 0, chunkInfo[1]);
                                }

                                //mark data as used
                                int used = chunkInfo[0] + chunkInfo[1];
                                if (used > buffer.pendingBytes){
                                    used = buffer.pendingBytes;
                                }
                                int usedWrapped;
                                if (buffer.readPos + used > buffer.buffer.length){
                                    usedWrapped = buffer.readPos + used - buffer.buffer.length;
                                    used -= usedWrapped;
                                }
                                else{
                                    usedWrapped = 0;
                                }
                                buffer.readPos += used;
                                synchronized (buffer) { buffer.pendingBytes -= used; }
                                if (usedWrapped > 0){
                                    // After a wrap, readPos restarts at the wrapped length, e.g.
                                    // 524 in the example above.
                                    buffer.readPos = usedWrapped;
                                    synchronized (buffer) { buffer.pendingBytes -= usedWrapped; }
                                }
                                // Wakes anything waiting on spaceLock now that room has been
                                // freed.
                                synchronized (buffer.spaceLock){
                                    buffer.spaceLock.notifyAll();
                                }
                            }
                        }
                        samplesPlayed += toTake;

                        if (progressListener != null){
                            // Example: mono at 44100 bytes per second with 88200 bytes played
                            // gives 88200/44100*10 = 20 tenths.
                            int percentComplete = Math.round((float)samplesPlayed / bytesPerSecond * 10); // tenths of a second played

                            // Derived from progressPercent divided by 100, e.g. 2500 gives 25,
                            // before both values go through AudioUtils.alignDown with 10.
                            int level = Math.round(this.progressPercent / 100.0f);
                            percentComplete = AudioUtils.alignDown(percentComplete, 10);
                            level = AudioUtils.alignDown(level, 10);

                            // The listener is called only when the aligned progress or level
                            // changes, not on every chunk.
                            if (lastProgress != percentComplete || lastLevel != level){
                                progressListener.onFileReady(title, subtitle, percentComplete, level);
                                lastProgress = percentComplete;
                                lastLevel = level;
                            }	
                        }
                    }
                }
                else{
                    //this check happens only when no pending chunks
                    if(stopRequested){
                        // Stop takes effect only once nothing is pending, so queued audio plays
                        // out first.
                        return;
                    }
                }

            }
        }
        finally{
            // Runs on every exit, whether a return or an exception.
            release();
            if(progressListener != null){
                // Called after release, so the track is already gone when the listener hears of
                // it.
                progressListener.onDismissed();
            }
        }

    }

    /**
     * this method is meant to be used from other thread
     * signals the playback loop to quit
     */
    public final void requestQuit(boolean wait){
        // The wait argument is not used; this only sets the flag and returns at once.
        quitRequested = true;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setProgressListener(PlaybackListener listener){
        this.progressListener = listener;
    }

    public final void setTitles(String title, String subtitle){
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Read by run to derive the level passed to the progress listener.
     */
    public final void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public final void writeSamples(byte[] data, int offset, int length){
        // Called from the producing thread; hands the bytes straight to the shared ring buffer.
        buffer.writeDataBlocked(data, offset, length);
    }
}
