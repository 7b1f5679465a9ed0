/*
 * Multiplies each sample by half of a sine carrier whose phase step is wobbled by a slower sine,
 * so the output never exceeds half the input's magnitude. modRate sets the speed of the wobbling
 * sine and lfoRate the carrier's base step. initialize must run first to set the sample rate.
 */
package com.torvonix.effects;

import com.torvonix.AudioUtils;

public final class TremoloFilter extends AudioEffect
{
    private float depth;
    private float modRate;
    private float lfoRate;

    private float carrierPhase = 0.0f;
    private float lfoPhase = 0.0f;
    private int sampleRate;

    public TremoloFilter(float lfoRate, float modRate, float depth)
    {
        super();
        this.modRate = modRate;
        this.lfoRate = lfoRate;
        this.depth = depth;
    }

    @Override public void process(float[] source, int pos, int numSamples)
    {
        // for each sample, update the lfo's sine oscillator,
        // then use the lfo to control the carrier
        for (int i = 0; i < numSamples; i++)
        {
            // update LFO
            lfoPhase += 10.0f * modRate / sampleRate;
            if (lfoPhase > 6.2831855f)
                lfoPhase -= 6.2831855f;
            float lfo = (float) Math.sin(lfoPhase);

            // use LFO output to set carrier phase
            float carrierAngularInterval = 10000.0f * lfoRate / sampleRate;
            // The carrier advances by its base step plus lfo times depth / 8, so depth 8 adds up
            // to one radian either way per sample.
            carrierPhase = lfo * (depth / 8.0f) + carrierAngularInterval + carrierPhase;
            if (carrierPhase > 6.2831855f)
                carrierPhase -= 6.2831855f;
            float carrier = (float) Math.sin(carrierPhase);

            // apply carrier to sample
            source[pos + i] *= (carrier / 2.0f);
        }
    }

    @Override public void seekTo(int samplesFromStart)
    {
        super.seekTo(samplesFromStart);

        // Any seek restarts both sines at phase zero, whatever the target position.
        carrierPhase = 0;
        lfoPhase = 0;
    }

    @Override public void initialize(int samplesPerFrame)
    {
        super.initialize(samplesPerFrame);
        sampleRate = AudioUtils.getSampleRate();
        seekTo(0);
    }
}
