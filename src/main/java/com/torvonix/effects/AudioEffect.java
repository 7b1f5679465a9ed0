package com.torvonix.effects;

// base class for effects that process blocks of float samples in place

public abstract class AudioEffect
{
    public AudioEffect(){}

    public void reset(){}

    public void seekTo(int samplesFromStart)
    {
    }

    public void initialize(int samplesPerFrame)
    {
    }

    /**
     * Rewrites numSamples samples of source in place, starting at index pos.
     */
    public abstract void process(float[] source, int pos, int numSamples);
}
