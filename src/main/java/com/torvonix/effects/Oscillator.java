package com.torvonix.effects;

public final class Oscillator
{
    float amplitude; // vertical displacement from a mean: max value
    float angularFrequency; // rad/sec: phi = theta * t, or y = ASin( theta * t)
    float frequency; // cycles/sec or Hz
    float period; // seconds

    public Oscillator(float amplitude, float frequency)
    {
        this.amplitude = amplitude;
        this.frequency = frequency;
        // For example, 1000 Hz gives about 6283.19 rad/s and a period of 0.001 s.
        this.angularFrequency = (float) (2 * frequency * Math.PI);
        this.period = 1.0f / frequency;
    }
}
