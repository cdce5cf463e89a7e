/*
 * Drives push registration and push messages through the app under Robolectric.
 * GCMManager.register sends the REGISTER request through GCMRegistrar, and deliver() plays the
 * push server's answer by broadcasting a REGISTRATION or RECEIVE intent and running the service
 * that handles it. The tests then check four things: the push token Kakao holds, the
 * registered-on-server flag GCMRegistrar keeps in SharedPreferences, the true and false values the
 * status listener records in heard, and notification 1, which a message posts. The @After method
 * removes the listener and unregisters, so no registration or listener carries into the next test.
 */
package com.kakao.unity.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.kakao.api.Kakao;
import com.kakao.unity.plugin.KakaoAndroid;
import com.pelvovan.touchbunny.TouchBunnyActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GCMTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
	private final Kakao kakao = KakaoAndroid.getInstance().getKakao();
	/**
	 * Holds every status the listener is told, in order, so a test can compare the whole sequence,
	 * for example [true, false].
	 */
	private final List<Boolean> heard = new ArrayList<Boolean>();
	/**
	 * One fixed listener instance, so forget() can remove exactly the one each test added.
	 */
	private final GCMManager.IStatusListener listener = heard::add;

	@After
	public void forget() {
		GCMManager.getInstance().removeListener(listener);
		GCMManager.getInstance().unregister(app);
	}

	/** Plays the push server: its intent goes through GCMReceiver to GCMIntentService, run as Android runs it. */
	private void deliver(Intent intent) {
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		// Idling the main looper dispatches the broadcast, and its receiver calls startService
		// with the intent.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started services without running them, so the recorded intent is
		// taken and the service is built, created and given that intent by hand.
		GCMIntentService service = Robolectric
				.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// The IntentService runs onHandleIntent on its own worker looper, kept in the private
		// mServiceLooper field, and that looper only runs when it is idled here.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The base service chooses by extra: registration_id registers, unregistered unregisters, and
	 * any other REGISTRATION intent is read as an error.
	 */
	private static Intent registration(String extra, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
	}

	private static Intent push(String message, String imageType, String imageURL) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("imageType", imageType).putExtra("imageURL", imageURL);
	}

	private String template() {
		return shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEMPLATE);
	}

	@Test
	public void registerAsksGcmThenHandsTheIdToKakaoAndTellsListeners() {
		// This listener is added and then removed, so it must hear nothing; that checks
		// removeListener.
		List<Boolean> removedHeard = new ArrayList<Boolean>();
		GCMManager.IStatusListener removed = removedHeard::add;
		GCMManager.getInstance().addListener(listener);
		GCMManager.getInstance().addListener(removed);
		GCMManager.getInstance().removeListener(removed);

		GCMManager.getInstance().register(app, false);
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals(CommonUtilities.SENDER_ID, request.getStringExtra("sender"));

		deliver(registration("registration_id", "reg-1"));
		assertEquals("reg-1", kakao.getPushToken());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(Arrays.asList(true), heard);
		assertTrue(removedHeard.isEmpty());

		// With the id kept and the flag set, a second register sends no request and tells
		// listeners nothing.
		GCMManager.getInstance().register(app, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("already on the server: nothing sent", shadowOf(app).getNextStartedService());
		assertEquals(Arrays.asList(true), heard);

		// With the id kept but the flag cleared, register sets the flag again without any push
		// server answer and tells listeners true a second time.
		GCMRegistrar.setRegisteredOnServer(app, false);
		GCMManager.getInstance().register(app, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(Arrays.asList(true, true), heard);

		// Passing true sends a new REGISTER request even though the id and the flag are already
		// set.
		GCMManager.getInstance().register(app, true);
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void unregisterDropsTheKakaoTokenAndTellsListeners() {
		GCMManager.getInstance().addListener(listener);
		deliver(registration("registration_id", "reg-2"));

		GCMManager.getInstance().unregister(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(kakao.getPushToken());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(Arrays.asList(true, false), heard);

		// The flag is set by hand while Kakao holds no token, to check that unregister still
		// clears it and reports false.
		GCMRegistrar.setRegisteredOnServer(app, true);
		GCMManager.getInstance().unregister(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("no token: cleared here", GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(Arrays.asList(true, false, false), heard);

		// GCM's unregistered answer makes the base service blank the kept id before onUnregistered
		// drops the token and the flag; heard gains true for reg-3 and then false.
		deliver(registration("registration_id", "reg-3"));
		deliver(registration("unregistered", app.getPackageName()));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertNull(kakao.getPushToken());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(Arrays.asList(true, false, false, true, false), heard);
	}

	@Test
	public void messageIsShownAsTextOrAssetPicture() {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		assertEquals(0, shadowOf(notifications).size());

		deliver(push("hello", null, null));
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Touch Bunny", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hello", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("hello", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(TouchBunnyActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// imageType "1" with an asset that exists gives a big picture; a missing asset, or
		// imageType "2" with a name that has no URL scheme, falls back to big text.
		deliver(push("asset", "1", "push_image.png"));
		assertEquals("android.app.Notification$BigPictureStyle", template());
		deliver(push("missing asset", "1", "missing.png"));
		assertEquals("android.app.Notification$BigTextStyle", template());
		deliver(push("no scheme", "2", "push_image.png"));
		assertEquals("android.app.Notification$BigTextStyle", template());

		deliver(registration("error", "SERVICE_NOT_AVAILABLE"));
		// There is still only one notification: every push above replaced id 1, and a registration
		// error posts none.
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void webPictureIsShownWhenItLoadsElseText() throws Exception {
		byte[] png;
		try (InputStream in = app.getAssets().open("push_image.png")) {
			png = in.readAllBytes();
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bunny.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// No context matches /missing.png, so the server answers 404 and the notification
			// falls back to big text.
			deliver(push("missing", "2", base + "/missing.png"));
			awaitNotification();
			assertEquals("android.app.Notification$BigTextStyle", template());

			// Cleared so that awaitNotification waits for the new notification instead of seeing
			// the old one.
			notifications.cancelAll();
			deliver(push("picture", "2", base + "/bunny.png"));
			awaitNotification();
			assertEquals("android.app.Notification$BigPictureStyle", template());
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	/**
	 * The picture comes over HTTP, so the notification can arrive after deliver returns. This
	 * polls up to 500 times at 20 ms, about 10 seconds, idling the main looper each time. If
	 * nothing appears it returns quietly, and the next assertion then fails.
	 */
	private void awaitNotification() throws InterruptedException {
		for (int i = 0; i < 500 && shadowOf(notifications).size() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
