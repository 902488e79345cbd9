/*
 * Routes ad requests from the game to one of two ad classes, AdvertisingUtils or AdTencentSDK, and
 * helps with the JavaScript bridge and device identifiers. Each show method compares Math.random()
 * against a per-format probability, which initConfig can replace with Umeng remote-config values.
 * Formats that can be hidden record which class served the last show, so that the matching hide
 * goes to the same class. Ad IDs come from per-class arrays indexed by channelID. sendEventToCocos
 * sends a map to the script side as JSON, and getPhoneInfo logs MD5 hashes of the IMEI, the wlan0
 * MAC and the Android ID.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Singleton whose static show/hide methods read fields through mInstance, so getInstance() must run
 * before any of them. Calling them earlier throws NullPointerException.
 */
public class GameUtils {
    /**
     * Created on the first getInstance() call. The static ad methods read their probabilities and
     * last-shown flags through this reference.
     */
    private static GameUtils mInstance = null;
    /**
     * Assigned by init. sendEventToCocos posts its work through it.
     */
    private static AppActivity mAppActivity;
    /**
     * Assigned by init. initConfig reads it, so init must run before initConfig.
     */
    private static UMRemoteConfig umRemoteConfig;
    /**
     * Index into every ID array below. Each array has 20 entries, so only 0 to 19 work, and any
     * other value throws ArrayIndexOutOfBoundsException on the first show or load.
     */
    private static int channelID;

    /**
     * Arrays whose names end in T feed AdTencentSDK, and those ending in C feed AdvertisingUtils.
     * Both use the same channelID slot.
     */
    private static String[] bannerT = new String[]{"TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID",
            "TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID","TENCENT_BANNER_ID"};
    private static String[] splashAdT = new String[]{"TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID",
            "TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID","TENCENT_SPLASH_ID"};
    private static String[] drawFreeT = new String[]{"TENCENT_DRAW_FEED_ID_1","TENCENT_DRAW_FEED_ID_2","TENCENT_DRAW_FEED_ID_3","TENCENT_DRAW_FEED_ID_4","TENCENT_DRAW_FEED_ID_5","TENCENT_DRAW_FEED_ID_6","TENCENT_DRAW_FEED_ID_7","TENCENT_DRAW_FEED_ID_8","TENCENT_DRAW_FEED_ID_9","TENCENT_DRAW_FEED_ID_10",
            "TENCENT_DRAW_FEED_ID_11","TENCENT_DRAW_FEED_ID_12","TENCENT_DRAW_FEED_ID_13","TENCENT_DRAW_FEED_ID_14","TENCENT_DRAW_FEED_ID_15","TENCENT_DRAW_FEED_ID_16","TENCENT_DRAW_FEED_ID_17","TENCENT_DRAW_FEED_ID_18","TENCENT_DRAW_FEED_ID_19","TENCENT_DRAW_FEED_ID_20"};
    private static String[] interactionT = new String[]{"TENCENT_INTERACTION_ID_1","TENCENT_INTERACTION_ID_2","TENCENT_INTERACTION_ID_3","TENCENT_INTERACTION_ID_4","TENCENT_INTERACTION_ID_5","TENCENT_INTERACTION_ID_6","TENCENT_INTERACTION_ID_7","TENCENT_INTERACTION_ID_8","TENCENT_INTERACTION_ID_9","TENCENT_INTERACTION_ID_10",
            "TENCENT_INTERACTION_ID_11","TENCENT_INTERACTION_ID_12","TENCENT_INTERACTION_ID_13","TENCENT_INTERACTION_ID_14","TENCENT_INTERACTION_ID_15","TENCENT_INTERACTION_ID_16","TENCENT_INTERACTION_ID_17","TENCENT_INTERACTION_ID_18","TENCENT_INTERACTION_ID_19","TENCENT_INTERACTION_ID_20"};
    private static String[] rewardT = new String[]{"TENCENT_REWARD_ID_1","TENCENT_REWARD_ID_2","TENCENT_REWARD_ID_3","TENCENT_REWARD_ID_4","TENCENT_REWARD_ID_5","TENCENT_REWARD_ID_6","TENCENT_REWARD_ID_7","TENCENT_REWARD_ID_8","TENCENT_REWARD_ID_9","TENCENT_REWARD_ID_10",
            "TENCENT_REWARD_ID_11","TENCENT_REWARD_ID_12","TENCENT_REWARD_ID_13","TENCENT_REWARD_ID_14","TENCENT_REWARD_ID_15","TENCENT_REWARD_ID_16","TENCENT_REWARD_ID_17","TENCENT_REWARD_ID_18","TENCENT_REWARD_ID_19","TENCENT_REWARD_ID_20"};

