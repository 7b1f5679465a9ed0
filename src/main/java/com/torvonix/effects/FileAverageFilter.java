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

    /**
     * The same file is opened twice so that each reader keeps its own position, play rate and
     * interpolation.
     */
    public FileAverageFilter(String file, float playRate1, int numerator1, int denominator1,
                                          float playRate2, int numerator2, int denominator2) throws IOException
    {
        super();

        File f = new File(file);

        // The header bytes are read past before sampling starts. Both reads fill the same array,
        // so only the second copy remains.
        int headerSize = 44;
        byte[] header = new byte[headerSize];

        fileA = new SeekableFile(f, "r");
        fileA.readHeader(header, headerSize);
        fileB = new SeekableFile(f, "r");
        fileB.readHeader(header, headerSize);

        readerA = new TimeStretcher(fileA, playRate1);
        readerA.setInterpolation2(numerator1, denominator1);

        readerB = new TimeStretcher(fileB, playRate2);
        readerB.setInterpolation2(numerator2, denominator2);
    }

    @Override public void reset()
    {
        super.reset();

        if (fileA != null)
        {
            try
            {
                fileA.close();
                // The field is cleared only after a successful close, so a failed close leaves it
                // set and the next reset tries again.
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

    @Override public void process(float[] source, int pos, int numSamples)
    {
        try
        {
            // bufferA and bufferB hold samplesPerFrame floats, so numSamples must not exceed the
            // frame size given to initialize.
            readerA.readInterpolatedFloats2(bufferA, 0, numSamples);
            readerB.readInterpolatedFloats2(bufferB, 0, numSamples);
        }
        catch (IOException ex)
        {
            // After a read error the mix still runs, using whatever the buffers hold. The output
            // is an equal-weight mix of both readers and the input.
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
        // Buffers hold one frame, which limits the numSamples that process accepts.
        bufferA = new float[samplesPerFrame];
        bufferB = new float[samplesPerFrame];
        sampleRate = AudioUtils.getSampleRate();
    }
}
