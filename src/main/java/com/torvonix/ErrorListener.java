/*
 * Receives a text message describing a failure.
 */
package com.torvonix;

public interface ErrorListener {
	public void onError(String errMsg);
}