    private static String[] bannerC = new String[]{"CSJ_BANNER_ID_1","CSJ_BANNER_ID_2","CSJ_BANNER_ID_3","CSJ_BANNER_ID_4","CSJ_BANNER_ID_5","CSJ_BANNER_ID_6","CSJ_BANNER_ID_7","CSJ_BANNER_ID_8","CSJ_BANNER_ID_9","CSJ_BANNER_ID_10",
            "CSJ_BANNER_ID_11","CSJ_BANNER_ID_12","CSJ_BANNER_ID_13","CSJ_BANNER_ID_14","CSJ_BANNER_ID_15","CSJ_BANNER_ID_16","CSJ_BANNER_ID_17","CSJ_BANNER_ID_18","CSJ_BANNER_ID_19","CSJ_BANNER_ID_20"};
    private static String[] splashAdC = new String[]{"CSJ_SPLASH_ID_1","CSJ_SPLASH_ID_2","CSJ_SPLASH_ID_3","CSJ_SPLASH_ID_4","CSJ_SPLASH_ID_5","CSJ_SPLASH_ID_6","CSJ_SPLASH_ID_7","CSJ_SPLASH_ID_8","CSJ_SPLASH_ID_9","CSJ_SPLASH_ID_10",
            "CSJ_SPLASH_ID_11","CSJ_SPLASH_ID_12","CSJ_SPLASH_ID_13","CSJ_SPLASH_ID_14","CSJ_SPLASH_ID_15","CSJ_SPLASH_ID_16","CSJ_SPLASH_ID_17","CSJ_SPLASH_ID_18","CSJ_SPLASH_ID_19","CSJ_SPLASH_ID_20"};
    private static String[] drawFreeC = new String[]{"CSJ_DRAW_FEED_ID_1","CSJ_DRAW_FEED_ID_2","CSJ_DRAW_FEED_ID_3","CSJ_DRAW_FEED_ID_4","CSJ_DRAW_FEED_ID_5","CSJ_DRAW_FEED_ID_6","CSJ_DRAW_FEED_ID_7","CSJ_DRAW_FEED_ID_8","CSJ_DRAW_FEED_ID_9","CSJ_DRAW_FEED_ID_10",
            "CSJ_DRAW_FEED_ID_11","CSJ_DRAW_FEED_ID_12","CSJ_DRAW_FEED_ID_13","CSJ_DRAW_FEED_ID_14","CSJ_DRAW_FEED_ID_15","CSJ_DRAW_FEED_ID_16","CSJ_DRAW_FEED_ID_17","CSJ_DRAW_FEED_ID_18","CSJ_DRAW_FEED_ID_19","CSJ_DRAW_FEED_ID_20"};
    private static String[] interactionC = new String[]{"CSJ_INTERACTION_ID_1","CSJ_INTERACTION_ID_2","CSJ_INTERACTION_ID_3","CSJ_INTERACTION_ID_4","CSJ_INTERACTION_ID_5","CSJ_INTERACTION_ID_6","CSJ_INTERACTION_ID_7","CSJ_INTERACTION_ID_8","CSJ_INTERACTION_ID_9","CSJ_INTERACTION_ID_10",
            "CSJ_INTERACTION_ID_11","CSJ_INTERACTION_ID_12","CSJ_INTERACTION_ID_13","CSJ_INTERACTION_ID_14","CSJ_INTERACTION_ID_15","CSJ_INTERACTION_ID_16","CSJ_INTERACTION_ID_17","CSJ_INTERACTION_ID_18","CSJ_INTERACTION_ID_19","CSJ_INTERACTION_ID_20"};
    private static String[] rewardC = new String[]{"CSJ_REWARD_ID_1","CSJ_REWARD_ID_2","CSJ_REWARD_ID_3","CSJ_REWARD_ID_4","CSJ_REWARD_ID_5","CSJ_REWARD_ID_6","CSJ_REWARD_ID_7","CSJ_REWARD_ID_8","CSJ_REWARD_ID_9","CSJ_REWARD_ID_10",
            "CSJ_REWARD_ID_11","CSJ_REWARD_ID_12","CSJ_REWARD_ID_13","CSJ_REWARD_ID_14","CSJ_REWARD_ID_15","CSJ_REWARD_ID_16","CSJ_REWARD_ID_17","CSJ_REWARD_ID_18","CSJ_REWARD_ID_19","CSJ_REWARD_ID_20"};


