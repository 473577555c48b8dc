/*
 * Broadcast receiver that shows the "extra-caller-send" string extra as a short toast, at most
 * once per second.
 */
package com.obdera.construcation.education.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DbReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		long nowTime = System.currentTimeMillis();
		// The throttle time lives in a static field, so it holds across receiver instances. A
		// broadcast arriving within 1000 ms of the last toast is dropped.
		if (nowTime - lastToastTime >= 1000) {
			lastToastTime = System.currentTimeMillis();
			String message = intent.getStringExtra("extra-caller-send");
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	private static long lastToastTime = 0;
}
