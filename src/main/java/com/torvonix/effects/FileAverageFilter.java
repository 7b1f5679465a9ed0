/*
 * Mixes each incoming block with two time-stretched reads of the same audio file, giving the plain
 * average of the three signals. The constructor opens the file twice so each reader has its own
 * handle, and initialize sizes the read buffers. process then pulls one block from each reader per
 * call, and reset closes both handles.
 */
package com.torvonix.effects;

import com.torvonix.AudioUtils;
import com.torvonix.Log2;
import com.torvonix.SeekableFile;
import com.torvonix.TimeStretcher;

import java.io.File;
import java.io.IOException;

public final class FileAverageFilter extends AudioEffect
{
    TimeStretcher readerA;
    TimeStretcher readerB;
    SeekableFile fileA;
    SeekableFile fileB;

    float[] bufferA;
    float[] bufferB;
    private int sampleRate;

    public FileAverageFilter(String file, float playRateA, int numeratorA, int denominatorA,
                                          float playRateB, int numeratorB, int denominatorB) throws IOException
    {
        super();

        File f = new File(file);

        // Both headers are read into one scratch array that is dropped once the constructor
        // returns.
        int headerSize = 44;
        byte[] header = new byte[headerSize];

        fileA = new SeekableFile(f, "r");
        fileA.readHeader(header, headerSize);
        fileB = new SeekableFile(f, "r");
        fileB.readHeader(header, headerSize);

        readerA = new TimeStretcher(fileA, playRateA);
        readerA.setInterpolation(numeratorA, denominatorA);

        readerB = new TimeStretcher(fileB, playRateB);
        readerB.setInterpolation(numeratorB, denominatorB);
    }

    @Override public void reset()
    {
        super.reset();

        if (fileA != null)
        {
            // If close throws, the field stays set, so a later reset tries that handle again.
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
     * numSamples must not exceed the samplesPerFrame given to initialize, since bufferA and
     * bufferB are that long. A failed read is only logged, and the mix still uses whatever the
     * buffers hold. Example: file samples 0.3 and 0.6 with input 0.0 give 0.3.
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
            source[pos + i] = (bufferA[i] + bufferB[i] + source[pos + i]) / 3.0f;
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