    /**
     * Each value is the chance that a show call picks AdvertisingUtils. Math.random() returns
     * values in [0,1), so 1 always picks it, 0 never does, and 0.5 picks it about half the time.
     */
    private double randomInteraction = 0.5;
    private double randomSplash = 1;
    private double randomRewardVideo = 0.5;
    private double randomBanner = 1;
    private double randomFreeDraw = 0.5;

    /**
     * Returns the single shared instance but does not call init, so the remote-config and activity
     * fields stay null until init runs.
     */
    public static GameUtils getInstance() {
        if (mInstance == null) {
            mInstance = new GameUtils();
        }
        return mInstance;
    }

    /**
     * Enables automatic updates of remote config, which initConfig later reads.
     */
    public void init(AppActivity appActivity) {
        mAppActivity = appActivity;
        umRemoteConfig = UMRemoteConfig.getInstance();
        umRemoteConfig.setConfigSettings(new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build());
    }

    /**
     * Starts as true, so a hide call made before any show goes to AdvertisingUtils.
     */
    private boolean lastInteraction = true;

    /**
     * Example: if randomInteraction is 0.5 and Math.random() gives 0.3, then 0.3 < 0.5 and
     * AdvertisingUtils shows interactionC[channelID]. A draw of 0.7 sends the request to
     * AdTencentSDK instead.
     */
    public static void showInteractionExpressAd() {
        if (Math.random() < mInstance.randomInteraction) {
            Log.v("GAMEUTILS", "显示穿山甲插屏");
            AdvertisingUtils.showInteractionExpressAd(interactionC[channelID]);
            mInstance.lastInteraction = true;
        } else {
            Log.v("GAMEUTILS", "显示腾讯插屏");
            AdTencentSDK.showInteractionExpressAd(interactionT[channelID]);
            mInstance.lastInteraction = false;
        }
    }

    /**
     * Does not roll again. It follows the flag set by the most recent showInteractionExpressAd, so
     * the class that displayed the ad is the one asked to remove it.
     */
    public static void hideInteractionExpressAd() {
        if (mInstance.lastInteraction) {
            Log.v("GAMEUTILS", "隐藏穿山甲插屏");
            AdvertisingUtils.hideInteractionExpressAd();
        } else {
            Log.v("GAMEUTILS", "隐藏腾讯插屏");
            AdTencentSDK.hideInteractionExpressAd();
        }
    }

    /**
     * Records no last-shown flag, because there is no matching hide method.
     */
    public static void showRewardVideoAd() {
        if (Math.random() < mInstance.randomRewardVideo) {
            Log.v("GAMEUTILS", "显示穿山甲激励视频");
            AdvertisingUtils.showAd(rewardC[channelID]);
        } else {
            Log.v("GAMEUTILS", "显示腾讯激励视频");
            AdTencentSDK.showAd(rewardT[channelID]);
        }
    }

    /**
     * Requests a reward video from both classes, since showRewardVideoAd may pick either one on
     * any call.
     */
    public static void loadRewardVideoAd() {
        Log.v("GAMEUTILS", "加载腾讯激励视频");
        AdTencentSDK.loadRewardVideoAd(rewardT[channelID]);
        Log.v("GAMEUTILS", "加载穿山甲激励视频");
        AdvertisingUtils.loadRewardVideoAd(rewardC[channelID], AdvertisingUtils.VERTICAL);
    }

