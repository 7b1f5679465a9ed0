/*
 * Stand-in for the outside FFT that the first commit calls as a.a.a.a.a.a_2: it hands the work on
 * to JTransforms' FloatFFT_1D, whose packed real layout (slot 0 DC, slot 1 Nyquist, then re/im
 * pairs) is the one the callers read.
 */
package a.a.a.a.a;

import edu.emory.mathcs.jtransforms.fft.FloatFFT_1D;

public final class a_2 {
	private final FloatFFT_1D fft;

	public a_2(int size) {
		fft = new FloatFFT_1D(size);
	}

	/** Real forward transform of data, in place, from offset. */
	public void a(float[] data, int offset) {
		fft.realForward(data, offset);
	}

	/** Real inverse transform of data, in place; scale divides by the size. */
	public void a(float[] data, boolean scale) {
		fft.realInverse(data, scale);
	}
}
