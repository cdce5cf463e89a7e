// Stand-in for Unity's player (the engine is not rebuilt): a message to the game's scripts is logged under tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String target, String method, String param) {
		// Unlike Unity, which calls the named method on the named GameObject, this stub delivers
		// the message to nothing.
		Log.i("Unity", target + " " + method + " " + param);
	}
}
