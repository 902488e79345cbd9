/*
 * Stand-in for the Cocos2d-x bridge into the game's JavaScript, which is not served. There is no
 * JS engine here: evalString logs the script it would run.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.v("Cocos2dxJavascriptJavaBridge", script);
    }
}
