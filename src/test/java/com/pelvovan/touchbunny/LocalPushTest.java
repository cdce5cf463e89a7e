/*
 * Checks local push scheduling in TouchBunnyActivity. startLocalPush saves its pushes as JSON
 * under "json" in the LocalPush preferences, as a startTime plus a pushArray of remainTime, title
 * and message entries. It also sets one alarm per push at startTime plus remainTime, and
 * stopLocalPush cancels the alarms and clears the store. A fired alarm posts notification 1000,
 * and BOOT_COMPLETED sets again, from the stored JSON, only the pushes not yet due.
 */
package com.pelvovan.touchbunny;

import static com.pelvovan.touchbunny.TouchBunnyActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
	/**
	 * Read directly to check what startLocalPush saved, and written directly to seed the reboot
	 * case.
	 */
	private final SharedPreferences localPush = app.getSharedPreferences("LocalPush", Context.MODE_PRIVATE);

	@Test
	public void startLocalPushSavesThePushesAndSetsOneAlarmEach() throws Exception {
		TouchBunnyActivity activity = launch();
		// The three arrays go together by index: delay in ms, title, message.
		activity.startLocalPush(new long[] {60000, 120000}, new String[] {"t1", "t2"}, new String[] {"m1", "m2"});

		JSONObject root = new JSONObject(localPush.getString("json", ""));
		long startTime = root.getLong("startTime");
		JSONArray pushes = root.getJSONArray("pushArray");
		assertEquals(2, pushes.length());
		assertEquals(120000, pushes.getJSONObject(1).getLong("remainTime"));
		assertEquals("t2", pushes.getJSONObject(1).getString("title"));
		assertEquals("m2", pushes.getJSONObject(1).getString("message"));
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		assertEquals(startTime + 60000, scheduled.get(0).getTriggerAtMs());
		assertEquals(startTime + 120000, scheduled.get(1).getTriggerAtMs());

		// A new call replaces the old set: three alarms were set in all, and only the newest
		// remains.
		activity.startLocalPush(new long[] {30000}, new String[] {"t3"}, new String[] {"m3"});
		assertEquals("the earlier alarms are cancelled", 1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void stopLocalPushCancelsTheAlarmsAndClearsTheStore() {
		TouchBunnyActivity activity = launch();
		activity.startLocalPush(new long[] {60000, 120000}, new String[] {"t1", "t2"}, new String[] {"m1", "m2"});

		activity.stopLocalPush();

		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(localPush.getAll().isEmpty());
	}

	@Test
	public void alarmPostsNotification1000OpeningTheActivity() {
		TouchBunnyActivity activity = launch();
		activity.startLocalPush(new long[] {60000, 120000}, new String[] {"t1", "t2"}, new String[] {"m1", "m2"});
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();

		alarms.fireAlarm(scheduled.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(notifications).getNotification(1000);
		assertEquals("t1", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("m1", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("m1", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(TouchBunnyActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Both alarms use id 1000, so the second notification replaces the first rather than
		// adding one.
		alarms.fireAlarm(scheduled.get(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("t2", shadowOf(notifications).getNotification(1000).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void rebootSetsTheStoredPushesStillDueAgain() {
		// With startTime 120000 ms ago, the 60000 ms push was due 60000 ms ago and is dropped. The
		// 180000 ms push is still 60000 ms off and is set at startTime + 180000.
		long startTime = System.currentTimeMillis() - 120000;
		// org.json accepts single-quoted strings, which keeps this JSON readable inside a Java
		// literal.
		localPush.edit().putString("json", "{'startTime':" + startTime + ",'pushArray':["
				+ "{'remainTime':60000,'title':'past','message':'gone'},"
				+ "{'remainTime':180000,'title':'due','message':'soon'}]}").commit();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(startTime + 180000, scheduled.get(0).getTriggerAtMs());
		// The alarm's PendingIntent carries the push's title as an extra.
		assertEquals("due", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("title"));
		// A push that is already past due is neither set again nor shown.
		assertEquals(0, shadowOf(notifications).size());

		// Unparsable stored JSON must leave no alarm and no notification after a reboot.
		localPush.edit().putString("json", "{'startTime':").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(notifications).size());
	}
}
