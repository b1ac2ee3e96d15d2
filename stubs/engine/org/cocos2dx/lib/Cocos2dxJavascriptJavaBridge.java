// Stand-in for the Cocos2d-x engine's JS bridge (the game's scripts are not here):
// it logs the script it is given, so a run reads what the game would be told.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static final String TAG = "Cocos2dxJS";

	public static int evalString(String value) {
		Log.i(TAG, value);
		return 0;
	}
}
