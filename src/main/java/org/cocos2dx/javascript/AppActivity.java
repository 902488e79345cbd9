/*
 * Starts the game's Android activity and wires up its services in onCreate: GameUtils, Umeng
 * remote config and the SDKs of both ad networks. When a config activates, the remote-config
 * listener sends GameUtils to read it again. The static getters return the device's IMEI and
 * ANDROID_ID through the activity that onCreate stores, so they work only once onCreate has run.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Written in onCreate and read by the static getters; before onCreate runs, both getters would
     * throw a NullPointerException.
     */
    private static AppActivity mAppActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before anything else runs, so any of the later setup steps can already use the
        // getters.
        mAppActivity = this;
        GameUtils.getInstance().init(this);
        // A new config from the server is activated by the SDK, then read into the ad shares.
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
            @Override
            public void onFetchComplete() {
            }

            @Override
            public void onActiveComplete() {
                // Reacts only to an activated config, not to a merely fetched one, so GameUtils
                // always reads values that are already in force.
                GameUtils.getInstance().initConfig();
            }
        });
        // The listener is registered before the config SDK starts, so it is already in place when
        // a config is first fetched and activated.
        UMRemoteConfig.getInstance().init(this);
        AdvertisingUtils.init(this);
        // Both networks are initialised, so each keeps its own activity and either can serve an ad
        // when GameUtils picks it.
        AdTencentSDK.init(this);
    }

    //设备的IMEI，未知或无权限时为""
    public static String getIMEI2() {
        try {
            // getImei throws a SecurityException without the phone-state permission; the catch
            // below turns that into an empty string.
            TelephonyManager telephonyManager = (TelephonyManager) mAppActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    //设备的ANDROID_ID，未知时为""
    public static String getAndroidId2() {
        // Settings.Secure.getString returns null for a missing setting, and that null is mapped to
        // an empty string.
        String androidId = Settings.Secure.getString(mAppActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
