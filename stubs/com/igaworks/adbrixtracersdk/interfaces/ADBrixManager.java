// Stand-in for the IGAWorks ADBrix tracker (the ad service is not rebuilt): each call is logged under tag "ADBrix".
package com.igaworks.adbrixtracersdk.interfaces;

import android.content.Context;
import android.util.Log;

public class ADBrixManager {

	public static void startSession(Context context) {
		Log.d("ADBrix", "startSession " + context.getPackageName());
	}

	public static void endSession() {
		Log.d("ADBrix", "endSession");
	}

	public static void buy(String activityName, String param) {
		Log.d("ADBrix", "buy " + activityName + " " + param);
	}

	public static void firstTimeExperience(String name) {
		Log.d("ADBrix", "firstTimeExperience " + name);
	}

	public static void retention(String name) {
		Log.d("ADBrix", "retention " + name);
	}
}
