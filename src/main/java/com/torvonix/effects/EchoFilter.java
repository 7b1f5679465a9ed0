package com.torvonix.effects;

import com.torvonix.AudioUtils;
import com.torvonix.CircularBuffer;
import com.torvonix.Log2;

//an echo filter just mixes a delayed version of the input with undelayed version of the same input

public final class EchoFilter extends AudioEffect
{
    private float delayTime;        //seconds
    private float feedback;
    private int delaySamples;
    private int zeroSamples;
    private float[] silence;
    private int sampleRate;
    private float invSampleRate;

    private CircularBuffer buffer;
    private float[] scratch;

    public EchoFilter(float delayTime, float feedback)
    {
        super();
        this.delayTime = delayTime;
        this.feedback = feedback;
    }

    @Override public void reset()
    {
        super.reset();
    }

    @Override public void process(float[] source, int pos, int numSamples)
    {
        while (true)
        {
            // Only samples already waiting in the buffer can be echoed, so n is zero once none are
            // pending.
            int n = Math.min(buffer.pendingFloats, numSamples);
            if (n == 0)
                // we will not read pending samples.. all available slots are for new samples
                break;
            // Reading n pending samples frees n slots. The write below refills them with the mixed
            // output, so each echo is fed back and scaled by feedback again.
            buffer.readInto(scratch, 0, n);
            // add weighted contribution from echo buffer..
            for (int i = 0; i < n; i++)
                source[pos + i] += scratch[i] * feedback;
            // write back into echo buffer
            buffer.write(source, pos, n);

            pos += n;
            numSamples -= n;
            if (numSamples <= 0)
                break;
        }

        // add all remaining samples into buffer..
        if (numSamples > 0)
            buffer.write(source, pos, numSamples);
    }

    @Override public void seekTo(int samplesFromStart)
    {
        super.seekTo(samplesFromStart);

        Log2.logInfo("in EchoFilter.seekTo() ..");
        // empty the delay buffer and wake up any thread waiting on it
        buffer.readPos = 0;
        buffer.writePos = 0;
        buffer.pendingFloats = 0;
        synchronized (buffer.signalLock)
        {
            buffer.signalLock.notifyAll();
        }
        // Allocated on the first seek only and reused on every later seek.
        if (silence == null)
        {
            silence = new float[zeroSamples];
            for (int i = 0; i < zeroSamples; i++)
                silence[i] = 0;
        }
        // Priming with zeros delays the first echo by zeroSamples. For example, 0.5 s at 44100 Hz
        // gives 22050 zeros.
        buffer.write(silence, 0, zeroSamples);
    }

    @Override public void initialize(int samplesPerFrame)
    {
        super.initialize(samplesPerFrame);
        sampleRate = AudioUtils.getSampleRate();
        invSampleRate = 1.0f / sampleRate;

        // create delay buffer to contain initial period's worth of zeros...
        zeroSamples = Math.round(delayTime * sampleRate);
        Log2.logInfo("numZeroSamples=" + zeroSamples);

        // Gives 10% headroom over one delay plus one frame. For example, (22050 + 1024) * 1.1
        // rounds to 25381.
        int bufferSize = Math.round((zeroSamples + samplesPerFrame) * 1.1f);
        Log2.logInfo("comb filter: circular buffer size = " + bufferSize);
        buffer = new CircularBuffer(bufferSize, false);
        scratch = new float[samplesPerFrame];

        delaySamples = zeroSamples;
        // Must run after buffer and zeroSamples are set, because seekTo uses both.
        seekTo(0);
    }
}
