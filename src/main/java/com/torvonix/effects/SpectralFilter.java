/*
 * Base for filters that work on one packed FFT frame at a time: configure derives the bin count
 * and bin spacing from the frame size and must run before processFrame.
 */
package com.torvonix.effects;

import com.torvonix.AudioUtils;
import com.torvonix.Log2;

public abstract class SpectralFilter
{
    protected static int sampleRate = AudioUtils.getSampleRate();
    protected float sampleTimeInterval;     // seconds
    protected float fundamentalFreq;        // Hz, same as sampleRate / windowSize
    protected int binCount;
    protected int frameSize = 0;

    public abstract void processFrame(float[] srcDestArray, float otherArray[], int pos);

    public void reset(){}

    public void configure(int frameSizeSamples)
    {
        frameSize = frameSizeSamples;
        sampleTimeInterval = 1.0f / sampleRate;
        // Bin spacing is sampleRate / frameSize, for example 44100 / 1024, about 43.07 Hz;
        // binCount is half the frame.
        fundamentalFreq = 1.0f / (frameSize * sampleTimeInterval);
        Log2.logInfo("sampleTimeInterval = " + sampleTimeInterval);
        Log2.logInfo("fundamental Freq = " + fundamentalFreq);
        binCount = frameSizeSamples / 2;
    }
}
