package com.torvonix;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Records 16-bit mono PCM at 11025 Hz, either into a WAVE file or into a shared buffer when
 * streaming.
 */
public final class WaveRecorder extends StoppableThread {
	private static final String[] sampleRateConfigs = new String[] { "44100, 立体声", "22050, 立体声", "11025, 立体声", "44100, 单声道", "22050, 单声道", "11025, 单声道", "48000, 立体声", "48000, 单声道", "8000, 单声道" };
    /**
     * pre-computed set of viable sample rates, filled by findViableConfigs() and used as fallback when recording
     */
    private static ArrayList viableConfigs = new ArrayList();
    /**
     * checks each sample rate config against the recording hardware
     * @return the viable configs
     */
    public static synchronized ArrayList findViableConfigs(){
    	// Refills the shared list that run() uses as its fallback. Until this is called, the list
    	// is empty and only preferredConfig is tried.
    	viableConfigs.clear();    	
    	for (String config : sampleRateConfigs) {
    		int[] parsed;
    		try {
    		 parsed = parseConfig(config);
    		}
    		catch(NumberFormatException nf) { 
    			Log2.logError("parse error for sample rate config = %s ", config);
    			continue;
    		}
    		
	   		 int hardwareRecordingFrequency = parsed[0];
	    	 int numChannels = parsed[1];
	    	

			int minBuffer = AudioRecord.getMinBufferSize(hardwareRecordingFrequency,
	    				 AudioUtils.channelConfig(numChannels), AudioFormat.ENCODING_PCM_16BIT);
			
			 // getMinBufferSize returns a negative error code for unsupported settings, so only
			 // positive results are kept.
			 if (minBuffer > 0){
				 Log2.logInfo("viable: hardwareRecordingFrequency = %s, numChannels = %s", hardwareRecordingFrequency, numChannels);				 
				 viableConfigs.add(config);
			 }    		
    	}
    	// Returns the shared static list itself, so the next call clears what the caller holds.
    	return viableConfigs;
    }
    
	/**
	 * sampling rate of the hardware config in use
	 */
	private int hardwareRate;
	/**
	 * file where all audio is written to
	 */
	private File outputFile;
	private ErrorListener errorListener;
	protected ProgressCallback progressCallback;
	private CompletionListener completionListener;
	private short negativeLimit;
	private short positiveLimit;
	/**
	 * multiplier applied to samples within the limits
	 */ 
	private int gain;
	String outputFileName;
	private int lastRound = -1;
	private final Object lock = new Object();
	private boolean failed = false;
	private String preferredConfig;
	private boolean dataWritten = false;
	private static int[] headerBytes = new int[4];
	private Effect buffer;
	public final float scale = 1.0f;
	private volatile boolean capturing;
	//number of bytes written in one second of recording
	int bytesPerSecond;
	private boolean streaming = false;
	
	public final boolean isFailed() {
		return failed;
	}

	public final boolean isCapturing() {
		synchronized (lock) {
			return capturing;
		}
	}

	/**
	 * @param err the error message
	 * @param forceException if set, a runtime exception will always be thrown, 
	 * if it is false, we throw exception only if we do not have any errorListeners
	 * (IllegalStateException is runtime)
	 */
	private void reportError(String err, boolean forceException){
		// onError is never called with a null message. After it is called, capture is switched off
		// through setCapturing(false).
		if (errorListener != null && err != null){
			errorListener.onError(err);
			setCapturing(false);
		} 

		// When forceException is true, this always throws, and a null err gives an exception with
		// a null message.
		if(errorListener == null || forceException){
			throw new IllegalStateException(err);
		}
	}
	/**
	 * Creates a recorder writing either to the given file or, if buffer is not null, to the buffer.
	 */
	public WaveRecorder(String fileName, String outputFileName, Effect buffer, String preferredConfig){
		
		//writing to buffer
		if(buffer != null){
			this.buffer = buffer;
			this.streaming = true;
		}
		//writing to file
		else{
			this.streaming = false;
			this.outputFile = AudioUtils.toFile(fileName);
			this.outputFileName = outputFileName;
		}
		this.preferredConfig = preferredConfig;
		this.capturing = false;
		// 11025 Hz × 2 bytes × 1 channel = 22050, matching the byte rate written in the header.
		this.bytesPerSecond = AudioUtils.getSampleRate() * 2;
		Log2.logInfo("bytesWrittenInOneSecond = " + bytesPerSecond);

		// The default gain of 5 gives limits of ±6400.
		setGain(5);
	}

