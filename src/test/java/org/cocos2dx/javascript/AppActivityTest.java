/*
 * Runs AppActivity under Robolectric and checks ad and event behaviour from the outside: which
 * network's ad view appears in the content frame, that hides remove it, and what reaches the
 * JavaScript bridge and the GAMEUTILS log. Config replies are fed straight into the Umeng SDK to
 * switch each share between the networks, with 0 expected to pick Tencent and 1 CSJ. Game calls
 * run on the GL thread before the main looper is drained, so each assertion sees the state after
 * every posted step has run. Ad views are recognised by their text, which the SDKs set to the code
 * ID.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.cconfig.UMRemoteConfig;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The jobs, run from AppActivity as the launcher starts it, with GameUtils called on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * These are the config keys a reply sets, one per ad share; a reply without Interaction is
     * expected to change none of them.
     */
    private static final String[] SHARES = {"Interaction", "Splash", "RewardVideo", "Banner", "freeDraw"};
    /**
     * This is the exact script a granted reward should produce, newline-terminated as logs() joins
     * it.
     */
    private static final String REWARD = "cc.AndroidSDK.pushEvent({\"event\":\"rewardVideoAdReward\"})\n";
    /**
     * Counts upward across replies, so "1000 + ++ts" gives 1001, 1002 and so on. These stay four
     * digits up to 8999, so comparing them as text gives the same order as comparing them as
     * numbers.
     */
    private static int ts;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Resolving the launcher intent rather than naming AppActivity also checks that the
        // manifest launches AppActivity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.cocos2dx.javascript");
        activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
    }

    /** Hands the SDK a config reply as the Umeng server would, each key set to value. The SDK takes
     *  the reply with the greatest timestamp as text, so each gets a new one of the same width. */
    private static void reply(String value, String... keys) throws Exception {
        JSONArray config = new JSONArray();
        for (String key : keys) {
            config.put(new JSONObject().put("k", key).put("v", value));
        }
        // The config array is nested as a JSON string under "cc", and ts is also sent as a string.
        String reply = new JSONObject().put("cc", config.toString()).put("ts", String.valueOf(1000 + ++ts)).toString();
        UMRemoteConfig.getInstance().handlerMessage(1, reply, null);
    }

    /** Makes the call as the game does, on the GL thread, then lets the UI thread run what it posted. */
    private void onGL(Runnable call) throws Exception {
        // The GL thread runs its tasks in order, so the latch counting down proves that the call
        // before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        ((AppActivity) activity).runOnGLThread(call);
        ((AppActivity) activity).runOnGLThread(done::countDown);
        // The test fails instead of hanging if the GL thread stalls for more than five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Draining the main looper runs the UI-thread posts and the SDK answers they trigger, but
        // not delayed tasks such as the splash close.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int views() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }

    /**
     * Assumes every child of the content frame is a TextView, as every ad view the SDKs deliver
     * is. Any other child would throw a ClassCastException.
     */
    private boolean shown(String codeId) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (((TextView) content.getChildAt(i)).getText().toString().equals(codeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Messages are joined with a newline after each one, so the expected strings list log lines in
     * order.
     */
    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void startsFromTheLauncherSoGameUtilsCallsRun() {
        assertEquals(AppActivity.class, activity.getClass());
        // Called from the test thread; the test passes as long as the call does not throw.
        GameUtils.showSplashAd();
    }

    @Test
    public void configReplySetsTheSharesAndOneWithoutInteractionChangesNone() throws Exception {
        reply("0", SHARES);
        onGL(GameUtils::showInteractionExpressAd);
        // With every share at 0, the interstitial is expected to come from Tencent.
        assertTrue(shown("TENCENT_INTERACTION_ID_1"));
        // Interaction is left out, so this reply should leave every share at 0 and the banner
        // should still come from Tencent.
        reply("1", "Splash", "RewardVideo", "Banner", "freeDraw");
        onGL(GameUtils::showBanner);
        assertTrue(shown("TENCENT_BANNER_ID"));
        reply("1", SHARES);
        onGL(GameUtils::showBanner);
        assertTrue(shown("CSJ_BANNER_ID_1"));
    }

    @Test
    public void eventReachesTheGame() throws Exception {
        // Called from the test thread; the event is then expected to be evaluated on the GL
        // thread, which onGL drains.
        GameUtils.sendEventToCocos(Collections.singletonMap("k", "v"));
        // This empty GL task only waits for the evaluation posted above to run before the log is
        // read.
        onGL(() -> { });
        assertEquals("cc.AndroidSDK.pushEvent({\"k\":\"v\"})\n", logs("Cocos2dxJavascriptJavaBridge"));
    }

    @Test
    public void deviceIdsAreLoggedWithTheirMd5sOrEmpty() throws Exception {
        GameUtils.getPhoneInfo();
        // Without an IMEI or an ANDROID_ID, each ID is logged empty and no MD5 line is expected.
        assertEquals("获取设备信息\nimeiover\nmac\nandroididover\n", logs("GAMEUTILS"));
        // Clearing the log lets the second call's output be checked on its own.
        ShadowLog.clear();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei("490154203237518");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        GameUtils.getPhoneInfo();
        String logged = logs("GAMEUTILS");
        // The MD5 line is expected right after the ID's own line and must match getMD5 of the same
        // ID.
        assertTrue(logged, logged.contains("imei490154203237518over\nimeimd5: " + GameUtils.getMD5("490154203237518")));
        assertTrue(logged, logged.contains("androidid9774d56d682e549cover\nandroididmd5: " + GameUtils.getMD5("9774d56d682e549c")));
    }

    @Test
    public void md5() throws Exception {
        // Expects 32 lowercase hex digits, with no leading zeros dropped.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GameUtils.getMD5("abc"));
    }

    /**
     * Sets every share to the given value, shows an ad, and checks that the same network's hide
     * removes the view carrying that code ID.
     */
    private void showThenHide(String share, Runnable show, Runnable hide, String codeId) throws Exception {
        reply(share, SHARES);
        onGL(show);
        assertTrue(shown(codeId));
        onGL(hide);
        assertFalse(shown(codeId));
    }

    @Test
    public void banner() throws Exception {
        showThenHide("1", GameUtils::showBanner, GameUtils::hideBanner, "CSJ_BANNER_ID_1");
    }

    @Test
    public void interstitial() throws Exception {
        showThenHide("0", GameUtils::showInteractionExpressAd, GameUtils::hideInteractionExpressAd, "TENCENT_INTERACTION_ID_1");
    }

    @Test
    public void drawFeed() throws Exception {
        showThenHide("0", GameUtils::showDrawFeedAd, GameUtils::hideDrawFeedAd, "TENCENT_DRAW_FEED_ID_1");
    }

    @Test
    public void viewDrawFeed() throws Exception {
        showThenHide("1", GameUtils::showViewDrawFeedAd, GameUtils::hideViewDrawFeedAd, "CSJ_DRAW_FEED_ID_1");
    }

    @Test
    public void splashGoesAfterItsCountdown() throws Exception {
        // A share of 0 is expected to send the splash to Tencent.
        reply("0", SHARES);
        onGL(GameUtils::showSplashAd);
        assertTrue(shown("TENCENT_SPLASH_ID"));
        // Advancing the looper by three seconds runs the delayed close, whose hide removes the
        // splash view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shown("TENCENT_SPLASH_ID"));
    }

    @Test
    public void rewardVideoOfEitherNetworkTellsTheGame() throws Exception {
        // The video is preloaded before any reply, so the first show below may play a video that
        // is already held.
        onGL(GameUtils::loadRewardVideoAd);
        reply("1", SHARES);
        onGL(GameUtils::showRewardVideoAd);
        reply("0", SHARES);
        onGL(GameUtils::showRewardVideoAd);
        onGL(GameUtils::showRewardVideoAd); // none ready: it loads, then plays
        onGL(() -> { }); // the events are evaluated on the GL thread
        assertEquals(REWARD + REWARD + REWARD, logs("Cocos2dxJavascriptJavaBridge"));
    }

    @Test
    public void hideBeforeAnyShowDoesNothing() throws Exception {
        onGL(() -> {
            GameUtils.hideBanner();
            GameUtils.hideInteractionExpressAd();
            GameUtils.hideDrawFeedAd();
            GameUtils.hideViewDrawFeedAd();
        });
        // Every remove finds an empty slot, so the content frame stays empty.
        assertEquals(0, views());
    }

    @Test
    public void hideGoesToTheNetworkThatShowedLast() throws Exception {
        reply("1", SHARES);
        onGL(GameUtils::showBanner);
        reply("0", SHARES);
        // Tencent now shows its banner while the CSJ banner stays up, since each network has its
        // own slot.
        onGL(GameUtils::showBanner);
        onGL(GameUtils::hideBanner);
        // The hide is expected to reach only Tencent, the network that showed last, so the CSJ
        // banner stays visible.
        assertTrue(shown("CSJ_BANNER_ID_1"));
        assertFalse(shown("TENCENT_BANNER_ID"));
    }

    @Test
    public void failedLoadIsLoggedAndShowsNothing() throws Exception {
        // An empty code ID makes the Tencent SDK answer with no ad, which should lead to onFailed.
        onGL(() -> AdTencentSDK.showBanner(""));
        assertEquals(0, views());
        assertTrue(logs("GAMEUTILS").contains("广告加载失败"));
    }
}
