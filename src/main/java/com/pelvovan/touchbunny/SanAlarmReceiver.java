/*
 * Shows locally scheduled notifications and rebuilds their alarms after a reboot. On
 * boot-completed it reads JSON saved in the "LocalPush" preferences and sets one wake-up alarm per
 * still-due entry, each aimed at this same receiver with title and message extras. Any other
 * broadcast is taken as such an alarm firing and becomes a text notification that opens
 * TouchBunnyActivity.
 */
package com.pelvovan.touchbunny;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public class SanAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent deleveryIntent) 
	{
		String action = deleveryIntent.getAction();
		
		// After a reboot, reschedule the stored local pushes that are still due
		if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) 
		{
			SharedPreferences pref = context.getSharedPreferences("LocalPush", Context.MODE_PRIVATE); 
			String jsonString = pref.getString("json", "");
			
			long curTime = System.currentTimeMillis();
			
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
			// Clears request codes 0 to 99 first; PendingIntent matching ignores extras, so these
			// bare intents match alarms that were set with extras under the same code.
			for (int i = 0; i < 100 ; i++)
			{
				Intent intent = new Intent(context, SanAlarmReceiver.class);
				PendingIntent pIntent = PendingIntent.getBroadcast(context, i, intent, 0);
				am.cancel(pIntent);
				pIntent.cancel();
			}
			
			try 
			{
				JSONObject jsonRoot = new JSONObject(jsonString);
				// The stored format is startTime plus a pushArray of objects with remainTime,
				// title and message; missing or malformed JSON throws, the exception is ignored
				// and no alarm is set.
				long startTime = jsonRoot.getLong("startTime");
				JSONArray jsonPushArray = jsonRoot.getJSONArray("pushArray");

				for (int i = 0 ; i < jsonPushArray.length() ; i++)
				{
					JSONObject jsonObject = jsonPushArray.getJSONObject(i);
					long remainTime = jsonObject.getLong("remainTime");
					// For example, startTime 1,000,000 and remainTime 3,600,000 give 4,600,000 ms
					// since the epoch; the entry is kept only if that time has not yet passed.
					long scheduledTime = startTime + remainTime;
					
					if (scheduledTime >= curTime)
					{
						String title = jsonObject.getString("title");
						String message = jsonObject.getString("message");

						Intent intent = new Intent(context, SanAlarmReceiver.class);
						intent.putExtra("title", title);
						intent.putExtra("message", message);
	
						// The request code is the entry's array index, so each entry gets its own
						// alarm rather than replacing another.
						PendingIntent pi = PendingIntent.getBroadcast(context, i, intent, 0);
						// RTC_WAKEUP fires at that wall-clock time even while the device sleeps.
						am.set(AlarmManager.RTC_WAKEUP, scheduledTime, pi);
					}
				}
			}
			catch (Exception e) 
			{
			}
			
			// The boot broadcast only reschedules alarms and shows no notification.
			return;
		}
		
		String title = deleveryIntent.getStringExtra("title");
        String message = deleveryIntent.getStringExtra("message");
        		
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		int icon = context.getApplicationInfo().icon;
		
        Intent intent = new Intent(context, TouchBunnyActivity.class);
        // Same request code 1000 and FLAG_UPDATE_CURRENT as the GCM notifications, so all of them
        // share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        
        bigTextStyle.setSummaryText("SAN Games Co.");
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        	.setSmallIcon(icon)
        	.setContentTitle(title)
        	.setTicker(message)
        	.setContentText(message)
        	.setAutoCancel(true)
        	.setStyle(bigTextStyle)
        	.setContentIntent(contentIntent)
        	.setDefaults(Notification.DEFAULT_VIBRATE);
        
        // Fixed id 1000, so a new local notification replaces the previous one; it differs from id
        // 1 used for GCM pushes, so one of each can be shown together.
        manager.notify(1000, builder.build());
	}
}
