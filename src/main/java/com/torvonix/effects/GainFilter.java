/*
 * Scales every sample of the block in place by the constructor's gain; a gain of 2 turns 0.25 into
 * 0.5.
 */
package com.torvonix.effects;

public final class GainFilter extends AudioEffect
{
    private float gain = 2.5f;

    public GainFilter(float gain)
    {
        super();
        this.gain = gain;
    }

    @Override public void process(float[] source, int pos, int numSamples)
    {
        // apply gain
        for (int i = 0; i < numSamples; i++)
            source[pos + i] *= gain;
    }
}
