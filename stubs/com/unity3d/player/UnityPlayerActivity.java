// Stand-in for Unity's activity (the engine is not rebuilt): a plain Activity that shows no game view.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's activity, which forwards lifecycle calls to its UnityPlayer, this stub has an
 * empty body.
 */
public class UnityPlayerActivity extends Activity {
}
