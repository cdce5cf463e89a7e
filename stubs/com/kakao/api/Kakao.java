// Stand-in for the Kakao SDK's client (the Kakao service is not rebuilt): keeps the push token and answers each call
// as the service does on success, HTTP 200 with Kakao status 0.
package com.kakao.api;

import org.json.JSONObject;

public class Kakao {

	private String pushToken;

	public void registerPushToken(String token, KakaoResponseHandler handler) {
		Logger.getInstance().i("registerPushToken " + token);
		pushToken = token;
		handler.onComplete(200, 0, new JSONObject());
	}

	public void unregisterPushToken(KakaoResponseHandler handler) {
		Logger.getInstance().i("unregisterPushToken " + pushToken);
		pushToken = null;
		handler.onComplete(200, 0, new JSONObject());
	}

	public String getPushToken() {
		return pushToken;
	}
}
