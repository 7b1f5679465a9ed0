/*
 * Ring-modulates each block in place by multiplying it with a sine wave. A running time in seconds
 * carries the wave across blocks. initialize must run before process, since it sets the sample
 * interval and resets that time.
 */
package com.torvonix.effects;

import com.torvonix.AudioUtils;
import com.torvonix.Log2;

public final class RingModulatorFilter extends AudioEffect
{
    private int sampleRate;
    private float sampleInterval;
    private float phase;

    /**
     * Output is input * amplitude * sin(2*pi*frequency*t); 0.8 at 1000 Hz unless the constructor
     * gives others.
     */
    Oscillator oscillator = new Oscillator(0.8f, 1000.0f);

    public RingModulatorFilter(float amplitude, float frequency)
    {
        super();
        oscillator = new Oscillator(amplitude, frequency);
    }

    @Override public void reset()
    {
        super.reset();
    }

    @Override public void process(float[] source, int pos, int numSamples)
    {
        // multiply source samples by y values of the oscillator
        for (int i = 0; i < numSamples; i++)
        {
            // t is the block start time plus i sample intervals, so the sine continues smoothly
            // from one block to the next.
            float t = phase + (sampleInterval * i);
            source[pos + i] = (float) Math.sin(oscillator.angularFrequency * t) * oscillator.amplitude * source[pos + i];
        }

        phase += (sampleInterval * numSamples);
        // Wrapping by one period keeps the time small without changing the sine value; at 1000 Hz
        // the period is 0.001 s.
        phase = phase % oscillator.period;
    }

    @Override public void seekTo(int samplesFromStart)
    {
        super.seekTo(samplesFromStart);

        // keep the phase within one oscillator period
        phase = (samplesFromStart * sampleInterval) % oscillator.period;
        Log2.logInfo("in RingModulatorFilter.seekTo() .. currentTime (modded) = " + phase);
    }

    @Override public void initialize(int samplesPerFrame)
    {
        super.initialize(samplesPerFrame);
        sampleRate = AudioUtils.getSampleRate();
        sampleInterval = 1.0f / sampleRate;
        seekTo(0);
    }
}
