// Stand-in for the GCM client library (Google's push server can't be had): keeps the registration id and the
// registered-on-server flag in SharedPreferences and sends the registration request as the client does; the push
// server's answer is the host's part.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public final class GCMRegistrar {

	static final String TAG = "GCM";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * Only logs, whereas the library throws if the device cannot run GCM.
	 */
	public static void checkDevice(Context context) {
		Log.d(TAG, "checkDevice");
	}

	/**
	 * Only logs, whereas the library throws if the manifest lacks GCM's permissions or receiver.
	 */
	public static void checkManifest(Context context) {
		Log.d(TAG, "checkManifest " + context.getPackageName());
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString("regId", regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		Log.d(TAG, "setRegisteredOnServer " + flag);
		preferences(context).edit().putBoolean("onServer", flag).commit();
	}

	public static void register(Context context, String... senderIds) {
		String senders = TextUtils.join(",", senderIds);
		Log.d(TAG, "register " + senders);
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("sender", senders);
		context.startService(intent);
	}
}
