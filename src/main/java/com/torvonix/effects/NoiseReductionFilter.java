package com.torvonix.effects;

import com.torvonix.AudioUtils;
import com.torvonix.Log2;

/**
 * Delays output by historyLength - 1 frames. Frames before noiseFrameCount come out silent, and
 * their local minima form the noise profile.
 */
public final class NoiseReductionFilter extends SpectralFilter
{
    int numBins;
    float sampleRateHz;
    int windowSize;

    // the noiseProfile array tracks the highest local minima value in each bin, for a noise only sample
    // at the beginning of the input. Bins whose magnitude stays above it are treated as signal.
    // the frameCounter variable is incremented for each FFT frame processed
    // the noiseFrameCount tracks how many frames represent the noise-only portion of the input
    float[] noiseProfile;
    int frameCounter;
    int noiseFrameCount;

    // the magnitudeHistory array buffers the last historyLength FFT frames
    // the gainHistory array is the same size; for each FFT bin whose smallest magnitude over a few frames
    // exceeds the noise profile, the gain is set to one, and this gain is then propagated forward and
    // backward in time, scaled by decayStepDb and never below floorGain.
    float[][] magnitudeHistory;
    float[][] gainHistory;
    float[][] realHistory;    // save real component for later restoration
    float[][] imagHistory;    // save imaginary component for later restoration
    int historyLength;
    int lookback;

    int freqSmoothingBins;
    int timeSpanFrames;
    float floorGain;
    int decayStepDb;
    float decayStepGain;   // decayStepDb as a linear factor
    float reductionDb;
    float freqSmoothingHz;
    float timeSpanSec;
    private float[] gainBuffer;        // internal scratch buffer for smoothing the gains across frequency
    int binSmoothingWidth;     // number of frames searched for the local minimum magnitude
    float binSmoothingHz;

    public NoiseReductionFilter()
    {
        super();
    }

    @Override public void reset()
    {
        // push frames of zeros through the filter
        float[] reset = new float[frameSize];
        for (int i = 0; i < frameSize; i++)
            reset[i] = 0.0f;
        // Runs historyLength - 1 zero frames, which pushes every stored frame out. frameCounter is
        // not cleared, so the noise profile is not rebuilt.
        int n = 1;
        while (n++ < historyLength)
            processFrame(reset, null, 0);
        super.reset();
    }

    @Override public void configure(int frameSizeSamples)
    {
        super.configure(frameSizeSamples);

        windowSize = frameSizeSamples;
        numBins = windowSize / 2;
        reductionDb = -24.0f;
        freqSmoothingHz = 150;
        timeSpanSec = 0.15f;
        binSmoothingHz = 0.05f;

        sampleRateHz = AudioUtils.getSampleRate();
        // sampleRateHz is cast before dividing. With 1024-sample frames: 11025 / 3 = 3675, 3675 /
        // 512 = 7, plus 1 gives 8 frames.
        noiseFrameCount = (int) sampleRateHz / 3 / (frameSizeSamples / 2) + 1; // total number of FFT frames to use as valid 'noise' source

        Log2.logInfo("num windows in noise sample = " + noiseFrameCount);
        noiseProfile = new float[numBins];

        lookback = 15;

        // these are calculated from the actual frequencies
        freqSmoothingBins = (int) (freqSmoothingHz * windowSize / sampleRateHz);
        // For example, 0.15 * 11025 / 512 = 3.2, so 3 + 1 = 4 frames.
        timeSpanFrames = (int) (timeSpanSec * sampleRateHz / (windowSize / 2)) + 1;

        // 10^(-24 / 20) is about 0.063, the lowest gain any bin receives.
        floorGain = (float) Math.pow(10, reductionDb / 20.0);
        // With timeSpanFrames 4, this is -24 / 3 = -8.
        decayStepDb = (int) (reductionDb / (timeSpanFrames - 1));
        // -8 dB is a factor of about 0.4, so three steps from gain 1 reach floorGain.
        decayStepGain = (float) Math.pow(10, decayStepDb / 20.0);

        // For example, 0.05 * 11025 / 512 = 1.07, so 1. It is clamped so the minimum search always
        // covers at least one frame.
        binSmoothingWidth = (int) ((binSmoothingHz * sampleRateHz) / (frameSizeSamples / 2));
        if (binSmoothingWidth <= 0)
            binSmoothingWidth = 1;
        // For example, 4 * 2 - 1 = 7 rows. Being odd, the middle row historyLength / 2 is exact,
        // here row 3.
        historyLength = (timeSpanFrames * 2) - 1;   // total size of processing buffer, in FFT frames
        if (historyLength < binSmoothingWidth)
            historyLength += 1;

        Log2.logInfo("mFreqSmoothingBins=" + freqSmoothingBins);

        magnitudeHistory = new float[historyLength][];
        gainHistory = new float[historyLength][];
        realHistory = new float[historyLength][];
        imagHistory = new float[historyLength][];
        for (int t = 0; t < historyLength; t++)
        {
            magnitudeHistory[t] = new float[numBins];
            gainHistory[t] = new float[numBins];
            realHistory[t] = new float[numBins];
            imagHistory[t] = new float[numBins];
        }

        for (int i = 0; i < numBins; i++)
            noiseProfile[i] = 0.0f;

        for (int t = 0; t < historyLength; t++)
        {
            for (int i = 0; i < numBins; i++)
            {
                magnitudeHistory[t][i] = 0.0f;
                // Rows start at floorGain, so bins never raised stay attenuated.
                gainHistory[t][i] = floorGain;
                realHistory[t][i] = 0.0f;
                imagHistory[t][i] = 0.0f;
            }
        }

        gainBuffer = new float[numBins];
    }

