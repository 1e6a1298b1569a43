/*
 * Tests how SoundPlayer reacts to event flags and volumes, and the order in which
 * SoundEventQueue's worker thread hands events on. The flag values are passed as raw longs; the
 * tests check only their effect on the engine loop and on the eject sample.
 */
package com.ralnonex.schubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SoundPlayer's event routing and SoundEventQueue's ring buffer. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	@Test
	public void engineLoopFollowsThrustOnlyAfterTheMusicStarted() {
		SoundPlayer player = (SoundPlayer) Phone.field(Phone.start().activity, "musicPlayer");
		MediaPlayer engine = (MediaPlayer) Phone.field(player, "engineSound");
		// Before queueStartMusic the flag does not start the engine. With the second bit added the
		// engine still stays off, and only the flag on its own starts the loop.
		player.queueFlags(0x800000L);
		assertFalse(engine.isPlaying());
		player.queueStartMusic();
		player.queueFlags(0x800000L | 0x200000000L);
		assertFalse(engine.isPlaying());
		player.queueFlags(0x800000L);
		assertTrue(engine.isPlaying());
		// Pausing the music also stops the engine loop and clears getMusicPlaying.
		player.queuePauseMusic();
		assertFalse(engine.isPlaying());
		assertFalse(player.getMusicPlaying());
	}

	@Test
	public void mutedEffectsStaySilent() {
		SoundPlayer player = (SoundPlayer) Phone.field(Phone.start().activity, "musicPlayer");
		SoundPool pool = (SoundPool) Phone.field(player, "soundPool");
		// Muted, zero-volume effects must not play the eject sample; the second call with audible
		// effects must play it.
		player.setVolumes(0.1f, 0.0f, true, false);
		player.playEffect(0x200000L);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.eject));
		player.setVolumes(0.1f, 0.5f, false, false);
		player.playEffect(0x200000L);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.eject));
	}

	@Test
	public void theQueueDropsAFourthPendingEffect() throws Exception {
		final List<Long> played = new ArrayList<Long>();
		// Records events instead of playing them. The list is locked because the queue thread
		// calls playEffect while the test thread reads the list.
		SoundPlayer recorder = new SoundPlayer() {
			@Override
			public void playEffect(long event) {
				synchronized (played) {
					played.add(event);
				}
			}
		};
		SoundEventQueue queue = new SoundEventQueue(recorder);
		// Events 1, 2, 4 and 8 are queued before the thread starts. Only three fit, so 8 is
		// dropped and 16 is played after the queue has drained.
		for (long event = 1; event <= 8; event <<= 1) {
			queue.enqueue(event);
		}
		// Daemon, so the worker thread does not keep the JVM running after the test.
		queue.setDaemon(true);
		queue.start();
		awaitCount(played, 3);
		queue.enqueue(16L);
		awaitCount(played, 4);
		synchronized (played) {
			assertEquals(Arrays.asList(1L, 2L, 4L, 16L), played);
		}
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds. On timeout it returns silently and the
	 * following assertion reports the failure.
	 */
	private static void awaitCount(List<Long> played, int count) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			synchronized (played) {
				if (played.size() >= count) {
					return;
				}
			}
			Thread.sleep(10);
		}
	}
}
