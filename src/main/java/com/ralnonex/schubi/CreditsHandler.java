/*
 * A message whose what is 1 shows a credits dialog inflated from the credits_dialog layout; its OK
 * button reports back through CreditsOkListener, and other codes are ignored.
 */
package com.ralnonex.schubi;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;

class CreditsHandler extends Handler {
	final SchubiActivity activity;
	
	CreditsHandler(SchubiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
    	switch (msg.what) {
    		case 1:
		    	AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
		    	builder.setTitle("Credits");
		    	builder.setView(LayoutInflater.from(activity.context).inflate(R.layout.credits_dialog, null));
		    	// The back key and outside taps cannot close it, so OK is the way out.
		    	builder.setCancelable(false);
		    	builder.setPositiveButton("OK", new CreditsOkListener(this));
		    	AlertDialog dialog = builder.create();
		    	dialog.show();
		    	break;
    	}
	}
}
