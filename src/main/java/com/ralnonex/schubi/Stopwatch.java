/*
 * Measures elapsed time between start and stop in seconds on the elapsedRealtime clock; e.g. 1500
 * ms gives 1.5.
 */
package com.ralnonex.schubi;

import android.os.SystemClock;

public class Stopwatch {
	private long startTime;
	private long endTime;

	public void start() {
		startTime = SystemClock.elapsedRealtime();
	}

	public double stop() {
		endTime = SystemClock.elapsedRealtime();
		return (endTime - startTime) / 1000.0;
	}
}