    // stores the new FFT frame as the newest history row, raises the gain of bins whose local minimum
    // magnitude exceeds the noise profile, spreads gains over time and frequency, and writes the oldest
    // history row back into freqData with its gains applied.
    // the first noiseFrameCount frames are silenced and used to build the noise profile.
    @Override public void processFrame(float[] freqData, float[] other, int pos)
    {
        // add the new data
        for (int i = 2; i < numBins; i++)
        {
            // Rows follow the packed layout: index 0 is DC, index 1 is Nyquist, and from 2 up the
            // complex pairs sit at 2*i. Magnitudes are squared, with no square root.
            realHistory[0][i] = freqData[(2 * i) + pos];
            imagHistory[0][i] = freqData[(2 * i) + pos + 1];
            magnitudeHistory[0][i] = (realHistory[0][i] * realHistory[0][i]) + (imagHistory[0][i] * imagHistory[0][i]);
            gainHistory[0][i] = floorGain;
        }

        // the first two slots hold real values
        magnitudeHistory[0][0] = (freqData[pos] * freqData[pos]); // first term is DC
        magnitudeHistory[0][1] = (freqData[pos + 1] * freqData[pos + 1]); // last term was Nyquist
        gainHistory[0][0] = floorGain;
        gainHistory[0][1] = floorGain;
        realHistory[0][0] = freqData[pos];
        realHistory[0][1] = freqData[pos + 1];
        imagHistory[0][0] = 0.0f;
        imagHistory[0][1] = 0.0f;

        // determine which bins exceed the noise profile around the middle of the history
        int corrTi = historyLength / 2; // index of the middle history frame
        // With width 1 and 7 rows, startTi is 3 and endTi is 4, so only the middle row is checked.
        int startTi = corrTi - (binSmoothingWidth / 2); // subtract 'sliding bin' width
        int endTi = startTi + binSmoothingWidth; // add 'sliding bin' width
        int startTj = historyLength - 1;
        for (int i = 2; i < numBins; i++)
        {
            float minMag = magnitudeHistory[startTi][i];
            for (int tj = startTi + 1; tj < endTi; tj++)
            {
                if (magnitudeHistory[tj][i] < minMag)
                    minMag = magnitudeHistory[tj][i];
            }

            // noiseProfile is all zeros until it is computed, so before then any bin with nonzero
            // power counts as signal.
            if (minMag > noiseProfile[i])    // for each bin, determine if signal exceeds noise in this frequency, in which case no suppression
            {
                // Gains here are only raised, never lowered.
                if (gainHistory[corrTi][i] < 1.0)
                    gainHistory[corrTi][i] = 1.0f;
            }
        }

        // now starting with the found non-attenuation value (gain 1), propagate forward and backward in time for all freq
        for (int i = 2; i < numBins; i++)
        {
            // propagate forward in time (except for the most recent time):
            for (int t = corrTi + 1; t < historyLength; t++)
            {
                // A row may rise to the neighbouring row's gain times decayStepGain, and is then
                // floored at floorGain. Both loops only raise gains.
                if (gainHistory[t][i] < (gainHistory[t - 1][i] * decayStepGain))
                    gainHistory[t][i] = gainHistory[t - 1][i] * decayStepGain;
                if (gainHistory[t][i] < floorGain)
                    gainHistory[t][i] = floorGain;
            }

            // now propagating backward in time
            for (int t = corrTi - 1; t >= 0; t--)
            {
                if (gainHistory[t][i] < (gainHistory[t + 1][i] * decayStepGain))
                    gainHistory[t][i] = gainHistory[t + 1][i] * decayStepGain;
                if (gainHistory[t][i] < floorGain)
                    gainHistory[t][i] = floorGain;
            }
        }

        // apply smoothing filter to minimize effects of noise bins and amplitude discontinuity
        float[] gainSlice = gainHistory[historyLength - 1];

        // the DC and Nyquist gains are zeroed
        gainBuffer[0] = 0.0f;
        // The smoothed slice replaces the stored gains, so the DC and Nyquist slots of every
        // output frame are zero.
        gainBuffer[1] = 0.0f;

        // process each bin, based on +/- freqSmoothingBins
        for (int i = 2; i < numBins; i++)
        {
            // Box average over i ± freqSmoothingBins, clipped to 2..numBins-1. For example, bin 5
            // with 13 averages bins 2..18, which is 17 values.
            int lo = Math.max(2, i - freqSmoothingBins);
            int hi = Math.min(numBins - 1, i + freqSmoothingBins);
            gainBuffer[i] = 0.0f;
            for (int fj = lo; fj <= hi; fj++)
                gainBuffer[i] += gainSlice[fj];
            gainBuffer[i] /= (hi - lo + 1);
        }

        // transfer values back to gainSlice array
        for (int i = 0; i < numBins; i++)
            gainSlice[i] = gainBuffer[i];

        // apply gain to the oldest fft frame in the history
        for (int i = 0; i < numBins; i++)
        {
            // Writes 2 * numBins floats from pos, taken from the oldest row.
            freqData[(2 * i) + pos] = realHistory[historyLength - 1][i] * gainHistory[historyLength - 1][i];
            freqData[(2 * i) + pos + 1] = imagHistory[historyLength - 1][i] * gainHistory[historyLength - 1][i];
        }

        // now shift all freq data back one position in time, to account for the most recent executed FFT
        // remember the most ancient rows, which will become the most recent, now that the data is shifted down once
        float[] lastMagHistory = magnitudeHistory[historyLength - 1];
        float[] lastGainHistory = gainHistory[historyLength - 1];
        float[] lastRealHistory = realHistory[historyLength - 1];
        float[] lastImagHistory = imagHistory[historyLength - 1];
        for (int row = historyLength - 1; row > 0; row--)
        {
            magnitudeHistory[row] = magnitudeHistory[row - 1];
            gainHistory[row] = gainHistory[row - 1];
            realHistory[row] = realHistory[row - 1];
            imagHistory[row] = imagHistory[row - 1];
        }

        // now relink the oldest rows of data to be the newest
        magnitudeHistory[0] = lastMagHistory;
        gainHistory[0] = lastGainHistory;
        realHistory[0] = lastRealHistory;
        imagHistory[0] = lastImagHistory;

        ++frameCounter;

        // determine if the processing so far has been only the noise sample, in which case there is nothing to do

        if (frameCounter < noiseFrameCount)
        {
            // zero out values, no audio samples in this FFT buffer
            for (int i = 0; i < binCount; i++)
            {
                // Frames before the profile is taken are muted completely. binCount equals numBins
                // here.
                freqData[(2 * i) + pos] = 0.0f;
                freqData[(2 * i) + pos + 1] = 0.0f;
            }
        }
        else if (frameCounter == noiseFrameCount)
        {
            // Runs only at frame noiseFrameCount. Each bin keeps the larger of its zero start and
            // the minimum over the oldest binSmoothingWidth rows.
            Log2.logInfo("computing noise profile..");

            // compute the noise profile -- for each bin select the highest local minima in all the recent FFT window's bins
            startTi = historyLength - binSmoothingWidth;
            endTi = historyLength;
            for (int i = 0; i < numBins; i++)
            {
                float minMag = magnitudeHistory[startTi][i];
                for (int tj = startTi + 1; tj < endTi; tj++)
                {
                    if (magnitudeHistory[tj][i] < minMag)
                        minMag = magnitudeHistory[tj][i];
                }
                if (minMag > noiseProfile[i])
                    noiseProfile[i] = minMag;
            }
        }
    }
}
