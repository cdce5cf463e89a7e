// Stand-in for the Kakao SDK's logger (the Kakao service is not rebuilt): logs under tag "Kakao".
package com.kakao.api;

import android.util.Log;

public class Logger {

	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void d(String message) {
		Log.d("Kakao", message);
	}

	public void i(String message) {
		Log.i("Kakao", message);
	}

	public void e(String message) {
		Log.e("Kakao", message);
	}
}
