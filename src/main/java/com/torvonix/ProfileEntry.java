/*
 * A per-slot timing record that Profiler updates in beginSection and endSection.
 */
package com.torvonix;

public final class ProfileEntry {
    long startTime;
    long totalTime;
    long minTime;
    long maxTime;
    final Profiler owner;
    
    protected ProfileEntry(Profiler owner) {
		this.owner = owner;
	}
}
