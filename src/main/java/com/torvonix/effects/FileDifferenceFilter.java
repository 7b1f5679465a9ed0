/*
 * Replaces each block with half the difference of two time-stretched reads of one audio file,
 * played at fixed rates 0.76 and 0.68; the incoming samples are overwritten, not mixed in. The
 * constructor opens the file twice so each reader has its own handle, and initialize sizes the
 * read buffers. process reads one block from each reader per call, and reset closes both handles.
 */
package com.torvonix.effects;

import com.torvonix.AudioUtils;
import com.torvonix.Log2;
import com.torvonix.SeekableFile;
import com.torvonix.TimeStretcher;

import java.io.File;
import java.io.IOException;

public final class FileDifferenceFilter extends AudioEffect
{
    TimeStretcher readerA;
    TimeStretcher readerB;
    SeekableFile fileA;
    SeekableFile fileB;

    float[] bufferA;
    float[] bufferB;
    private int sampleRate;

    public FileDifferenceFilter(String file) throws IOException
    {
        super();

        File f = new File(file);
        float playRateA = 0.76f;
        float playRateB = 0.68f;

        // Both headers are read into the same scratch array, which is dropped once the constructor
        // returns.
        int headerSize = 44;
        byte[] header = new byte[headerSize];

        fileA = new SeekableFile(f, "r");
        fileA.readHeader(header, headerSize);
        fileB = new SeekableFile(f, "r");
        fileB.readHeader(header, headerSize);

        readerA = new TimeStretcher(fileA, playRateA);
        // 76 / 100 equals playRateA, and 68 / 100 below equals playRateB.
        readerA.setInterpolation(76, 100);

        readerB = new TimeStretcher(fileB, playRateB);
        readerB.setInterpolation(68, 100);
    }

    @Override public void reset()
    {
        super.reset();

        if (fileA != null)
        {
            // If close throws, the field stays set and a later reset retries it.
            try
            {
                fileA.close();
                fileA = null;
            }
            catch (IOException ex)
            {
                Log2.logWarn("io exception %s", ex.getMessage());
            }
        }

        if (fileB != null)
        {
            try
            {
                fileB.close();
                fileB = null;
            }
            catch (IOException ex)
            {
                Log2.logWarn("io exception %s", ex.getMessage());
            }
        }
    }

    /**
     * numSamples must not exceed the initialize frame size. A failed read is only logged, and the
     * output is then built from whatever the buffers hold. Example: A at 0.4 and B at 0.2 give
     * (-0.4 + 0.2) / 2 = -0.1.
     */
    @Override public void process(float[] source, int pos, int numSamples)
    {
        try
        {
            readerA.readInterpolatedFloats(bufferA, 0, numSamples);
            readerB.readInterpolatedFloats(bufferB, 0, numSamples);
        }
        catch (IOException ex)
        {
            Log2.logWarn("io exception : %s", ex.getMessage());
        }

        // mix all buffers
        for (int i = 0; i < numSamples; i++)
            source[pos + i] = (-1.0f * bufferA[i] + bufferB[i]) / 2.0f;
    }

    @Override public void seekTo(int samplesFromStart)
    {
        super.seekTo(samplesFromStart);
    }

    @Override public void initialize(int samplesPerFrame)
    {
        super.initialize(samplesPerFrame);
        bufferA = new float[samplesPerFrame];
        bufferB = new float[samplesPerFrame];
        sampleRate = AudioUtils.getSampleRate();
    }
}