	/**
	 * Turns "rate, label" into {rate, channels}. The label compared below gives 2 channels, and
	 * any other label or no comma gives 1. A rate that is not a number throws
	 * NumberFormatException, which both callers catch and skip.
	 */
	private static int[] parseConfig(String config){
		int[] parsed = new int[2];

		 int commaAt = config.indexOf(",");
		 if(commaAt >= 0){
			 parsed[0] = Integer.parseInt(config.substring(0, commaAt).trim());//rate
			 String numChannels = config.substring(commaAt+1).trim();
			 if(numChannels.equalsIgnoreCase("立体声")){
				 parsed[1] = 2;
			 }
			 else{
				 parsed[1] = 1;
			 }
		 }
		 else{
			 parsed[0] = Integer.parseInt(config.trim()); //rate
			 parsed[1] = 1;
		 }
		 return parsed;
	}

	/**
	 * records audio to the file or buffer, then fills in the data size of the wave header
	 */
	public final void run() {		
		DataOutputStream dataOutputStreamInstance;
		if (!streaming){
			if (this.outputFile == null) {
				reportError("fileName is null", true);
			}

			if (outputFile.exists()) {
				outputFile.delete();
			}

			try {
				outputFile.createNewFile();
			} catch (IOException e1) {
				reportError("Cannot create file: " + outputFile.toString(), true);
			}

			BufferedOutputStream bufferedOutputStream = null;
			try {
				bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile), 32768);
			} catch (FileNotFoundException e1) {
				reportError("Cannot Open File", true);
			}
			dataOutputStreamInstance = new DataOutputStream(bufferedOutputStream);
		}
		else{
			dataOutputStreamInstance = null;
		}

		if (!streaming){
			try {
				// The header is 44 bytes long. The RIFF size at offset 4 and the data size at
				// offset 40 are written as 0 here and filled in at the end of run().
				dataOutputStreamInstance.writeBytes("RIFF");
				AudioUtils.splitIntToBytes(0, 4, headerBytes);    	
				AudioUtils.writeIntsToStream(dataOutputStreamInstance, 4, headerBytes); //reserve space
				dataOutputStreamInstance.writeBytes("WAVE");
				dataOutputStreamInstance.writeBytes("fmt ");		
				AudioUtils.splitIntToBytes(16, 4, headerBytes); //for pcm - constant 16
				AudioUtils.writeIntsToStream(dataOutputStreamInstance, 4, headerBytes);
				AudioUtils.splitIntToBytes(1, 2, headerBytes); //for pcm - constant = 1
				AudioUtils.writeIntsToStream(dataOutputStreamInstance, 2, headerBytes);
				AudioUtils.splitIntToBytes(1, 2, headerBytes); //number of channels
				AudioUtils.writeIntsToStream(dataOutputStreamInstance, 2, headerBytes);
				AudioUtils.splitIntToBytes(AudioUtils.getSampleRate(), 4, headerBytes); //sample rate
				AudioUtils.writeIntsToStream(dataOutputStreamInstance, 4, headerBytes);
				AudioUtils.splitIntToBytes(AudioUtils.getSampleRate() * 2, 4, headerBytes); //byte rate
				AudioUtils.writeIntsToStream(dataOutputStreamInstance, 4, headerBytes);
				AudioUtils.splitIntToBytes(1 * (16 / 8), 2, headerBytes); //block align; numChannels * bitsPerSample/8
				AudioUtils.writeIntsToStream(dataOutputStreamInstance, 2, headerBytes);
				AudioUtils.splitIntToBytes(16, 2, headerBytes); // bits per sample
				AudioUtils.writeIntsToStream(dataOutputStreamInstance, 2, headerBytes);
				dataOutputStreamInstance.writeBytes("data");
				AudioUtils.splitIntToBytes(0, 4, headerBytes);  //reserve space						   
				AudioUtils.writeIntsToStream(dataOutputStreamInstance, 4, headerBytes);  
				Log2.logInfo("wrote wave header..");
			} catch (IOException e) {
				reportError(e.getMessage(), true);
			}	
		}
		AudioRecord audioRecorderInstance = null;
		int numChannels = 1;
		int totalDataLength = 0;

		try {
			ArrayList allPossibleConf = new ArrayList();

			//preferred configuration, try that first
			if(this.preferredConfig != null && !this.preferredConfig.equalsIgnoreCase("auto")){
				// "auto" means no preferred entry, so the first viable config is used.
				allPossibleConf.add(preferredConfig);	
			}
			//other configuration to fallback to
			allPossibleConf.addAll(viableConfigs);
			
			int minBuffer = 0;
			for (Iterator it = allPossibleConf.iterator(); it.hasNext();) {
				String config = (String) it.next();
				int[] parsed;
	    		try {
	    		 parsed = parseConfig(config);
	    		}
	    		catch(NumberFormatException nf) { 
	    			Log2.logError("parse error for sample rate config = %s ", config);
	    			continue;
	    		}
	    		
         		 this.hardwareRate = parsed[0];
          		 numChannels = parsed[1];
          		 
	    		 minBuffer = AudioRecord.getMinBufferSize(this.hardwareRate,
	    				 AudioUtils.channelConfig(numChannels), AudioFormat.ENCODING_PCM_16BIT);
				 
				 if (minBuffer > 0){
					 Log2.logInfo("using hardwareRecordingFrequency = %s, numChannels = %s", this.hardwareRate, numChannels);					 
					 				
					//in order to avoid being overwritten, result buffer size is a multiple of minBuffer
					 float multiplier = 1;
					 float bytesMultiplier = multiplier * this.hardwareRate * 2 * numChannels;
					 // For example, 44100 Hz mono with a 4096-byte minimum gives 88200 / 4096 =
					 // 21, plus 1 = 22, so 90112 bytes, just over one second.
					 int bufferMultiplier = Math.round(bytesMultiplier) / minBuffer + 1;
					 Log2.logInfo("using %s second buffer %s x %s = %s", multiplier, bufferMultiplier, minBuffer, bufferMultiplier * minBuffer);
					 minBuffer = bufferMultiplier * minBuffer;
						 
					audioRecorderInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, 
							this.hardwareRate,
							AudioUtils.channelConfig(numChannels),	    				
							AudioFormat.ENCODING_PCM_16BIT, minBuffer);

					break;
				 }				 
			}
			if (audioRecorderInstance == null || audioRecorderInstance.getState() != AudioRecord.STATE_INITIALIZED){
				failed = true;
				reportError(null, true);
			}
			int playbackRate = AudioUtils.getSampleRate();

			byte[] audioBuffer = new byte[minBuffer]; //buffer contains the read data
			byte rawSample[] = new byte[2]; //used only when streaming
			byte[] sourceBuffer = null; 

			int sampleSumToAverage = 0;
			int numSamplesSummed = 0;

			// For example, 44100 gives 4, 22050 gives 2, 48000 gives 4, and 8000 gives 1, since
			// the factor is never below 1.
			int playbackDownsamplingFactor = Math.max(hardwareRate / playbackRate, 1);
			// Channels are interleaved, so stereo needs twice the step to keep only one channel's
			// rate.
			int effectiveDownsamplingFactor = playbackDownsamplingFactor * numChannels; //need to count all samples from all channels
			int effectiveRR = hardwareRate / playbackDownsamplingFactor;
			Log2.logInfo("effectiveDownsamplingFactor = %s", effectiveDownsamplingFactor);

			// only used to resample
			int[] interpFactors = new int[2];
			byte[] interpBuffer = null;
			// For example, 48000 gives effectiveRR 12000 and gcd 75, so factors 160 and 147. 8000
			// gives gcd 25, so factors 320 and 441.
			if (hardwareRate % playbackRate != 0){
				// The output is at most about playbackRate / effectiveRR times the input. The 10 %
				// margin keeps interpBuffer from being too small, for example about 1.52 ×
				// minBuffer for 8000 Hz.
				float coverageRatio = (float)playbackRate / effectiveRR * 1.1f; // 1.1 margin
				Log2.logInfo("playbackRate = %s, effectiveRR = %s", playbackRate, effectiveRR);
				Log2.logInfo("bufRatio = %s", coverageRatio);

				interpBuffer = new byte[AudioUtils.alignDown(Math.round(coverageRatio * minBuffer), 2)];
				Log2.logInfo("interpBuffer size = %s bytes ", interpBuffer.length);

				int g = AudioUtils.gcd(playbackRate, effectiveRR);

				interpFactors[0] = effectiveRR/g; // upsamplingFactor
				interpFactors[1] = playbackRate/g; // downsamplingFactor
			}

			int bytesRead;
			audioRecorderInstance.startRecording();
			
			//max recording time in tenths of a second, recording stops automatically when reached
			int totalAudioLen = 72000;

			if(this.progressCallback != null){
				this.progressCallback.onProgress(0, totalAudioLen);
			}
			while(!this.stopRequested){
				//we limit reading as little bytes as possible, to get more fairness in thread ending time				
				int bytesToRead = minBuffer;
				// Reads are capped at 32 bytes until capture is on, so the loop sees stop flags
				// quickly.
				if(!this.capturing) bytesToRead = Math.min(bytesToRead, 32);

				bytesRead = audioRecorderInstance.read(audioBuffer, 0, bytesToRead); 
				if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION){
					reportError("read() returned AudioRecord.ERROR_INVALID_OPERATION", false);
				}
				else if (bytesRead == AudioRecord.ERROR_BAD_VALUE){
					reportError("read() returned AudioRecord.ERROR_BAD_VALUE", false);
				}
				else if (bytesRead < 0){
					reportError("read() returned " + bytesRead, false);
				}
				// Samples are processed and kept only while capturing is true. Otherwise the
				// bytes read are discarded.
				if(this.capturing){
					try{
						if (bytesRead > 0){
							if (effectiveDownsamplingFactor > 0){
								bytesRead = AudioUtils.downsamplePcm(audioBuffer, audioBuffer, bytesRead, effectiveDownsamplingFactor);
							}

							if (interpBuffer != null){
								bytesRead = AudioUtils.resamplePcm(audioBuffer, interpBuffer, bytesRead / 2, interpFactors[0], interpFactors[1]);
								sourceBuffer = interpBuffer;
							}
							else{
								sourceBuffer = audioBuffer;
							}
						}

						for(int index = 0; index < bytesRead; index+=2) {

							short curVal = AudioUtils.bytesToShort(sourceBuffer[index], sourceBuffer[index+1]);
							// Only samples inside the limits are amplified, so the product stays
							// within 16 bits. Louder samples pass through unchanged.
							if(curVal > negativeLimit && curVal < positiveLimit){
								curVal = (short)(curVal*gain); // amplify by gain
							}

							//Sum the samples, then divide by the amount we counted
							sampleSumToAverage += (curVal);
							numSamplesSummed++;
							short sampleAverage = ((short)(sampleSumToAverage / numSamplesSummed));
							//Reset the sum to 0 to average the next batch of samples
							sampleSumToAverage = 0;
							//Reset sample number for this batch
							numSamplesSummed = 0;

							if (!streaming){
								//LITTLE-ENDIAN ORDERING
								dataOutputStreamInstance.writeByte(sampleAverage & 0xff);
								dataOutputStreamInstance.writeByte((sampleAverage & 0xff00) >> 8);
							}
							else{
								rawSample[0] = (byte) (sampleAverage & 0xff);
								rawSample[1] = (byte) ((sampleAverage & 0xff00) >> 8);
								buffer.writeDataBlocked(rawSample, 0, 2);
							}
						}
						this.dataWritten = true;
						// This counts bytes after resampling, so time is measured at the output
						// rate.
						totalDataLength += bytesRead;
						
						//update how much time has been recorded so far
						if(this.progressCallback != null){						
							// For example, 22050 bytes give 10, which is one second.
							int recordingTime =  Math.round((float)(totalDataLength) / this.bytesPerSecond * 10); // 10 times the actual time, for 1 digit of precision
							if (lastRound != recordingTime){
								this.progressCallback.onProgress(recordingTime, totalAudioLen);
								lastRound = recordingTime;
							}

							if (recordingTime >= totalAudioLen){
								setStopRequested(true);
							}							
						}				
					} catch (IOException e) { 
						reportError("dataOutputStreamInstance.writeShort(curVal)", false);
					}
				}
			}
		} catch (IllegalStateException e1) { 
			Log2.logInfo("ERROR:" + e1.getMessage());
		}
		finally{
			// The stream is closed before RandomAccessFile reopens the file, so buffered bytes are
			// on disk when its length is read.
			if (dataOutputStreamInstance != null){
				try {
					dataOutputStreamInstance.flush();
					dataOutputStreamInstance.close();
				} catch (IOException e1) {
					Log2.logError(e1.getMessage());
				}
			}
			if (audioRecorderInstance != null)
			{
				if(audioRecorderInstance.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){						
					audioRecorderInstance.stop();
				}
				audioRecorderInstance.release();
			}

			//fill in the data length of the wave header
			if (!streaming){
				try {    		

					RandomAccessFile waveFile = new RandomAccessFile (outputFile, "rw"); //open for reading and writing
					// For example, a 44144-byte file has 44100 data bytes.
					int totalFileSize = (int) (waveFile.length() - 44); // subtract the 44-byte header

					waveFile.seek(4); 
					// The RIFF size is everything after its own 8 bytes, which is 36 header bytes
					// plus the data, so 44136 in the example.
					AudioUtils.splitIntToBytes(36 + totalFileSize, 4, headerBytes);
					AudioUtils.writeIntsToFile(waveFile, 4, headerBytes); // Write size to RIFF header  

					waveFile.seek(40);
					// subChunkSize	         
					AudioUtils.splitIntToBytes(totalFileSize, 4, headerBytes);
					AudioUtils.writeIntsToFile(waveFile, 4, headerBytes); // Write size of the data chunk

					waveFile.close();

					Log2.logInfo("successfully updated wave header with data size information..");
					// Called only in file mode and only after the header has been patched.
					if(this.completionListener != null){
						this.completionListener.onComplete();
					}
				}
				catch (IOException e) {
					Log2.logError(e.getMessage());
				}
			}
		}
	}

	/**
	 * Sets the gain multiplier
	 * @param recordingGain The new recordingGain
	 */
	public final void setGain(int recordingGain){
		// A gain of zero or less is ignored. For example, a gain of 5 gives ±6400, and 6399 × 5 =
		// 31995 stays under the 16-bit limit.
		if(recordingGain > 0){
			this.gain = recordingGain;
			this.negativeLimit = (short)(-32000/recordingGain);
			this.positiveLimit = (short)(32000/recordingGain);
		}
	}

	/**
	 * Sets the listener that receives error messages
	 * @param newErrorListener The new error listener
	 */
	public final void setErrorListener(ErrorListener newErrorListener){
		this.errorListener = newErrorListener;
	}

	public final void setProgressCallback(ProgressCallback newProgressCallback){
		this.progressCallback = newProgressCallback;
	}

	public final void setCompletionListener(CompletionListener newCompletionListener){
		this.completionListener = newCompletionListener;
	}

	/**
	 * true switches capture on and wakes one thread waiting on lock. false switches it off.
	 */
	public final void setCapturing(boolean capturing){
		synchronized (lock) {			
			this.capturing = capturing;
			if(this.capturing)
				lock.notify();
		}
	}
}
