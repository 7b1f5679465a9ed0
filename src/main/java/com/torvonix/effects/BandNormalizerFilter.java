/*
 * Rebuilds a packed spectrum band by band from a second one: within each band the baseData values
 * are scaled so their energy, the square root of the summed squared components, equals what
 * freqData held there, and the result overwrites freqData. Slot pos holds the real DC term, pos +
 * 1 the real Nyquist term, and bin k sits at 2k + pos and 2k + pos + 1. binCount is set by
 * configure, which must run before processFrame.
 */
package com.torvonix.effects;

public final class BandNormalizerFilter extends SpectralFilter
{
    private int bandCount = 16;

    public BandNormalizerFilter()
    {
        super();
    }

    @Override public void processFrame(float[] freqData, float[] baseData, int pos)
    {
        int band = 0;
        float sampleEnergyFreqData = 0.0f;     // needs to be reset for each f band iteration
        float sampleEnergyBaseData = 0.0f;     // needs to be reset for each f band iteration
        int bandStart;
        int bandEnd;
        // With 1024-sample frames binCount is 512 and each band is 32 bins wide, so bands start at
        // 1, 33 and so on up to 481, and the last band is clipped to end at 511.
        int freqBandWidth = binCount / bandCount;

        for (band = 1; band < binCount; band += freqBandWidth)
        {
            bandStart = band;
            bandEnd = band + freqBandWidth - 1;
            if (bandEnd >= binCount)
                bandEnd = binCount - 1;
            sampleEnergyFreqData = 0.0f;
            sampleEnergyBaseData = 0.0f;
            for (int i = bandStart; i <= bandEnd; i++)
            {
                // the DC and Nyquist terms are real values packed into the first two slots
                if (i == 1)
                {
                    sampleEnergyBaseData += (baseData[pos] * baseData[pos]);
                    sampleEnergyFreqData += (freqData[pos] * freqData[pos]);
                }
                else if (i == binCount - 1)
                {
                    sampleEnergyBaseData += (baseData[pos + 1] * baseData[pos + 1]);
                    sampleEnergyFreqData += (freqData[pos + 1] * freqData[pos + 1]);
                }

                sampleEnergyBaseData += ((baseData[(2 * i) + pos] * baseData[(2 * i) + pos]) + (baseData[(2 * i) + pos + 1] * baseData[(2 * i) + pos + 1]));
                sampleEnergyFreqData += ((freqData[(2 * i) + pos] * freqData[(2 * i) + pos]) + (freqData[(2 * i) + pos + 1] * freqData[(2 * i) + pos + 1]));
            }
            sampleEnergyFreqData = (float) Math.sqrt(sampleEnergyFreqData);
            sampleEnergyBaseData = (float) Math.sqrt(sampleEnergyBaseData);
            // A near-silent base band would divide by almost zero; using 1 instead scales it by
            // the freqData energy alone, so base energy 0.005 with freqData energy 3 triples the
            // base values.
            if (sampleEnergyBaseData < 0.01f)
                sampleEnergyBaseData = 1.0f;

            // rescale the base data to the energy of the frequency data in this band
            for (int i = bandStart; i <= bandEnd; i++)
            {
                if (i == 1)
                {
                    freqData[pos] = (baseData[pos] * sampleEnergyFreqData) / sampleEnergyBaseData;
                }
                else if (i == binCount - 1)
                {
                    freqData[pos + 1] = (baseData[pos + 1] * sampleEnergyFreqData) / sampleEnergyBaseData;
                }

                freqData[(2 * i) + pos] = (baseData[(2 * i) + pos] * sampleEnergyFreqData) / sampleEnergyBaseData;
                freqData[(2 * i) + pos + 1] = (baseData[(2 * i) + pos + 1] * sampleEnergyFreqData) / sampleEnergyBaseData;
            }
        }
    }

    @Override public void configure(int frameSizeSamples)
    {
        super.configure(frameSizeSamples);
    }
}
