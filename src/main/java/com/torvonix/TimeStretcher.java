/*
 * Changes the length of 16-bit PCM read from a file by a rate factor, so output runs about rate
 * times the input length. Each cycle finds a period length P by least absolute difference, then
 * adds one extra P-sample run (rate of 1 or more) or drops one through a cross-fade (rate below
 * 1). It then copies a run of about P times compansionGain samples unchanged. Output is kept as
 * floats in outBuffer and handed out by readSamples; readInterpolatedFloats adds a rational
 * resampling step that needs setInterpolation first, and cancel stops further reading.
 */
package com.torvonix;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class TimeStretcher{

	/**
	 * Samples per second from AudioUtils; the search range and buffer sizes are fractions of it.
	 */
	static final int bufferSize = AudioUtils.getSampleRate();
	
	RandomAccessFile input; 
	
	float compansionRate;
	float compansionGain;
	
	int searchStart;
	int searchEnd;
	int windowLength;	
	int bufferLength;
	
	short [] inBuffer;
	byte [] byteBuffer;
	
	int readCount;
	int remaining;
	
	float [] outBuffer = new float[16384];
	int outCount = 0;
	
	int outputTotal = 0;
	int bestOffset = 0;
	boolean finished=false;
	
 	int readTotal;
	int shiftTotal;;
	float scaledShift;
	float fractionalError ;
	int wholeShift ;
	
	int overlapLength;
	int shiftRemainder;
	
	boolean primed=false;
	
	int interpNum = 1;
	int interpDen = 1;
	float [] interpBuffer=null;
	public TimeStretcher(RandomAccessFile input, float compansionRate){
	
		this.input = input;
		this.compansionRate = compansionRate;
		
		if(compansionRate  >1)
		{
		 // Gain sets how many samples are copied per period P. Above 1, a cycle consumes P*gain
		 // input and emits P + P*gain, a ratio of 1 + 1/gain = rate; e.g. 1.5 gives gain 2. Below
		 // 1, it consumes P + P*gain and emits P*gain; e.g. 0.5 gives gain 1 and a ratio of 0.5.
		 compansionGain = 1f/(compansionRate - 1);
	
		}else if(compansionRate >0)
		{
			compansionGain =compansionRate/(1 - compansionRate);
		}else
		{
			// For a rate of zero or below, the gain stays 0.
			Log2.logError("Illegal compansion rate: " + compansionRate);
			
		}
		// At 44100 this gives searchStart 176, searchEnd 735 and a 1470-sample buffer. The window
		// equals searchEnd and the buffer is twice that, so i + k in the search always stays
		// inside inBuffer.
		searchStart = bufferSize/250;
		searchEnd = bufferSize/60;
		
		windowLength = searchEnd;
		
		bufferLength = searchEnd*2;
		inBuffer = new short[bufferLength];
		byteBuffer = new byte[2*bufferLength];
		
	}
	
	public final void cancel(){
		
		finished=true;
	}
	// cross-fades overlapLength samples starting at fromOffset into those at toOffset
	private void mixOverlap(int overlapLength, int fromOffset, int toOffset) {
		// The weight moves linearly from the fromOffset samples (all of them at i=0) toward the
		// toOffset samples, and the result overwrites the toOffset run.
		float fadeInStep = 1f/(overlapLength);
		
		for(int i=0;i < overlapLength;i++)
		{
			float p = i*fadeInStep;
			
			float f1 = inBuffer[fromOffset + i]*(1 - p);
			float f2 = inBuffer[ toOffset + i]*(p);
			inBuffer[toOffset +i] = (short)(f1 + f2);
		}		
	}

	public final int readSamples(float[] samples,int offset , int numSamples) throws IOException{
		
		boolean cont=true;
		
		if(!finished){
			
		// The label lets a cancel inside the shift loop leave the whole read loop.
		readLoop:
		while(outCount < numSamples){
			
			// The first call fills the whole buffer; remaining is then the number of samples the
			// file failed to supply.
			if(!primed){
				
			readCount = readShorts(0, bufferLength);
				
			remaining = bufferLength - readCount;
			
			primed = true;
			}
		
			if(remaining == 0){
			
			int bestSum = 0;
			int thisCorr=0;
			
			// find the period in [searchStart, searchEnd] whose samples differ least from the buffer start
			for(int i=0;i < windowLength;i+=10)
			{
				// Baseline score for lag searchStart: the sum of absolute differences over every
				// 10th sample of the window.
				int diff = inBuffer[i] - inBuffer[i+searchStart];
				
				if(diff>0){
					bestSum+=diff;
				}else
				{
					bestSum-=diff;
				}
				
			}
			
			bestOffset=searchStart;
			
			// Tries lags searchStart+1, +11, +21 and so on up to searchEnd and keeps the lowest
			// score, so bestOffset is the lag where the buffer best matches itself.
			for(int k = searchStart+1; k <= searchEnd; k+=10)
			{
				thisCorr=0;
				
				for(int i=0;i < windowLength;i+=10)
				{
					int diff = inBuffer[i] - inBuffer[i+k];
					
					if(diff>0){
						thisCorr+=diff;
					}else
					{
						thisCorr-=diff;
					}
					
				}
				
				if(thisCorr<bestSum)
				{
					bestSum=thisCorr;
					bestOffset=k;
				}
				
			}
			
			scaledShift = bestOffset*compansionGain;
	        
	        wholeShift =(int) Math.floor(scaledShift);
	        
	        // Carries the rounding error over so shifts average out to the exact value; e.g.
	        // bestOffset 301 with gain 0.5 gives 150.5, the first cycle becomes 151 with error
	        // +0.5, the next 150 with error 0, and so on alternately.
	        fractionalError += wholeShift - scaledShift; 
	        
	        if(fractionalError>=0.5)
	        {
	            wholeShift--;
	            fractionalError--;
	        }else if(fractionalError<=-0.5)
	        {
	            wholeShift++;
	            fractionalError++;
	        }
	        
	        if(compansionRate >= 1)
	        {
	          if(finished){
	            cont=false;
	            break;
	          }
	          
	          // Emits the first period unchanged, then blends the second period into the buffer
	          // start, so in effect one period is emitted twice.
	          appendSamples(bestOffset);
	          outputTotal+=bestOffset;
	          
	          mixOverlap(bestOffset,bestOffset,0);
	        }else
	        {
	          // Blends the first period into the second, then slides the buffer left by
	          // bestOffset, so one period's worth of input is dropped.
	          mixOverlap(bestOffset, 0, bestOffset);
	          
	          overlapLength= bufferLength - bestOffset;
	          
	          for(int i=0;i < overlapLength;i++)
	          {
	            inBuffer[i]=inBuffer[i+bestOffset];
	          }
	          
	          if(finished){
	            cont=false;
	            break;
	          }
	          
	          readCount = readShorts(overlapLength, bestOffset);
	          
	          // Nonzero means the file ran short, and the value is the negative count of missing
	          // samples.
	          remaining = (readCount - bestOffset);
	         
	          if(remaining !=0){
	            cont=false;
	            break;
	          }
	        }
			
			readTotal=0;
			shiftTotal=0;
			remaining = 0;
			
			shiftRemainder = wholeShift;

			
			// A shift of a whole buffer or more is emitted one full buffer at a time, with a
			// refill after each.
			while(shiftRemainder >= bufferLength){
				
				if(finished){
					cont=false;
					break readLoop;
				}
				
				appendSamples(bufferLength);
				outputTotal+=bufferLength;
				
				readCount = readShorts(0, bufferLength);
				
				shiftTotal+=bufferLength;
				readTotal+=readCount;
				if(readCount!= bufferLength){
					
					remaining = readCount - bufferLength;
					cont=false;
					break;
				}
				shiftRemainder -= bufferLength;
			}
			
			if(remaining  ==0)
			{
				if(finished){
					cont=false;
					break;
				}
				
				appendSamples(shiftRemainder);
				outputTotal+=shiftRemainder;
				shiftTotal+=shiftRemainder;
				
				// Keeps the tail that has not been emitted and reads shiftRemainder new samples
				// behind it.
				overlapLength = bufferLength - shiftRemainder;
		        
		        for(int i=0;i < overlapLength;i++)
		        {
		          inBuffer[i]=inBuffer[i+shiftRemainder];
		        }
		        
		        if(finished){
		        	cont=false;
		        	break;
		        }
		        
		        readCount = readShorts(overlapLength, shiftRemainder);
		        readTotal+=readCount;
		        
		        if(readCount != shiftRemainder){
		        	cont=false;
		          remaining=(readCount-shiftRemainder);
		          break;
		        }
			
			}else{
				
				break;
		        
		        }
			}
		}
		
		if(!cont)
		{
			// Turns the negative shortfall into the count of valid samples left in inBuffer; e.g.
			// a 1470-sample buffer missing 200 leaves 1270, which is emitted as the final tail
			// unless finished was already set by cancel.
			remaining+=bufferLength;
			if(remaining>0)
			{
				if(!finished){
					
					appendSamples(remaining);
				        outputTotal+=remaining;
				        finished=true;
				}
		            	  
			}else
			{
				finished=true;
			}
			
		}
		
		}// end if(! finished)
		
			
			
		// Hands out at most numSamples and moves any extra to the front of outBuffer for the next
		// call; once finished, calls only drain what is left and return 0 when it is empty.
		int tmpLen = Math.min(outCount, numSamples);
		
		AudioUtils.copyFloats(outBuffer, 0,samples, offset, tmpLen);
		
		int leftover = outCount - tmpLen;
		
        AudioUtils.copyFloats(outBuffer,tmpLen,outBuffer,0,leftover);
        
        outCount = leftover;
		
		return tmpLen;
	}
	
	public final int readInterpolatedFloats(float [] samples,int offset , int numFloats) throws IOException{
		
		int numInterpolatedFloats=0;
		if(interpBuffer== null){
			
			Log2.logError("error: readInterpolatedFloats() -- you need to set the interpolation buffer via : setInterpolation(x,y) !");
			
		}else{
			// E.g. setInterpolation(48000, 44100) gives 160/147, so a request for 512 floats gives
			// fc = 81920/147 = 557.
			int fc = (interpNum*numFloats)/interpDen;
			
			int r = readSamples(interpBuffer, 0 , fc);
			
			int start = r;
			
			// Zero-fills after a short read so the resampler gets silence instead of stale
			// samples.
			for(;r < fc ;r++){
				interpBuffer[r] = 0;
			}
			
			numInterpolatedFloats = AudioUtils.resampleFloats(interpBuffer,samples,start,interpNum,interpDen,0);
			
			// Pads the output with silence up to numFloats.
			for(int i=numInterpolatedFloats;i < numFloats;i++)
			{
				samples[i] =0;
			}
			
			if(numFloats-numInterpolatedFloats !=0){
				Log2.logError("warning: readInterpolatedFloats: numFloats does not match numInterplatedFloats %s <=> %s", numFloats,numInterpolatedFloats);
			}
		}
		
		return numInterpolatedFloats;
		
	}
	private int readShorts(int offset, int length) throws IOException{
		
		// Two bytes per sample; the result comes from pcm16ToShort, and callers compare it with
		// the sample count they asked for.
		int bytesRead = input.read(byteBuffer,0,length*2);
   	   	
       return AudioUtils.pcm16ToShort(byteBuffer,bytesRead,inBuffer,offset);
		
	}

	public final void setInterpolation(int targetRate,int sourceRate){
		
		// gcd algorithm
		
		int divisor = AudioUtils.gcd(targetRate, sourceRate);
		
		int inter = targetRate/divisor;
		int deci  = sourceRate/divisor;
		
		// Sized at 1.2 times the ratio for 512 floats; e.g. 160/147 gives round(668.7) = 669.
		int len = Math.round(((((float)inter) / deci) * 1.2f) * 512);
		
		Log2.logInfo("picola interp buffer size = " + len);
		interpBuffer = new float[len];
		
		interpNum = inter;
		interpDen = deci;
	}
	
	private void appendSamples(int shiftRemainder) {
		
		for(int i=0;i < shiftRemainder;i++)
		{
			// Scales 16-bit samples to floats; e.g. -32768 becomes -1.0 and 16384 becomes 0.5.
			outBuffer[outCount]= inBuffer[i]/32768f;
			outCount++;
		}
	}
	
}
