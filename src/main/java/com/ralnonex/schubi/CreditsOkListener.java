/*
 * Pressing OK in the credits dialog passes code 1 to the game's onMessageHandled, matching the
 * message that opened it.
 */
package com.ralnonex.schubi;

import android.content.DialogInterface;

class CreditsOkListener implements DialogInterface.OnClickListener {
	final CreditsHandler handler;
	
	CreditsOkListener(CreditsHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.activity.game.onMessageHandled(1);
	}
}
