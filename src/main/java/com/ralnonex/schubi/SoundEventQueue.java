/*
 * Three-slot ring buffer of effect events consumed by its own thread: enqueue wakes the thread
 * when the buffer goes from empty to one event, and drainQueue plays every pending event, then
 * waits again. Events arriving with three pending are discarded.
 */
package com.ralnonex.schubi;

public class SoundEventQueue extends Thread {
	private long[] queue;
	private int count;
	private int readIndex;
	private int writeIndex;
	private boolean ready;
	private SoundPlayer player;
	
	SoundEventQueue(SoundPlayer player) {
		this.player = player;
		count = 0;
		queue = new long[3];
		readIndex = 0;
		writeIndex = 0;
		ready = false;
	}
	
	/**
	 * Playback happens while holding the lock, so enqueue blocks until a drain ends.
	 */
	private synchronized void drainQueue() {
		while (!ready) {
			try {
				wait();
			}
			catch (InterruptedException e) {
			}
		}
		for (int i = 0; i < count; i++) {
			long event = queue[readIndex];
			player.playEffect(event);
			if (readIndex < 2) {
				readIndex++;
			}
			else {
				readIndex = 0;
			}
		}
		count = 0;
		ready = false;
	}

	public synchronized void enqueue(long event) {
		if (count < 3) {
			queue[writeIndex] = event;
			if (writeIndex < 2) {
				writeIndex++;
			}
			else {
				writeIndex = 0;
			}
			count++;
			if (count == 1) {
				ready = true;
				notify();
			}
		}
		else {
			// Discard event.
		}
	}
	
	@Override
	public void run() {
		while (true) {
			drainQueue();
		}
	}
}
