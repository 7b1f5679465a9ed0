/*
 * Runs a block-based audio pipeline in run(): 16-bit PCM samples are read from a file, directly or
 * through a TimeStretcher, then pass through pre-filters, an FFT with spectral filters and an
 * inverse FFT, optional Hann overlap-add, post-filters and optional resampling, and leave as
 * 16-bit bytes. Those bytes go either to a PlaybackThread or to a mono WAV file whose size fields
 * are patched after the loop ends. The setters and add methods configure state that run() reads,
 * and the TimeStretcher, output stream and PlaybackThread are created only when run() starts.
 * pause, resumePlayback and cancel steer the running loop through the paused flag, the decoder and
 * the stretcher.
 */
package com.torvonix;

import com.torvonix.effects.AudioEffect;
import com.torvonix.effects.SpectralFilter;

import edu.emory.mathcs.jtransforms.fft.FloatFFT_1D;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class AudioFilterPlayer extends AudioPlayer implements Marker {
	/**
	 * When true, each pipeline stage is wrapped in a numbered Profiler section; section 99 wraps
	 * every processed iteration whether or not this is set.
	 */
	public static boolean profiling = false;

    /**
     * Sized to blockSize (512) and used in place by realForward and realInverse on workBuffer.
     */
    protected FloatFFT_1D transformer;

    /**
     * Each list is applied in insertion order: pre-filters on newly read time-domain samples,
     * spectral filters on each block's spectrum, post-filters on the samples about to be turned
     * into bytes.
     */
    private ArrayList preFilters = new ArrayList();
    private ArrayList filters = new ArrayList();
    private ArrayList postFilters = new ArrayList();

    /**
     * Created in run() only when setPlaybackRate asked for stretching; cancel() forwards to it.
     */
    private TimeStretcher rateConverter;

    private int blockSize;
    /**
     * Hann window applied to each block after the inverse FFT when overlapAdd is on.
     */
    private float[] window;
    /**
     * Accumulates windowed output in overlap mode; the first hopSize entries are final after each
     * block, the rest wait for the next block.
     */
    private float[] overlapBuffer;
    /**
     * Always half of blockSize (256): in overlap mode each block takes 256 new samples and emits
     * 256.
     */
    private int hopSize;

    private int channelCount;
    private float playbackRate;
    private boolean generatesTone;
    private boolean stretching;
    private int appSampleRate;
    /**
     * 1:1 means no interpolation; setResampleRatio sets both, and the progress total in run()
     * scales by down/up.
     */
    int resampleUp;
    int resampleDown;

    private boolean streaming;
    private boolean seekable;
    private File outputFile;
    /**
     * Opened in run() and closed in its finally block.
     */
    SeekableFile inputFile;

    private boolean paused;
	private boolean overlapAdd;

    /**
     * Static, so every instance shares these 8192-float buffers; only the first 512 entries are
     * used per block. inputBuffer keeps samples across iterations (the retained half in overlap
     * mode), while workBuffer is the copy the FFT overwrites.
     */
    protected static float[] workBuffer = new float[8192];
    protected static float[] inputBuffer = new float[8192];
    /**
     * Null until setResampleRatio; when set, each block's output goes through
     * AudioUtils.resampleFloats into it.
     */
    private float[] interpBuffer;
    /**
     * Four ints reused for every WAV header field, whether 2 or 4 bytes wide.
     */
    private static int[] scratchInts = new int[4];
    protected Visualizer visualizer;

    public AudioFilterPlayer(String filepath, int blocksize, boolean overlapadd, int channelcount) {
        super(filepath);
        seekable = false;
        paused = false;
        streaming = false;

        // the block size is fixed, the requested one is ignored
        blockSize = 512;
        overlapAdd = overlapadd;
		channelCount = channelcount;
		playbackRate = 1.0f;
		generatesTone = false;
		stretching = false;

        transformer = new FloatFFT_1D(blockSize);

        window = new float[blockSize];
        for (int i=0;i<blockSize;i++) {
            double factor = (double)i / (double)blockSize;
            // Periodic Hann: window[0] is 0 and window[256] is 1.0, and window[i] + window[i +
            // 256] is exactly 1 because the cosine changes sign half a period later.
            window[i] = 0.5f - 0.5f * (float) Math.cos(Math.PI * 2 * factor);
        }

        overlapBuffer = new float[blockSize];
        for (int i=0;i<blockSize;i++) {
            overlapBuffer[i] = 0f;
        }
        hopSize = blockSize / 2;
		// Captured once here and used only for the progress figures in run().
		appSampleRate = AudioUtils.getSampleRate();
        resampleUp = 1;
        resampleDown = 1;
    }

    public final void addPreFilter(AudioEffect filter)
    {
        preFilters.add(filter);
    }

    public final void addFilter(SpectralFilter filter)
    {
        filters.add(filter);
    }

    public final void addPostFilter(AudioEffect filter)
    {
        postFilters.add(filter);
    }

    private void cleanupFilters()
    {
        Log2.logInfo("FilterPlayer.cleanupFilters()");
        for (int n=0;n<filters.size();n++)
        {
            SpectralFilter m = (SpectralFilter) filters.get(n);
            m.reset();
        }
        for (int n=0;n<preFilters.size();n++)
        {
            AudioEffect t = (AudioEffect) preFilters.get(n);
            t.reset();
        }
    }

    /**
     * Converts floats in [-1, 1] to signed 16-bit little-endian PCM and writes each sample twice,
     * so one mono value fills both channels of a stereo frame; returns bytes written, 4 per
     * sample. Example: -0.5 rounds to -16384, the offset makes it 49152 (0xC000), written as 0x00
     * then 0xC0; 1.0 gives 32768, which the clamp cuts to 32767.
     */
    private static int toStereo16Bytes(float[] in, int inCount, byte[] outBuffer) {
        int k=0;
        for (int n = 0; n < inCount; n++) {
            int v = Math.round(in[n] * 32768f);
            if (v < -32768) {
                v = -32768;
            }
            if (v > 32767) {
                v = 32767;
            }
            if (v < 0) {
                v += 65536;
            }
            byte b1 = (byte) (v & 0x000000ff);
            byte b2 = (byte) ((v & 0x0000ff00) >> 8);
            outBuffer[k++] = b1;
            outBuffer[k++] = b2;
            outBuffer[k++] = b1;
            outBuffer[k++] = b2;
        }
        return k;
    }

    /**
     * Same conversion with one copy per sample, 2 bytes each, the layout declared by the WAV
     * header run() writes (1 channel, 16 bits, block align 2).
     */
    private static int toMono16Bytes(float[] in, int inCount, byte[] outBuffer) {
        int k = 0;
        for (int n = 0; n < inCount; n++) {
            int v = Math.round(in[n] * 32768f);
            if (v < -32768) {
                v = -32768;
            }
            if (v > 32767) {
                v = 32767;
            }
            if (v < 0) {
                v += 65536;
            }
            byte b1 = (byte) (v & 0x000000ff);
            byte b2 = (byte) ((v & 0x0000ff00) >> 8);
            outBuffer[k++] = b1;
            outBuffer[k++] = b2;
        }
        return k;
    }

    /**
     * Same conversion with four copies per sample, 8 bytes each; run() uses it when streaming with
     * channelCount 2, so outBuffer must hold 8 bytes per input sample.
     */
    private static int toQuad16Bytes(float[] in, int inCount, byte[] outBuffer) {
        int k=0;
        for (int n = 0; n < inCount; n++) {
            int v = Math.round(in[n] * 32768f);
            if (v < -32768) {
                v = -32768;
            }
            if (v > 32767) {
                v = 32767;
            }
            if (v < 0) {
                v += 65536;
            }
            byte b1 = (byte) (v & 0x000000ff);
            byte b2 = (byte) ((v & 0x0000ff00) >> 8);
            outBuffer[k++] = b1;
            outBuffer[k++] = b2;
            outBuffer[k++] = b1;
            outBuffer[k++] = b2;
            outBuffer[k++] = b1;
            outBuffer[k++] = b2;
            outBuffer[k++] = b1;
            outBuffer[k++] = b2;
        }
        return k;
    }

    @Override
    public final void cancel() {
        // The time stretcher exists only if run() created it, and it is cancelled before the
        // base-class cancel.
        if (rateConverter != null) {
            rateConverter.cancel();
        }
        super.cancel();
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void pause() {
        // The run loop checks this flag only when streaming; it then sleeps in 200 ms steps and
        // drops buffered input, while file output keeps processing.
        paused = true;
        if (decoder != null) {
            decoder.pause();
        }
    }

    /**
     * Reads frameCount 16-bit frames and converts them to floats at buffer[offset]. For stereo
     * input each 4-byte frame is compacted in place to its first 2 bytes, which works because k
     * never passes n. Example: 256 stereo frames read 1024 bytes and leave 512 bytes, that is 256
     * samples.
     */
    private int readFrames(RandomAccessFile input, float[] buffer, int frameCount, int offset) throws IOException {
        // readCount is in bytes and can be smaller than requested near the end of the file.
        int readCount = input.read(readBuffer, 0, frameCount * 2 * channels);
        // if the file is stereo, keep only the first channel...
        int k = 0;
        if (channels == 2) {
            byte b1,b2;
            for (int n = 0; n < readCount;)
            {
                b1 = readBuffer[n++];
                b2 = readBuffer[n++];
                readBuffer[k++] = b1;
                readBuffer[k++] = b2;
                n+=2;
            }
        } else {
            k = readCount;
        }
        return AudioUtils.pcm16ToFloat(readBuffer, k, buffer, offset);
    }

    public final void resumePlayback() {
        // The run loop sees the cleared flag at its next 200 ms check and resumes reading.
        paused = false;
        if (decoder != null) {
            decoder.resumePlayback();
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public final void run() {
        inputFile = null;
        DataOutputStream output = null;

        Profiler profiler = Profiler.instance;
        profiler.reset();

        decoder = null;
        try {
            // An output file means WAV writing with no streaming; without one, output streams to a
            // PlaybackThread. Deleting and recreating the file makes it start empty.
            if (outputFile != null) {
                streaming = false;
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                outputFile.createNewFile();
                BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(outputFile), 32 * 1024);
                output = new DataOutputStream(buf);
            } else {
                streaming = true;
            }       // otherwise, stream it to the speaker...

            if (!generatesTone) {
                inputFile = new SeekableFile(file, "r");
                // The seekable flag is read only here, passed to setReverse on the opened file.
                inputFile.setReverse(seekable);
                readHeader(inputFile);
                // if we're time-stretching, do it now..
                if (stretching) {
                    // From here on, samples are read through the stretcher instead of readFrames.
                    rateConverter = new TimeStretcher(inputFile, playbackRate);
                }
            } else {
                // set the properties needed for the playbackThread.
                channels = 1;
                sampleRate = AudioUtils.getSampleRate();
                bitsPerSample = 16;
                dataSize = 0;           // unknowable in advance
                byteRate = AudioUtils.getSampleRate();
            }

            // if we're saving the output to a wav file, write the header now...
            if (output != null) {
                // Writes a 44-byte header: 12 bytes of RIFF/WAVE, a fmt chunk of 8 + 16 bytes, and
                // the 8-byte data chunk header. Both size fields start as 0 and are patched in the
                // finally block once the length is known.
                output.writeBytes("RIFF");
                AudioUtils.splitIntToBytes(0, 4, scratchInts);
                AudioUtils.writeIntsToStream(output, 4, scratchInts);            // chunk size (filesize - 8!), we'll fill this in later...
                output.writeBytes("WAVE");
                output.writeBytes("fmt ");
                AudioUtils.splitIntToBytes(16, 4, scratchInts);
                AudioUtils.writeIntsToStream(output, 4, scratchInts);            /* fmt chunk length */
                AudioUtils.splitIntToBytes(1, 2, scratchInts);
                AudioUtils.writeIntsToStream(output, 2, scratchInts);            /* format tag */
                AudioUtils.splitIntToBytes(1, 2, scratchInts);
                AudioUtils.writeIntsToStream(output, 2, scratchInts);             /* channels */
                AudioUtils.splitIntToBytes(AudioUtils.getSampleRate(), 4, scratchInts);
                AudioUtils.writeIntsToStream(output, 4, scratchInts);            /* samples per sec. */
                AudioUtils.splitIntToBytes(AudioUtils.getSampleRate() * 2, 4, scratchInts);
                AudioUtils.writeIntsToStream(output, 4, scratchInts);            /* avg bytes per sec. */
                AudioUtils.splitIntToBytes(2, 2, scratchInts);
                AudioUtils.writeIntsToStream(output, 2, scratchInts);            /* block align */
                AudioUtils.splitIntToBytes(16, 2, scratchInts);
                AudioUtils.writeIntsToStream(output, 2, scratchInts);           /* bits per sample */
                output.writeBytes("data");
                AudioUtils.splitIntToBytes(0, 4, scratchInts);
                AudioUtils.writeIntsToStream(output, 4, scratchInts);            /* data chunk length */
            }

            // if we're streaming, then create a player thread, we'll feed it samples as they become available
            if (streaming) {
                // Started before the loop so each finished block can be handed to writeSamples as
                // soon as it is ready.
                decoder = new PlaybackThread(channelCount);
                decoder.setLevel(dataSize);
                decoder.setProgressListener(sink);
                decoder.setTitles(title, artist);
                decoder.setProgressPercent(durationMillis);
                decoder.start();
            }

            // Pre- and post-filters are initialized and spectral filters configured with blockSize
            // before any block is processed.
            prepareFilters(blockSize);
            int inCount = 0;
			boolean processFrames = filters.size() != 0;
			// With no spectral filters the FFT round trip is skipped and overlap-add is turned
			// off, so blocks pass through unwindowed and all inCount samples are emitted.
			if (!processFrames) {
				overlapAdd = false;
			}

			// Starts at -1 so the first increment selects frame 0; it then cycles, e.g. with 3
			// frames: 0, 1, 2, 0.
			int visFrame = -1;
			int visFrameCount = visualizer != null ? visualizer.getFrameCount() : 0;
            int bytesWritten = 0;
			float[] visFrameData = null;
            while (!isStopRequested()) {
				profiler.beginSection(99);

                if (streaming && paused) {
                    // Resetting inCount drops any buffered samples, including the retained overlap
                    // half, instead of resuming with them.
                    inCount = 0;
                    try {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e) {
                        Log2.logError(e.getMessage());
                    }
                    continue;
                }

                // Samples needed to fill a block: 512 on the first pass and without overlap, 256
                // after the overlap shift.
                int readPoint = blockSize - inCount;
                int readCount = 0;
                if (profiling) {
                    profiler.beginSection(0);
                }
                if (stretching) {
                    readCount = rateConverter.readSamples(inputBuffer, inCount, readPoint);
                } else {
                    readCount = readFrames(inputFile, inputBuffer, readPoint, inCount);
                }
                if (profiling) {
                    profiler.endSection(0);
                }

                // apply pre-filters to the input samples...
                if (profiling) {
                    profiler.beginSection(12);
                }
				// Pre-filters run only on the newly read range, so the half retained from the
				// previous block is not filtered twice.
				if (readCount > 0) {
                    inCount += readCount;
                    applyPreFilters(inputBuffer, inCount - readCount, readCount);
                }
                if (profiling) {
                    profiler.endSection(12);
                }

                // if we have any input samples, process them...
                if (inCount > 0) {
                    if (profiling) {
                        profiler.beginSection(1);
                    }
                    // The FFT overwrites its buffer, so it works on a copy and inputBuffer's
                    // second half survives for the next block.
                    AudioUtils.copyFloats(inputBuffer, 0, workBuffer, 0, inCount);
                    if (profiling) {
                        profiler.endSection(1);
                    }
                    float[] theBuffer = workBuffer;
                    // realForward replaces the samples with the spectrum in JTransforms' packed
                    // real layout, the spectral filters edit it in place, and realInverse with
                    // scaling on divides by blockSize so an unchanged spectrum returns the
                    // original samples.
                    if (processFrames) {

                        if (profiling) {
                            profiler.beginSection(3);
                        }
						// perform the fft
                        transformer.realForward(theBuffer, 0);
						if (visualizer != null) {
							visFrame++;
							if (visFrame >= visFrameCount) {
								visFrame = 0;
							}
							visFrameData = visualizer.getFrame(visFrame);
						}
                        if (profiling) {
                            profiler.endSection(3);
                        }

                        // perform any frequency-domain filtering here...
                        if (profiling) {
                            profiler.beginSection(4);
                        }
                        // With a visualizer, each spectral filter also gets the current visualizer
                        // frame; otherwise it gets null.
                        if (visualizer != null) {
                            theBuffer = applyFilters(theBuffer, visFrameData, 0);
                        } else {
                            theBuffer = applyFiltersSingle(theBuffer, 0);
                        }
                        if (profiling) {
                            profiler.endSection(4);
                        }

                        if (profiling) {
                            profiler.beginSection(5);
                        }
                        // compute inverse fft
                        transformer.realInverse(theBuffer, true);
                        if (profiling) {
                            profiler.endSection(5);
                        }
                    }

                    if (profiling) {
                        profiler.beginSection(6);
                    }
					// Each iteration handles samples m and m + 1, so 256 iterations cover all 512
					// samples; the second half is added into overlapBuffer[256..511] and is
					// completed by the next block.
					if (overlapAdd) {
						// for Hanning window, a 50% overlap will result in a constant gain
						// no need to apply any more scaling...
						for (int n = 0; n < hopSize; n++) {
							int m = n * 2;
							overlapBuffer[m] += (theBuffer[m] * window[m]);
							overlapBuffer[m + 1] += (theBuffer[m + 1] * window[m + 1]);
						}
					}
                    if (profiling) {
                        profiler.endSection(6);
                    }

                    int outCount = 0;
                    if (profiling) {
                        profiler.beginSection(7);
                    }
					// With overlap, only the first hopSize samples are final, so 256 go out per
					// block; without it, all the samples read do.
					if (overlapAdd) {
                        applyPostFilters(overlapBuffer, 0, hopSize);
                        theBuffer = overlapBuffer;
                        outCount = hopSize;
                        // When resampling, outCount becomes the resampled sample count and the
                        // bytes come from interpBuffer.
                        if (interpBuffer != null) {
                            outCount = AudioUtils.resampleFloats(overlapBuffer, interpBuffer, outCount, resampleUp, resampleDown, 0);
                            theBuffer = interpBuffer;
                        }
                        // Streamed output is duplicated per channel, file output stays mono; after
                        // conversion outCount is in bytes.
                        if (streaming) {
                            if (channelCount == 2) {
                                outCount = toQuad16Bytes(theBuffer, outCount, decodeBuffer);
                            } else {
                                outCount = toStereo16Bytes(theBuffer, outCount, decodeBuffer);
                            }
                        } else {
                            outCount = toMono16Bytes(theBuffer, outCount, decodeBuffer);
                        }
                    } else {
                        applyPostFilters(theBuffer, 0, inCount);
                        // All buffered samples go out, which at the end of input may be fewer than
                        // 512.
                        int sampleCount = inCount;
                        if (interpBuffer != null) {
                            sampleCount = AudioUtils.resampleFloats(theBuffer, interpBuffer, sampleCount, resampleUp, resampleDown, 0);
                            theBuffer = interpBuffer;
                        }
                        if (streaming) {
                            if (channelCount == 2) {
                                outCount = toQuad16Bytes(theBuffer, sampleCount, decodeBuffer);
                            } else {
                                outCount = toStereo16Bytes(theBuffer, sampleCount, decodeBuffer);
                            }
                        } else {
                            outCount = toMono16Bytes(theBuffer, sampleCount, decodeBuffer);
                        }
					}
                    if (profiling) {
                        profiler.endSection(7);
                    }

					// A stop request arriving during processing discards this block before it is
					// written anywhere.
					if (isStopRequested()) {
                        break;
                    }

                    // if we're streaming the output to the speaker, then write the bytes to the speaker...
                    if (streaming) {
                        if (decoder == null) {
                            break;
                        }
                        if (profiling) {
                            profiler.beginSection(31);
                        }
                        decoder.writeSamples(decodeBuffer, 0, outCount);
                        if (profiling) {
                            profiler.endSection(31);
                        }
                    }

                    // if we're writing the output to a wav file, then do that now..
                    if (profiling) {
                        profiler.beginSection(8);
                    }
                    if (output != null) {
                        output.write(decodeBuffer, 0, outCount);
                    }
                    if (profiling) {
                        profiler.endSection(8);
                    }
                    // Counts bytes produced; progress uses it only in file mode, where each sample
                    // is 2 bytes.
                    bytesWritten += outCount;

                    // if we're not streaming, then show a progress bar showing how far along we are...
                    if (!streaming && sink != null) {
                        if (profiling) {
                            profiler.beginSection(13);
                        }
                        // Worked numbers: bytesWritten 88200 (2 bytes a sample) with appSampleRate 44100 gives 10.
                        // durationMillis 30000 at ratio 1:1 and rate 1 gives totalTime 300.
                        int elapsedTenths = Math.round(((float) bytesWritten / (2 * appSampleRate)) * 10);
                        int totalTime = Math.round(((float) durationMillis * resampleDown * playbackRate) / (resampleUp * 100));
                        sink.onFileReady(title, artist, elapsedTenths, totalTime);
                        if (profiling) {
                            profiler.endSection(13);
                        }
                    }

                    if (profiling) {
                        profiler.beginSection(9);
                    }
                    // shift the second half of the overlap buffer to the front
					if (overlapAdd) {
						// After the shift, overlapBuffer[0..255] holds this block's unfinished
						// half, waiting for the next block's first half to be added.
						AudioUtils.copyFloats(overlapBuffer, hopSize, overlapBuffer, 0, hopSize);
                        // zero out the second half of the buffer..
                        // we're about to sum into it...
                        AudioUtils.fillZeros(overlapBuffer, hopSize, overlapBuffer.length, 0f);
                    }
                    if (profiling) {
                        profiler.endSection(9);
                    }

                    if (profiling) {
                        profiler.beginSection(10);
                    }
					if (overlapAdd) {
						// The last 256 input samples become the first half of the next block,
						// which gives the 50% overlap and makes the next read ask for 256 samples.
						AudioUtils.copyFloats(inputBuffer, hopSize, inputBuffer, 0, hopSize);
						inCount = hopSize;
					} else {
						inCount = 0;
					}
					// Trace at end of input: a read returns 0 or less, the 256 retained samples
					// still make one last block, then inCount drops to 0; the next pass reads
					// nothing, finds inCount 0 and leaves the loop unless a tone is being
					// generated.
					if (readCount <= 0) { // allow the effects chain to flush...
						inCount = 0;
					}
                    if (profiling) {
                        profiler.endSection(10);
                    }

					profiler.endSection(99);
					profiler.incrementFrame();
                } else {
					// No buffered samples and no tone means the input is exhausted.
					if (!generatesTone) {
						break;
					}
				}
			}
		} catch (IOException e) {
			// An I/O error ends the run like the end of input: it is logged, then the finally
			// block cleans up.
			Log2.logError(e.getMessage());
		} finally {
            // close the input file..
			if (inputFile != null) {
				try {
					inputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }

            // if we were saving the output to a file, flush & close it..
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

            // and then go seek out our just-stuffed file, and update its header...
			if (outputFile != null) {
				try {
					RandomAccessFile randomOut = new RandomAccessFile(outputFile, "rw");
					// dataLength is filesize - 44 because the header written above is exactly 44
					// bytes; offset 4 gets dataLength + 36 (file size minus 8) and offset 40 gets
					// dataLength. Example: an 88244-byte file gives 88200 and 88236.
					int filesize = (int) randomOut.length();
					int dataLength = filesize - 44;
					randomOut.seek(4);
					AudioUtils.splitIntToBytes(dataLength + 36, 4, scratchInts);
					AudioUtils.writeIntsToFile(randomOut, 4, scratchInts);
					randomOut.seek(40);
					AudioUtils.splitIntToBytes(dataLength, 4, scratchInts);
					AudioUtils.writeIntsToFile(randomOut, 4, scratchInts);
					randomOut.close();
					Log2.logInfo("successfully updated wave header with data size information..");
				} catch (IOException e) {
					Log2.logError(e.getMessage());
				}
			}
			profiler.report();

			// Resets the spectral filters, then the pre-filters.
			cleanupFilters();
            // Streaming runs end with release(); file runs tell the sink to dismiss its progress
            // display.
            if (streaming) {
                release();
			} else {
                if (sink != null) {
                    sink.onDismissed();
                }
            }
		}

		// Reached after all cleanup, including the header patch, so the listener sees a finished
		// file.
		if (listener != null) {
			Log2.logInfo("FilterPlayer:: calling playerHasStopped()");
			listener.onComplete();
		}

		if (visualizer != null) {
			visualizer.close();
		}
	}

    /**
     * Runs each pre-filter over in[pos, pos + count) in list order, so later filters see earlier
     * output; returns the same array.
     */
    private float[] applyPreFilters(float[] in, int pos, int count)
    {
        // apply any pre-filters
        for (int n=0;n<preFilters.size();n++)
        {
            AudioEffect p = (AudioEffect) preFilters.get(n);
            p.process(in, pos, count);
        }
        return in;
    }

	/**
	 * Runs each spectral filter in place on the packed spectrum with this block's visualizer
	 * frame; returns the same array.
	 */
	private float[] applyFilters(float[] frame, float[] visualizerFrame, int count) {
        // apply the frequency-domain filter(s) if any
        for (int n=0;n<filters.size();n++)
        {
            SpectralFilter m = (SpectralFilter) filters.get(n);
            m.processFrame(frame, visualizerFrame, 0);
        }

        return frame;
    }

	/**
	 * Same as applyFilters but passes null as the visualizer frame.
	 */
	private float[] applyFiltersSingle(float[] frame, int count) {
		// apply the frequency-domain filter(s) if any
		for (int n = 0; n < filters.size(); n++) {
			SpectralFilter m = (SpectralFilter) filters.get(n);
			m.processFrame(frame, null, 0);
		}

		return frame;
	}

	/**
	 * Runs each post-filter in list order over data from index 0 for outCount samples; returns the
	 * same array.
	 */
	private float[] applyPostFilters(float[] data, int position, int outCount)
    {
        // apply post-inverse-fft filters, if any
        for (int n=0;n<postFilters.size();n++)
        {
            AudioEffect q = (AudioEffect) postFilters.get(n);
            q.process(data, 0, outCount);
        }

        return data;
    }

    public final void setSeekable(boolean b) {
        // Read only when run() opens the input file.
        seekable = b;
    }

    public final void setVisualizer(Visualizer v) {
        visualizer = v;
        // The spectrogram uses blockSize and overlapAdd as they are now; run() turns overlapAdd
        // off if no spectral filters were added, and visualizer frames are read only when there
        // are spectral filters.
        if (visualizer != null) {
            visualizer.computeSpectrogram(blockSize, overlapAdd);
        }
    }

    /**
     * Example: 44100 in and 22050 out give gcd 22050, up 2, down 1, and an interp buffer of
     * round(0.5 × 1.2 × 512) = 307; the 1.2 leaves 20% room beyond the expected output count.
     */
    public final void setResampleRatio(int inputSampleRate, int outputSampleRate) {
        // reduce the ratio of the two sample rates by their greatest common divisor...
        int gcd = AudioUtils.gcd(inputSampleRate, outputSampleRate);
        int up = inputSampleRate / gcd;
        int down = outputSampleRate / gcd;
        int interpSize = Math.round((((float) down / (float) up) * 1.2f) * overlapBuffer.length);
        Log2.logInfo("interp buffer size = " + interpSize);
        interpBuffer = new float[interpSize];
        resampleUp = up;
        resampleDown = down;
    }

	public final void setOutputFile(String outName) {
		// A non-null file makes run() write a WAV file instead of streaming.
		outputFile = AudioUtils.toFile(outName);
	}

	public final void setPlaybackRate(float rate) {
		playbackRate = rate;
        // Rates within 0.01 of 1 play unstretched, e.g. 1.005 does not stretch while 1.02 does;
        // this must be set before run() creates the stretcher.
        stretching = Math.abs(playbackRate - 1f) > 0.01f;
    }

    /**
     * Pre- and post-filters get initialize(blockSize), spectral filters get configure(blockSize),
     * each list in insertion order.
     */
    private void prepareFilters(int blockSize) {
        for (int n=0;n<preFilters.size();n++)
        {
            AudioEffect p = (AudioEffect) preFilters.get(n);
            p.initialize(blockSize);
        }
        for (int n=0;n<filters.size();n++)
        {
            SpectralFilter m = (SpectralFilter) filters.get(n);
            m.configure(blockSize);
        }
        for (int n=0;n<postFilters.size();n++)
        {
            AudioEffect p = (AudioEffect) postFilters.get(n);
            p.initialize(blockSize);
        }
    }
}
