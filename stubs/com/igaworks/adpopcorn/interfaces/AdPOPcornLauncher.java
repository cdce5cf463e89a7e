// Stand-in for the IGAWorks AdPOPcorn launcher (the ad service is not rebuilt): each call is logged under tag
// "AdPOPcornLauncher"; the offer wall shows no page and reports it closed to the listener at once.
package com.igaworks.adpopcorn.interfaces;

import android.content.Context;
import android.util.Log;

public class AdPOPcornLauncher {

	private static IAdPOPcornEventListener listener;

	public static void initAdPOPcorn(Context context) {
		Log.d("AdPOPcornLauncher", "initAdPOPcorn");
	}

	public static void setAdEventListener(Context context, IAdPOPcornEventListener eventListener) {
		listener = eventListener;
	}

	public static void save_resource_path(Context context, String path) {
		Log.d("AdPOPcornLauncher", "save_resource_path " + path);
	}

	public static void setSensorLandscapeEnable(Context context, boolean enable) {
		Log.d("AdPOPcornLauncher", "setSensorLandscapeEnable " + enable);
	}

	public static void useBridgeDialogPage(Context context, boolean use) {
		Log.d("AdPOPcornLauncher", "useBridgeDialogPage " + use);
	}

	public static void setUsn(Context context, String usn) {
		Log.d("AdPOPcornLauncher", "setUsn " + usn);
	}

	public static void openOfferWall(Context context) {
		Log.d("AdPOPcornLauncher", "openOfferWall");
		if (listener != null)
			listener.OnClosedOfferWallPage();
	}
}
