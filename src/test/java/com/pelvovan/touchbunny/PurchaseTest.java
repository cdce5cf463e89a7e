/*
 * Covers both billing paths of TouchBunnyActivity, Google Play through IabHelper and T store
 * through IapPlugin, and reads the results from what Unity is sent. Each billing class pays only
 * after its static setPaidForTests(true), and @After turns both off so a payment does not carry
 * into the next test. IabHelper keeps paid items in a static list until they are consumed, and
 * owned() reads that list.
 */
package com.pelvovan.touchbunny;

import static com.pelvovan.touchbunny.TouchBunnyActivityTest.launch;
import static com.pelvovan.touchbunny.TouchBunnyActivityTest.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.skplanet.dodo.IapPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@After
	public void unpay() {
		IabHelper.setPaidForTests(false);
		IapPlugin.setPaidForTests(false);
	}

	private static List<Purchase> owned() {
		List<Purchase> owned = new ArrayList<Purchase>();
		// The listener runs before queryInventoryAsync returns, so the list is already filled when
		// owned() returns it.
		new IabHelper(RuntimeEnvironment.getApplication())
				.queryInventoryAsync((result, inventory) -> owned.addAll(inventory.getAllPurchases()));
		return owned;
	}

	@Test
	public void googlePlayPurchaseReportsToUnityAndIsConsumed() throws Exception {
		// A paid item is left unconsumed before launch; the empty inventory after launch shows
		// that the activity consumes leftovers when it starts.
		IabHelper.setPaidForTests(true);
		new IabHelper(RuntimeEnvironment.getApplication())
				.launchPurchaseFlow(null, "gem_5", 1, (result, purchase) -> { }, "");
		TouchBunnyActivity activity = launch();
		assertTrue("left over from before the start", owned().isEmpty());

		activity.buyInAppItem("ruby_10");
		List<String> unity = messages("Unity");
		assertTrue(unity.get(0).startsWith("IAPPluginBase OnCompletePurchase {"));
		// split with limit 3 keeps the JSON whole even if it holds spaces: object, method, then
		// all the rest.
		assertEquals("ruby_10", new JSONObject(unity.get(0).split(" ", 3)[2]).getString("productId"));
		assertTrue(owned().isEmpty());

		IabHelper.setPaidForTests(false);
		activity.buyInAppItem("ruby_10");
		assertEquals("IAPPluginBase OnErrorPurchase Purchase of ruby_10 was not paid", messages("Unity").get(1));

		// Index 1 is used because index 0 is the resume line that launch logs; the logged 10001
		// and -1 are RC_REQUEST and Activity.RESULT_OK.
		activity.onActivityResult(TouchBunnyActivity.RC_REQUEST, Activity.RESULT_OK, null);
		assertEquals("activityResult 10001 -1", messages("Kakao").get(1));
	}

	@Test
	public void tStorePurchaseReportsToUnityOrToasts() throws Exception {
		TouchBunnyActivity activity = launch();
		activity.InitTStoreInAppPurchase();

		// The request returns 0 whether or not it succeeds. Results arrive through the main
		// looper, so the looper is idled before the toast is read.
		assertEquals(0, activity.TStorePaymentRequest("", "0910012345"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onResponse() response data is null", ShadowToast.getTextOfLatestToast());

		assertEquals(0, activity.TStorePaymentRequest("OA00123456", "0910012345"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Failed to request to purchase a item", ShadowToast.getTextOfLatestToast());
		assertTrue(messages("Unity").isEmpty());

		IapPlugin.setPaidForTests(true);
		assertEquals(0, activity.TStorePaymentRequest("OA00123456", "0910012345"));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> unity = messages("Unity");
		assertEquals(1, unity.size());
		assertTrue(unity.get(0).startsWith("IAPPluginBase OnCompletePurchase {"));
		JSONObject json = new JSONObject(unity.get(0).split(" ", 3)[2]);
		assertEquals("OA00123456", json.getString("appid"));
		assertFalse(json.getString("txid").isEmpty());
		assertFalse(json.getString("signdata").isEmpty());
	}
}
