/*
 * Holds the playback details of one audio file: its path, the fields from its 44-byte WAV header,
 * a title and artist, and two listeners. readHeader fills the format fields and works out the
 * duration and frame count from them. A decoder thread held in decoder is shut down at most once,
 * by release or by setStopRequested, and both wait for it to end. run itself only logs an error
 * and returns.
 */
package com.torvonix;

import java.io.File;
import java.io.IOException;

public class AudioPlayer extends StoppableThread{

	
	protected File file;

	/**
	 * Set by whichever of release or setStopRequested runs first, so the decoder is stopped and
	 * joined only once.
	 */
	protected boolean released = false;
	
	protected int channels;
	protected int sampleRate;
	protected int bitsPerSample;
	protected int dataSize;
	protected int audioFormat;
	protected int byteRate;
	protected int blockAlign;
	
	/**
	 * Static, so every instance shares these two buffers.
	 */
	protected static byte[] readBuffer = new byte[16384];
	protected static byte [] decodeBuffer = new byte[264000];
	
	
	protected byte[] header = new byte[44];
	protected PlaybackThread decoder;
	
	protected int durationMillis = 0;
	protected int frameCount = 0;
	
	protected PlaybackListener2 listener;
	protected PlaybackListener sink;


	protected String title;
	protected String artist;
	

	public AudioPlayer(String uri){
		
		if(uri != null){
			this.file = AudioUtils.toFile(uri);
		}

		// The title starts empty rather than null; artist stays null until setDescription is
		// called.
		this.title="";
		
	}
	public void cancel(){
		
		if(decoder !=null){ 	
			
			decoder.release();	
			
		}
		
		// Writes the field directly, so the setStopRequested override and its decoder shutdown do
		// not run here.
		stopRequested = true;
	}
	protected final void readHeader(SeekableFile file) throws IOException{
		
		file.readHeader(header, 44);
	
		// Offsets follow the canonical 44-byte WAV header: format 20, channels 22, sample rate 24,
		// byte rate 28, block align 32, bits per sample 34, data size 40.
		channels = AudioUtils.readShortLE(header, 22);
		audioFormat = AudioUtils.readShortLE(header, 20);
		sampleRate = AudioUtils.readIntLE(header, 24);
		byteRate = AudioUtils.readIntLE(header,28);	
		blockAlign = AudioUtils.readShortLE(header,32);	
		bitsPerSample = AudioUtils.readShortLE(header, 34);
		dataSize = AudioUtils.readIntLE(header, 40);
		
		if(byteRate != 0){
			
			// Widened to long before multiplying so 1000 times a large data size cannot overflow
			// int; e.g. 1,764,000 bytes at 176,400 bytes per second gives 10000 ms, and a block
			// align of 4 gives 441,000 frames.
			durationMillis = (int) (((long)1000) * dataSize / byteRate);
			frameCount = dataSize/blockAlign;
		}
		else{
		 durationMillis = 0;
		}
	
		Log2.logInfo("MyAudioPlayer duration="+durationMillis + " millis");
		Log2.logInfo("MyAudioPlayer framecount="+frameCount);
	}
	public final void release(){
	
		if(decoder!=null && !released){
		
			released = true;
		
			Log2.logInfo("release() was invoked..");
		
			decoder.requestStop();
		
			try {
				// Blocks the calling thread until the decoder thread has ended.
				decoder.join();
			} catch (InterruptedException e) {
			
				e.printStackTrace();
			}
		
			decoder = null;
		}
	}
	@Override
	public void run() {
		
		
		Log2.logError("MyAudioPlayer.run() is not currently implemented.  Use FilterPlayer.run() instead..  " );
		
		return;
		
		
	}
	
	public final void setSink(PlaybackListener sink){

		this.sink = sink;
	}
	
	public final void setDescription(String title, String artist){

		this.title = title;
		this.artist = artist;
	}
	
	@Override
	public final void setStopRequested(boolean b){
		super.setStopRequested(b);
		
		if(decoder!=null && !released){
			
			Log2.logInfo("releaseImmediately() was invoked..");
			
			released = true;
			
			// Where release calls requestStop, this path calls requestQuit(true) before joining.
			decoder.requestQuit(true);
			
			try {
			
				decoder.join();
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
			decoder = null;
		}
	}
	
	public final void setListener(PlaybackListener2 listener){
		
		this.listener = listener;
	}
}
