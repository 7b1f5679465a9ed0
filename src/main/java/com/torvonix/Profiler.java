/*
 * Collects per-section timings in 100 fixed slots. beginSection stamps a start time from
 * SystemClock.uptimeMillis, and endSection adds the elapsed milliseconds to that slot's total and
 * tracks its minimum and maximum. incrementFrame counts frames, so report can log each slot's
 * average per frame. For a given section number, beginSection must come before endSection; reset
 * zeroes every slot and the frame count.
 */
package com.torvonix;

import android.os.SystemClock;

public final class Profiler {
    public static Profiler instance = new Profiler();
    private ProfileEntry[] slots;
    private int frameCount;

    public Profiler() {
        this.slots = new ProfileEntry[100];
        for(int i = 0;i<slots.length;i++){
            slots[i] = new ProfileEntry(this);
        }
    }

    public final void incrementFrame(){
        this.frameCount++;
    }

    public final void reset(){
        for(int i = 0;i<slots.length;i++){
            ProfileEntry slot = slots[i];
            slot.totalTime = 0;
            slot.startTime = 0;
            slot.minTime = 0;
            slot.maxTime = 0;
        }
        frameCount = 0;
    }

    public final void report() {
        Log2.logInfo("*******************************************");
        for(int i=0; i<slots.length; i++){
            ProfileEntry entry = this.slots[i];
            long avgTime = 0;
            if(frameCount > 0)
                avgTime = entry.totalTime / frameCount;

            // Slots that were never ended keep maxTime 0 and are skipped.
            if(this.slots[i].maxTime != 0){
                Log2.logInfo("prof: " + i + " avg/frame = " + avgTime + ", min=" + slots[i].minTime + ", max=" + slots[i].maxTime);
            }
        }
    }

    public final void beginSection(int sectionNo){
        // Indices of 100 or more are ignored silently.
        if(sectionNo < slots.length){
            slots[sectionNo].startTime = SystemClock.uptimeMillis();
        }
    }

    public final void endSection(int sectionNo){
        if(sectionNo < slots.length){
            ProfileEntry curSlot = slots[sectionNo];
            long timeNow = SystemClock.uptimeMillis();
            long timeElapsed = timeNow - curSlot.startTime;
            curSlot.totalTime += timeElapsed;
            // Zero means no sample yet, so a 0 ms run leaves the slot looking unset and the next
            // run overwrites it.
            if(curSlot.minTime == 0 || timeElapsed < curSlot.minTime)
                curSlot.minTime = timeElapsed;

            if(curSlot.maxTime == 0 || timeElapsed > curSlot.maxTime)
                curSlot.maxTime = timeElapsed;
        }
    }
}
