/*
 * Counts each finished sample load on the player and sets its loaded flag when the count reaches
 * 33, the number of samples init queues.
 */
package com.ralnonex.schubi;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
	final SoundPlayer player;
	
	SoundLoadListener(SoundPlayer player) {
		this.player = player;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		player.loadedCount++;
		if (player.loadedCount == 33) {
			player.loaded = true;
		}
	}
}
