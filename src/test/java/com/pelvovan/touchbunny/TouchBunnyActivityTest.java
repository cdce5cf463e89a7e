/*
 * Checks TouchBunnyActivity's start and stop, its quit dialog and its bridges by what each party
 * it calls logs under its own tag: Unity, Kakao, ADBrix, AdPopCorn and AdPOPcornLauncher.
 * messages() reads one tag's lines back in order, and the package's other tests reuse it together
 * with launch().
 */
package com.pelvovan.touchbunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.kakao.unity.plugin.KakaoAndroid;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TouchBunnyActivityTest {

	/** What the stand-ins logged under a tag: Unity's messages, the ad calls, Kakao's commands. */
	static List<String> messages(String tag) {
		// ShadowLog keeps every log call made during the test; only each call's message text is
		// kept here, in logging order.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	static TouchBunnyActivity launch() {
		// setup() takes the activity through create, start, postCreate, resume and visible, so
		// after each launch the resume has already been logged to Kakao and the ADBrix session has
		// already started.
		return Robolectric.buildActivity(TouchBunnyActivity.class).setup().get();
	}

	@Test
	public void startHandsTheActivityToKakaoSetsUpBillingAndRunsTheADBrixSession() {
		Uri uri = Uri.parse("kakao1234://exec");
		// Launched with a VIEW intent so the uri handed to KakaoAndroid can be checked.
		ActivityController<TouchBunnyActivity> controller =
				Robolectric.buildActivity(TouchBunnyActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
		TouchBunnyActivity activity = controller.get();

		assertSame(activity, KakaoAndroid.plugin);
		assertEquals(uri, KakaoAndroid.uri);
		assertNotNull(activity.mHelper);
		assertEquals(Arrays.asList("resume TouchBunnyActivity"), messages("Kakao"));
		assertEquals(Arrays.asList("startSession com.pelvovan.touchbunny"), messages("ADBrix"));

		// Pausing ends the ADBrix session; after destroy, mHelper is null again.
		controller.pause();
		assertEquals("endSession", messages("ADBrix").get(1));
		controller.stop().destroy();
		assertNull(activity.mHelper);
	}

	@Test
	public void deviceIdComesFromTheTelephonyServiceAndIsLoggedAtStart() {
		TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// Set before launch, because the activity logs the device id while it starts.
		shadowOf(telephony).setDeviceId("358240051111110");
		TouchBunnyActivity activity = launch();

		assertEquals("358240051111110", activity.getAdpopcornDeviceId(activity));
		assertEquals(Arrays.asList("deviceId358240051111110"), messages("AdPopCorn"));
	}

	@Test
	public void quitDialogFinishesOnlyOnThePositiveButton() {
		TouchBunnyActivity activity = launch();

		activity.ShowQuitDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// trim() lets the dialog title carry surrounding whitespace.
		assertEquals("게임 종료", shadowOf(dialog).getTitle().toString().trim());
		assertEquals("게임을 종료할까요?", shadowOf(dialog).getMessage().toString());
		// The negative button only dismisses the dialog; the positive button finishes the
		// activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.ShowQuitDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void kakaoBridgeHandsCommandsToKakaoAndMessagesToUnity() {
		TouchBunnyActivity activity = launch();

		activity.kakaoUnityExtension("{\"action\":\"login\"}");
		// Malformed JSON never reaches Kakao, and no exception comes out of the call.
		activity.kakaoUnityExtension("{not json");
		assertEquals(Arrays.asList("resume TouchBunnyActivity", "execute {\"action\":\"login\"}"), messages("Kakao"));

		// sendMessage logs object, method and message, separated by spaces, under the Unity tag.
		activity.sendMessage("KakaoPlugin", "OnLogin", "{}");
		assertEquals(Arrays.asList("KakaoPlugin OnLogin {}"), messages("Unity"));
	}

	@Test
	public void adBrixCommandsCallTheMatchingAdCallWithTheJsonValues() {
		TouchBunnyActivity activity = launch();

		// Single-quoted JSON is accepted. The action picks the ad call, and its value comes from
		// the key the action names, for example buy with buyRubyItem and value 10; the cut-off
		// last command changes nothing.
		activity.SendAdBrixMessage("{'action':'userId','userId':'u7'}");
		activity.SendAdBrixMessage("{'action':'offerWall'}");
		activity.SendAdBrixMessage("{'action':'buy','buy':'buyRubyItem','value':'10'}");
		activity.SendAdBrixMessage("{'action':'firstTimeExperience','firstTimeExperience':'completeTutorial'}");
		activity.SendAdBrixMessage("{'action':'retention','retention':'gameLogin'}");
		activity.SendAdBrixMessage("{'action':");

		List<String> adPopcorn = messages("AdPOPcornLauncher");
		// Only the last two AdPOPcornLauncher lines are compared, because earlier lines there may
		// come from launch.
		assertEquals(Arrays.asList("setUsn u7", "openOfferWall"), adPopcorn.subList(adPopcorn.size() - 2, adPopcorn.size()));
		assertEquals(Arrays.asList("startSession com.pelvovan.touchbunny", "buy buyRubyItem 10",
				"firstTimeExperience completeTutorial", "retention gameLogin"), messages("ADBrix"));
		assertEquals(Arrays.asList("AdBrixPlugin ReceiveAdBrixMessage OnClosedOfferWallPage"), messages("Unity"));
	}

	@Test
	public void adEventsReachUnity() {
		TouchBunnyActivity activity = launch();

		// Each ad callback passes its own name to AdBrixPlugin in call order, and the completed
		// event also shows a toast.
		activity.OnClosedCouponWindow();
		activity.OnClosedAdPage();
		activity.OnCompletedEvent();

		assertEquals(Arrays.asList("AdBrixPlugin ReceiveAdBrixMessage OnClosedCouponWindow",
				"AdBrixPlugin ReceiveAdBrixMessage OnClosedAdPage",
				"AdBrixPlugin ReceiveAdBrixMessage OnCompletedEvent"), messages("Unity"));
		assertEquals("광고 참여를 완료하셨습니다.", ShadowToast.getTextOfLatestToast());
	}
}
