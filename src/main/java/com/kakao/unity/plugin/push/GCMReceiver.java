package com.kakao.unity.plugin.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * {@link BroadcastReceiver} that receives GCM messages and delivers them to
 * an application-specific {@link GCMBaseIntentService} subclass.
 */
public class GCMReceiver extends GCMBroadcastReceiver {
	
    /**
     * Gets the class name of the intent service that will handle GCM messages.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // Routes GCM broadcasts to GCMIntentService. This name must match the service declared in
        // the manifest.
        return GCMIntentService.class.getCanonicalName();
    }
}
