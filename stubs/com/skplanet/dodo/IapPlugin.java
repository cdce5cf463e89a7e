// Stand-in for T store billing (billing is not rebuilt): it answers unpaid, and only a test's own call to
// setPaidForTests makes a payment go through. A request without its appid or product_id gets an empty answer.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	private static boolean paid;

	public static void setPaidForTests(boolean paidForTests) {
		paid = paidForTests;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		Log.d("IapPlugin", "getPlugin " + mode);
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(String request, RequestCallback callback) {
		String requestId = UUID.randomUUID().toString();
		Log.d("IapPlugin", "sendPaymentRequest " + requestId + " " + request);
		String answer = "";
		try {
			JSONObject fields = new JSONObject(request);
			if (fields.optString("appid").length() > 0 && fields.optString("product_id").length() > 0) {
				JSONObject result = new JSONObject().put("code", paid ? "0000" : "9100");
				if (paid)
					result.put("txid", UUID.randomUUID().toString()).put("receipt", UUID.randomUUID().toString());
				answer = new JSONObject().put("result", result).toString();
			}
		} catch (JSONException e) {
			Log.e("IapPlugin", "unreadable request", e);
		}
		callback.onResponse(new IapResponse(answer));
		Bundle bundle = new Bundle();
		bundle.putString("req.id", requestId);
		return bundle;
	}
}
