// Stand-in for the Kakao Unity plugin's bridge interface (the Kakao service is not rebuilt): the game's activity implements it.
package com.kakao.unity.plugin;

public interface KakaoAndroidInterface {

	void sendMessage(String target, String method, String params);

	void kakaoUnityExtension(String params);
}
