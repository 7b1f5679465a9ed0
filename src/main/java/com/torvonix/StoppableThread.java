/*
 * Thread base with a volatile stop flag, so writes from other threads are seen by the reader.
 */
package com.torvonix;

public abstract  class StoppableThread extends  Thread{

	protected volatile boolean stopRequested = false;

	protected final boolean isStopRequested(){
		return stopRequested;
	}
	public void setStopRequested(boolean b){
		stopRequested = b;
	}
}
