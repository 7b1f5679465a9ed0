package com.torvonix.effects;

import com.torvonix.AudioUtils;

//blend an input signal with a delayed version of itself.  The total delay varies periodically over time, at a relatively slow rate.
//This is done in the time domain, using hermite interpolation of fractional delays.

public final class FlangerFilter extends AudioEffect
{
    float[] delayLine;
    private boolean resetPending;
    int writeIndex;
    private int bufferSize;
    int delayMask;

    private int sampleRate;
    private float lfoRate    = 0.5f;
    private float depth      = 4.0f;    //milliseconds
    private float feedback   = 0.0f;    //amount

    private float oscX;
    private float oscY;

    public FlangerFilter(float lfoRate, float depth, float feedback)
    {
        super();
        this.lfoRate = lfoRate;
        this.depth = depth;
        this.feedback = feedback;
    }

    @Override public void reset()
    {
        super.reset();
    }

    @Override public void process(float[] source, int pos, int numSamples)
    {
        // LFO step per sample in radians, so one LFO cycle lasts lfoRate * sampleRate samples. For
        // example, 0.5 at 44100 Hz gives 22050 samples.
        float theta  = 6.2831855f / (lfoRate * sampleRate);
        // Full delay in samples, from depth in milliseconds. For example, 4 ms at 44100 Hz gives
        // 176.4 samples.
        float length = 0.001f * sampleRate * depth;

        // The LFO restarts at oscX 0.5, so the delay after a seek starts at the full length.
        if (resetPending)
        {
            oscX = 0.5f;
            oscY = 0;

            resetPending = false;
        }

        for (int i = 0; i < numSamples; i++)
        {
            float inSample = source[pos + i];
            delayLine[writeIndex] = inSample;

            float delay = length * (0.5f + oscX);

            // applying hermite interpolation to read from delayline. The taps run from older to
            // newer, so the read point lies 1 - fraction past pos1 - 2, which is delay + 1 back.
            int delayInt = (int) Math.floor(delay);
            float offset = (float)(1 + Math.floor(delay) - delay);
            int pos1 = writeIndex - delayInt;
            // The masks wrap negative indexes only because bufferSize is a power of two. The delay
            // plus the three taps must stay under 2048.
            int pos0 = (pos1 - 1) & delayMask;
            int posN1 = (pos1 - 2) & delayMask;
            int posN2 = (pos1 - 3) & delayMask;
            float nearSample = AudioUtils.hermiteInterpolate(offset, delayLine[posN2], delayLine[posN1], delayLine[pos0], delayLine[pos1 & delayMask]);

            // calculate result: 50:50 mix of (un-delayed version  x  delayed version)
            float outSample = 0.5f * (inSample + nearSample);

            // write the feedback..
            delayLine[writeIndex] = inSample + (feedback * outSample);
            source[pos + i] = outSample;

            writeIndex = (writeIndex + 1) & delayMask;

            // update LFO
            oscX -= (theta * oscY);
            // Using the already updated oscX here keeps the coupled oscillator's amplitude from
            // growing.
            oscY += (theta * oscX);
        }
    }

    @Override public void seekTo(int samplesFromStart)
    {
        super.seekTo(samplesFromStart);

        writeIndex = 0;
        AudioUtils.fillZeros(delayLine, 0, delayLine.length, 0f);
        resetPending = true;
    }

    @Override public void initialize(int samplesPerFrame)
    {
        super.initialize(samplesPerFrame);
        sampleRate = AudioUtils.getSampleRate();

        bufferSize = 2048;
        // delayMask only works as a wrap if bufferSize stays a power of two.
        delayMask = bufferSize - 1;
        delayLine = new float[bufferSize];
        seekTo(0);
    }
}
