/*
 * Builds the T store payment request as one JSON string of five fields, and rethrows any
 * JSONException as an IllegalArgumentException.
 */
package com.pelvovan.touchbunny;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the T store payment request that TouchBunnyActivity hands to IapPlugin.
 */
public class PaymentRequestUtil {

	public String makePaymentRequest(String appId, String productId, String productName, String tid, String bpInfo) {
		try {
			// A null argument leaves its key out, because JSONObject.put with a null value removes
			// the key.
			return new JSONObject().put("appid", appId).put("product_id", productId)
					.put("product_name", productName).put("tid", tid).put("bpinfo", bpInfo).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
