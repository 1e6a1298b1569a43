/*
 * Dialog button listener with an empty handler, so a button using it just lets the dialog close.
 */
package com.ralnonex.schubi;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
	final SchubiActivity activity;
	
	EmptyClickListener(SchubiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