    /**
     * With the default randomSplash of 1, AdvertisingUtils is always chosen until initConfig
     * lowers the value. Either branch calls the class's load method, not a show method.
     */
    public static void showSplashAd() {
        if (Math.random() < mInstance.randomSplash) {
            Log.v("GAMEUTILS", "显示穿山甲开屏视频");
            AdvertisingUtils.loadSplashAd(splashAdC[channelID]);
        } else {
            Log.v("GAMEUTILS", "显示腾讯开屏视频");
            AdTencentSDK.loadSplashAd(splashAdT[channelID]);
        }
    }

    /**
     * Same role as lastInteraction, for banners.
     */
    private boolean lastBanner = true;

    public static void showBanner() {
        if (Math.random() < mInstance.randomBanner) {
            Log.v("GAMEUTILS", "显示穿山甲Banner广告");
            AdvertisingUtils.showBanner(bannerC[channelID]);
            mInstance.lastBanner = true;
        } else {
            Log.v("GAMEUTILS", "显示腾讯Banner广告");
            AdTencentSDK.showBanner(bannerT[channelID]);
            mInstance.lastBanner = false;
        }
    }

    public static void hideBanner() {
        if (mInstance.lastBanner) {
            Log.v("GAMEUTILS", "隐藏穿山甲Banner广告");
            AdvertisingUtils.hideBanner();
        } else {
            Log.v("GAMEUTILS", "隐藏腾讯Banner广告");
            AdTencentSDK.hideBanner();
        }
    }

    private boolean lastFreeDraw = true;

    /**
     * Shares lastFreeDraw and randomFreeDraw with showViewDrawFeedAd, so the flag holds whichever
     * of the two ran last.
     */
    public static void showDrawFeedAd() {
        if (Math.random() < mInstance.randomFreeDraw) {
            Log.v("GAMEUTILS", "显示穿山甲信息流广告");
            AdvertisingUtils.showDrawFeedAd(drawFreeC[channelID]);
            mInstance.lastFreeDraw = true;
        } else {
            Log.v("GAMEUTILS", "显示腾讯信息流广告");
            AdTencentSDK.showDrawFeedAd(drawFreeT[channelID]);
            mInstance.lastFreeDraw = false;
        }
    }

    public static void hideDrawFeedAd() {
        if (mInstance.lastFreeDraw) {
            Log.v("GAMEUTILS", "隐藏穿山甲信息流广告");
            AdvertisingUtils.hideDrawFeedAd();
        } else {
            Log.v("GAMEUTILS", "隐藏腾讯信息流广告");
            AdTencentSDK.hideDrawFeedAd();
        }
    }

    /**
     * In the AdTencentSDK branch a fixed ID is passed instead of an entry from drawFreeT, so
     * channelID affects only the AdvertisingUtils branch here.
     */
    public static void showViewDrawFeedAd() {
        if (Math.random() < mInstance.randomFreeDraw) {
            Log.v("GAMEUTILS", "显示穿山甲信息流广告");
            AdvertisingUtils.showViewDrawFeedAd(drawFreeC[channelID]);
            mInstance.lastFreeDraw = true;
        } else {
            Log.v("GAMEUTILS", "显示腾讯信息流广告");
            AdTencentSDK.showViewDrawFeedAd("TENCENT_VIEW_DRAW_FEED_ID");
            mInstance.lastFreeDraw = false;
        }
    }

    /**
     * Because lastFreeDraw is shared, this routes by the latest call to either showDrawFeedAd or
     * showViewDrawFeedAd.
     */
    public static void hideViewDrawFeedAd() {
        if (mInstance.lastFreeDraw) {
            Log.v("GAMEUTILS", "隐藏穿山甲信息流广告");
            AdvertisingUtils.hideViewDrawFeedAd();
        } else {
            Log.v("GAMEUTILS", "隐藏腾讯信息流广告");
            AdTencentSDK.hideViewDrawFeedAd();
        }
    }


