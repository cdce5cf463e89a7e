// Stand-in for the GCM client library's receiver (Google's push server can't be had): hands what GCM sends to the
// app's intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.d(GCMRegistrar.TAG, "onReceive " + intent.getAction());
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		// Starts the service without the wake lock that the library takes first.
		context.startService(intent);
	}

	protected abstract String getGCMIntentServiceClassName(Context context);
}
