// Stand-in for the Kakao Unity plugin (the Kakao service is not rebuilt): holds the plugin, the launch URI and one
// Kakao client; a command from Unity is read as JSON and logged, as no Kakao service answers it here.
package com.kakao.unity.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kakao.api.Kakao;
import com.kakao.api.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoAndroid {

	public static KakaoAndroidInterface plugin;
	public static Uri uri;

	private static final KakaoAndroid instance = new KakaoAndroid();
	private final Kakao kakao = new Kakao();

	public static KakaoAndroid getInstance() {
		return instance;
	}

	public Kakao getKakao() {
		return kakao;
	}

	public void resume(Activity activity) {
		Logger.getInstance().d("resume " + activity.getLocalClassName());
	}

	public void activityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Logger.getInstance().d("activityResult " + requestCode + " " + resultCode);
	}

	public void execute(Activity activity, String params) throws JSONException {
		Logger.getInstance().d("execute " + new JSONObject(params));
	}
}
