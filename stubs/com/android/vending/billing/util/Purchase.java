// Stand-in for the Google Play billing helper's purchase (billing is not rebuilt): one bought item as JSON.
package com.android.vending.billing.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Purchase {

	private final String json;

	/**
	 * Invents the order id and time, whereas the helper's own Purchase parses Google Play's JSON.
	 */
	Purchase(String sku, String payload) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("orderId", UUID.randomUUID().toString());
		fields.put("productId", sku);
		fields.put("purchaseTime", System.currentTimeMillis());
		fields.put("developerPayload", payload);
		json = new JSONObject(fields).toString();
	}

	public String toJSONString() {
		return json;
	}
}
