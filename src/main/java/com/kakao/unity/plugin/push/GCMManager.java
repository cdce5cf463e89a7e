/*
 * Singleton that links GCM device registration with Kakao push token registration and tells
 * listeners when the server-side state changes. register asks GCM for an id when none is stored or
 * when forced; the id comes back asynchronously through GCMIntentService.onRegistered, which calls
 * registerKakaoPush. GCMRegistrar's registered-on-server flag records whether Kakao accepted the
 * token, and both Kakao paths set it before notifying listeners.
 */
package com.kakao.unity.plugin.push;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.Logger;
import com.kakao.unity.plugin.KakaoAndroid;

import java.util.ArrayList;

import org.json.JSONObject;

public class GCMManager {
	
	private static GCMManager instance = null;
    
    private ArrayList<IStatusListener> listeners;
    
	/**
	 * Double-checked locking: the first caller creates the instance, later calls return it.
	 */
	public static GCMManager getInstance() {
        if (instance == null) {
            synchronized (GCMManager.class) {
                if (instance == null) {
                	instance = new GCMManager();
                }
            }
        }
        return instance;
    }
    
	private GCMManager(){
	}
	
	public interface IStatusListener{
		public void onStatusChanged(boolean registerd);
	}
	
	/**
	 * The list is created lazily; a listener added twice is notified twice.
	 */
	public void addListener(IStatusListener listener){
		if(listeners == null)
			listeners = new ArrayList<IStatusListener>();

		listeners.add(listener);
	}
	
	public void removeListener(IStatusListener listener){
		if(listeners != null)
			listeners.remove(listener);
	}
	
	private void notifyAllListeners(final boolean registerd){
		// The Handler binds to the calling thread's looper, so listeners run later on that thread;
		// the calling thread must have a Looper.
		Handler handler = new Handler();
		handler.post(new Runnable() {
            
            @Override
            public void run() {
        		if(listeners != null){
	            	for(IStatusListener l : listeners){
	            		l.onStatusChanged(registerd);
	            	}
        		}
            }
        });
	}
	
	public void register(final Context context, boolean force){
        // Make sure the device has the proper dependencies.
        checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
        GCMRegistrar.checkDevice(context);
        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(context);
        final String regId = GCMRegistrar.getRegistrationId(context);
        // An empty stored id or force starts a fresh GCM registration, whose result arrives
        // through onRegistered.
        if (regId.equals("") || force) {
            // Registers the device with GCM.
            GCMRegistrar.register(context, CommonUtilities.SENDER_ID);
        } else {
            // Device is already registered on GCM, check server.
            if (GCMRegistrar.isRegisteredOnServer(context)) {
                // Skips registration.
                Logger.getInstance().i("gcm already registerd.");
            } else {
                // Registers the token with Kakao again.
            	registerKakaoPush(context, regId);
            }
        }
	}
	
	public void unregister(final Context context){
		Kakao kakao = KakaoAndroid.getInstance().getKakao();
		// The token comes from Kakao's stored value, and GCMRegistrar.unregister is never called,
		// so only the Kakao side is removed.
		String regId = kakao.getPushToken();
		unregisterKakaoPush(context, regId);
	}

	void registerKakaoPush(final Context context, final String regId) {
		// Null or empty ids do nothing, so no listener is notified.
		if(!TextUtils.isEmpty(regId)){
			final Kakao kakao = KakaoAndroid.getInstance().getKakao();
        	try {
				kakao.registerPushToken(regId, new KakaoResponseHandler(context) {
					
					@Override
					protected void onError(int httpStatus, int kakaoStatus,	JSONObject resut) {
					}
					
					@Override
					protected void onComplete(int httpStatus, int kakaoStatus, JSONObject resut) {
						// Counts only when Kakao reports status 0 and its current token equals the
						// id sent, so a response for an id that has since been replaced does not
						// set the flag.
						if(kakaoStatus == 0 && regId.equals(kakao.getPushToken())){
		                    GCMRegistrar.setRegisteredOnServer(context, true);
		                    
		                    notifyAllListeners(true);
		                }
					}
				});
			} catch (Exception e) {
				// A failure to start the request is only printed; the flag and listeners stay
				// untouched.
				e.printStackTrace();
			}
		}
	}
	
	void unregisterKakaoPush(final Context context, String regId) {
		if(!TextUtils.isEmpty(regId)){
			Kakao kakao = KakaoAndroid.getInstance().getKakao();
			kakao.unregisterPushToken(new KakaoResponseHandler(context) {
				
				@Override
				protected void onError(int httpStatus, int kakaoStatus, JSONObject resut) {
				}
				
				@Override
				protected void onComplete(int httpStatus, int kakaoStatus, JSONObject resut) {
					if(kakaoStatus == 0){
						GCMRegistrar.setRegisteredOnServer(context, false);
						
						notifyAllListeners(false);
	                }
				}
			});
		}else{
			// With no token there is nothing to remove on the server, so the flag is cleared and
			// listeners are told false right away.
			GCMRegistrar.setRegisteredOnServer(context, false);
			
			notifyAllListeners(false);
		}
	}
	
	private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            // Fails fast with a message naming the missing value.
            throw new NullPointerException(name + " is null!!");
        }
    }
}
