/*
 * Receives GCM callbacks and turns them into Kakao push registration calls or status bar
 * notifications. Registration and unregistration ids are handed to GCMManager on the handler's
 * thread. A message that carries a "message" extra is shown as a notification: a picture from the
 * app assets (imageType 1), a downloaded picture (imageType 2), or plain text for any other type
 * or whenever the picture cannot be obtained. Both notification builders open TouchBunnyActivity
 * and post under id 1, so each new push replaces the one before it.
 */
package com.kakao.unity.plugin.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.google.android.gcm.GCMBaseIntentService;
import com.kakao.api.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.pelvovan.touchbunny.TouchBunnyActivity;

import java.io.BufferedInputStream;
import java.util.Set;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Created when the service object is built on the application main thread, so posted runnables
     * run there rather than on the worker thread that delivers GCM callbacks.
     */
    private Handler handler = new Handler();

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        // The new id reaches Kakao through GCMManager, which marks the device registered on the
        // server and notifies listeners only if Kakao accepts the id.
        handler.post(new Runnable(){
            @Override
            public void run() {
                GCMManager.getInstance().registerKakaoPush(context, registrationId);
            }
        });
    }

    @Override
    protected void onUnregistered(final Context context, final String registrationId) {
        // Asks GCMManager to drop the token from Kakao; an empty id clears the local registered
        // flag at once.
        handler.post(new Runnable(){
            @Override
            public void run() {
                GCMManager.getInstance().unregisterKakaoPush(context, registrationId);
            }
        });
    }

    @Override
    protected void onError(Context context, String errorId) {
        Logger.getInstance().e("Received error: " + errorId);
    }

    @Override
    protected void onMessage(final Context context, Intent intent) {
    	// The key matches CommonUtilities.EXTRA_MESSAGE; a message without it produces no
    	// notification at all.
    	final String message = intent.getStringExtra("message");
		
    	if(message != null)
    	{
			Logger.getInstance().i("message received: " + message);
			
			Bundle bundle = intent.getExtras();
	    	Set<String> keys = bundle.keySet();
	    	
	    	// Debug dump of every extra, printed between two separator lines.
	    	Logger.getInstance().d("==========================================================");
	    	for(String str : keys){
				Logger.getInstance().d(str + " : " + bundle.getString(str));
			}
	    	Logger.getInstance().d("==========================================================");
	    	
	        // Defaults to 0 (text only) when imageType is absent or not a number; "2" parses to 2,
	        // while "abc" throws, the exception is ignored and the type stays 0.
	        int parsedImageType = 0;
	        try {
	        	String strImageType = bundle.getString("imageType");
	        	if(strImageType != null){
	        		parsedImageType = Integer.parseInt(strImageType);
	        	}
	        } catch (Exception e) {
			}
	    	// Copied into finals so the anonymous Runnable can capture them.
	    	final int imageType = parsedImageType;
	    	final String imageURL = bundle.getString("imageURL");
	    	
	    	handler.post(new Runnable(){
	            public void run() {
	            	// imageURL is read as a path inside the APK assets; a null path or any failure
	            	// while opening it falls back to a text notification.
	            	if(imageType == 1){ //assets url
	            		AssetManager assetMgr = context.getAssets();
	            		try {
	            			BufferedInputStream buf = new BufferedInputStream(assetMgr.open(imageURL));
	            			Bitmap bitmap = BitmapFactory.decodeStream(buf);
	            			buf.close();
	            			
	            			GCMIntentService.generateNotificationWithBitmap(context, message, bitmap);
	                	} catch (Exception e) {
	            			GCMIntentService.generateNotification(context, message);
	        			}
					}else if(imageType == 2){ //web image url
						if(imageURL != null && imageURL.contains("://")){
							// The image loader is initialized with a default configuration before
							// each download.
							ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
							ImageLoader.getInstance().init(config);
							// loadImage is asynchronous; whichever callback fires decides between
							// the picture and the text notification.
							ImageLoader.getInstance().loadImage(imageURL, new SimpleImageLoadingListener() {
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									GCMIntentService.generateNotification(context, message);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									GCMIntentService.generateNotificationWithBitmap(context, message, loadedImage);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									GCMIntentService.generateNotification(context, message);
								}
							});
						}else{
							GCMIntentService.generateNotification(context, message);
						}
					}else{
						GCMIntentService.generateNotification(context, message);
					}
	            }
	        });
		}
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message) {
        // The app's own icon and label serve as the notification's small icon and title.
        int icon = context.getApplicationInfo().icon;
        String title = context.getString(context.getApplicationInfo().labelRes);
        
        Intent intent = new Intent(context, TouchBunnyActivity.class);
        
        // Request code 1000 with FLAG_UPDATE_CURRENT yields one shared PendingIntent for the same
        // activity Intent, updated rather than duplicated on every push.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1000, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        // The expanded view shows the full message text, which a single content line may cut off.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        
        bigTextStyle.setSummaryText("SAN Games Co.");
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        
        // Auto-cancel removes the notification once it is tapped; the only default applied is
        // vibration.
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context)
        	.setSmallIcon(icon)
        	.setTicker(message)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
        	.setStyle(bigTextStyle)
        	.setContentIntent(pendingIntent)
        	.setDefaults(Notification.DEFAULT_VIBRATE);
        
        NotificationManager notificationManager = 
        		(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);        
        
        // A fixed id means a new push replaces the one shown before instead of stacking.
        int notificationId = 0x01;
                     
        // Notify Notification
        notificationManager.notify(notificationId, notiBuilder.build());
    }
    
    
    /**
     * Issues a notification with a big picture to inform the user that server has sent a message.
     */
    private static void generateNotificationWithBitmap(Context context, String message, Bitmap bitmap) 
    {
    	int icon = context.getApplicationInfo().icon;
        String title = context.getString(context.getApplicationInfo().labelRes);
        
        Intent intent = new Intent(context, TouchBunnyActivity.class);
        
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1000, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        // The expanded view shows the picture, with the message as its summary line.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setSummaryText(message);
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.bigPicture(bitmap);
        
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context)
        	.setSmallIcon(icon)
        	.setTicker(message)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setStyle(bigPictureStyle)
        	.setContentIntent(pendingIntent)
        	.setDefaults(Notification.DEFAULT_VIBRATE);
        
        NotificationManager notificationManager = 
        		(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);        
        
        // Same id 1 as the text variant, so picture and text pushes replace each other.
        int notificationId = 0x01;
                     
        // Notify Notification
        notificationManager.notify(notificationId, notiBuilder.build());
    }
}