    /**
     * Presence of the "Interaction" key alone gates all five reads. Text that is not numeric makes
     * Double.parseDouble throw NumberFormatException, and fields assigned before the throw keep
     * their new values.
     */
    public void initConfig() {
        if (umRemoteConfig.getConfigValue("Interaction") != null) {
            randomInteraction = Double.parseDouble(umRemoteConfig.getConfigValue("Interaction"));
            randomSplash = Double.parseDouble(umRemoteConfig.getConfigValue("Splash"));
            randomRewardVideo = Double.parseDouble(umRemoteConfig.getConfigValue("RewardVideo"));
            randomBanner = Double.parseDouble(umRemoteConfig.getConfigValue("Banner"));
            randomFreeDraw = Double.parseDouble(umRemoteConfig.getConfigValue("freeDraw"));
            // The values are joined without separators. For example, 0.5, 1.0, 0.5, 1.0 and 0.5
            // log as "0.51.00.51.00.5".
            Log.v("GAMEUTILS", "初始化config:" + randomInteraction +
                    randomSplash +
                    randomRewardVideo +
                    randomBanner +
                    randomFreeDraw);
        }
    }

    /**
     * The map becomes a JSON object literal passed as the argument. For example, {type=reward}
     * becomes cc.AndroidSDK.pushEvent({"type":"reward"}).
     */
    public static void sendEventToCocos(final Map map) {
        JSONObject object = new JSONObject(map);
        final String script = "cc.AndroidSDK.pushEvent(" + object + ")";
        // The script string is built on the calling thread but evaluated on the GL thread, where
        // the Cocos JavaScript engine runs.
        mAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.v("GAMEUTILS", "数据传送:" + script);
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * Hashes the string's bytes in the platform default charset. The 16-byte MD5 result becomes 32
     * lowercase hex characters through toHexString.
     */
    public static String getMD5(String phoneId) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(phoneId.getBytes());
        return toHexString(digest.digest());
    }

    /**
     * Returns the colon-separated MAC of the first interface named wlan0, compared without regard
     * to case. It returns an empty string when no such interface exists, when that interface
     * reports no hardware address, or when the lookup throws.
     */
    private static String getNewMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;         //只取wlan0的Mac地址
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // For a Byte argument, the formatter treats negative values as unsigned. So -1
                    // becomes "FF:" and 10 becomes "0A:".
                    mac.append(String.format("%02X:", b));
                }

                // Drops the trailing colon, so six address bytes give 17 characters, such as
                // "AA:BB:CC:DD:EE:FF".
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取设备的imei、mac、androidid，并输出其MD5到日志
    public static void getPhoneInfo() throws NoSuchAlgorithmException {
        Log.v("GAMEUTILS", "获取设备信息");
        // Each identifier is logged raw and then, if present, as an MD5 hash.
        String imei = AppActivity.getIMEI2();
        Log.v("GAMEUTILS", "imei" + imei + "over");
        if (imei != "") {
            Log.v("GAMEUTILS", "imeimd5: " + getMD5(imei));
        }
        String mac = getNewMac();
        Log.v("GAMEUTILS", "mac" + mac);
        if (mac != "") {
            // The hash is taken over the 12 hex digits alone. For example, "AA:BB:CC:DD:EE:FF" is
            // hashed as "AABBCCDDEEFF".
            String macWithoutColon = mac.replace(":", ""); // 去掉冒号
            Log.v("GAMEUTILS", "mac" + macWithoutColon);
            Log.v("GAMEUTILS", "macmd5 : " + getMD5(macWithoutColon));
        }
        String androidid = AppActivity.getAndroidId2();
        Log.v("GAMEUTILS", "androidid" + androidid + "over");
        if (androidid != "") {
            Log.v("GAMEUTILS", "androididmd5: " + getMD5(androidid));
        }
    }


    /**
     * Writes each byte as exactly two lowercase hex digits, in input order.
     */
    private static String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i];
            if (value < 0) {
                // Maps the signed byte range onto 0 to 255. For example, -1 becomes 255, which
                // renders as "ff".
                value = 256 + value;
            }
            // Integer.toHexString adds no leading zero, so values below 16 are padded by hand. For
            // example, 10 becomes "0a" rather than "a", which keeps every byte at two characters.
            if (value < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }
}
