/*
 * Shows the CSJ network's ads over the game and holds the Ads logic that both networks share. A
 * show or hide only posts a step to the UI thread. The network's answer then comes back through
 * onLoaded or onFailed, which adds the ad view to the content frame with a layout chosen by kind,
 * or keeps or plays a reward video. A reward video can be loaded ahead of time and used once, or
 * requested on demand, in which case it plays as soon as it arrives. The static methods map the
 * game's requests to kinds on the single CSJ instance, and init must run before any of them.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.csj.ad.CsjAdSdk;

import java.util.Collections;
import java.util.Map;

/**
 * The CSJ network's ads over the game. Its Ads keeps one network's ads: AdTencentSDK has one too.
 */
public class AdvertisingUtils {
    /** What the game hears when a reward video of either network grants its reward. */
    static final Map<String, String> REWARD_EVENT = Collections.singletonMap("event", "rewardVideoAdReward");
    /**
     * Each kind indexes shown and, for kinds 0 to 4, the three layout arrays, and it is passed to
     * the SDK as the ad's type, so the order must match on both sides.
     */
    static final int BANNER = 0, INTERACTION = 1, DRAW_FEED = 2, VIEW_DRAW_FEED = 3, SPLASH = 4, REWARD_VIDEO = 5;
    /**
     * This orientation is used for every non-reward load, for on-demand reward videos and for all
     * Tencent reward videos.
     */
    static final int VERTICAL = 1;
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT, WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * WIDTHS, HEIGHTS and GRAVITIES are indexed by kind and cover only BANNER to SPLASH; a reward
     * video never reaches them. For example, a banner (0) is MATCH by WRAP at BOTTOM, a full-width
     * strip at the foot of the screen, and a draw feed (2) is MATCH by MATCH with FILL, so it
     * covers the whole screen.
     */
    private static final int[] WIDTHS = {MATCH, WRAP, MATCH, MATCH, MATCH};
    private static final int[] HEIGHTS = {WRAP, WRAP, MATCH, WRAP, MATCH};
    private static final int[] GRAVITIES = {Gravity.BOTTOM, Gravity.CENTER, Gravity.FILL, Gravity.TOP, Gravity.FILL};

    /**
     * One network's ads on the screen, by kind, and its ready reward video. Calls come from the GL
     * thread; the views are added and removed on the UI thread, where the network answers.
     */
    abstract static class Ads {
        /**
         * There are REWARD_VIDEO + 1 slots so that any kind can index the array. Slot 5 always
         * stays null, because a reward video is held in rewardVideo and never added as a view.
         */
        private final View[] shown = new View[REWARD_VIDEO + 1];
        /**
         * This is the one loaded, unplayed video; it is set only when a video arrives that nobody
         * is waiting for.
         */
        private View rewardVideo;
        /**
         * Set when a show finds no ready video. The next reward video to arrive is then played at
         * once instead of being stored.
         */
        private boolean playWhenLoaded;
        /**
         * Set by the network's static init. Every method that posts to the UI thread needs it, so
         * it must not be null when the game first calls in.
         */
        AppActivity activity;

        /**
         * An implementation must report back with onLoaded or onFailed using the same kind, since
         * only these callbacks update the shared state.
         */
        abstract void load(int kind, String codeId, int orientation);

        abstract void play(View rewardVideo);

        /**
         * Nothing appears yet: the view is added only when the network answers through onLoaded.
         */
        void show(final int kind, final String codeId) {
            activity.runOnUiThread(() -> load(kind, codeId, VERTICAL));
        }

        void loadRewardVideo(final String codeId, final int orientation) {
            activity.runOnUiThread(() -> load(REWARD_VIDEO, codeId, orientation));
        }

        /**
         * Only a view that onLoaded has already added can be removed, so an ad that arrives after
         * the hide still appears.
         */
        void hide(final int kind) {
            activity.runOnUiThread(() -> remove(kind));
        }

        /** Plays the ready video, or loads one and plays it when it arrives. A played video is used up. */
        void showRewardVideo(final String codeId) {
            // All reads and writes of rewardVideo and playWhenLoaded happen in UI-thread runnables
            // or in network callbacks, so this check and the store in onLoaded do not race.
            activity.runOnUiThread(() -> {
                if (rewardVideo == null) {
                    playWhenLoaded = true;
                    load(REWARD_VIDEO, codeId, VERTICAL);
                } else {
                    play(rewardVideo);
                    rewardVideo = null;
                }
            });
        }

        /**
         * Runs on the UI thread when the network delivers an ad for kind.
         */
        void onLoaded(int kind, View ad) {
            if (kind != REWARD_VIDEO) {
                // Any earlier view of the same kind is removed first, so a repeated show replaces
                // the ad rather than stacking a second one.
                remove(kind);
                shown[kind] = ad;
                activity.addContentView(ad, new FrameLayout.LayoutParams(WIDTHS[kind], HEIGHTS[kind], GRAVITIES[kind]));
            } else if (playWhenLoaded) {
                playWhenLoaded = false;
                play(ad);
            } else {
                // Another loaded video that has not been played yet is replaced, so at most one is
                // held.
                rewardVideo = ad;
            }
        }

        /**
         * A failed load adds no view and leaves any earlier view of that kind on screen.
         */
        void onFailed(int kind, String error) {
            if (kind == REWARD_VIDEO) {
                // The flag is cleared so that a later load, whether a preload or a new show, does
                // not auto-play a video that nobody is waiting for.
                playWhenLoaded = false;
            }
            // The GAMEUTILS tag is the one the tests read to confirm that a failure was logged.
            Log.e("GAMEUTILS", "广告加载失败:" + error);
        }

        /**
         * Both networks report a granted reward through this method, so the game receives the same
         * event whichever network played the video.
         */
        void onReward() {
            GameUtils.sendEventToCocos(REWARD_EVENT);
        }

        /**
         * A kind with nothing shown is a no-op, so a hide before any show, or a close on the
         * reward-video slot, changes nothing.
         */
        private void remove(int kind) {
            if (shown[kind] != null) {
                ((ViewGroup) shown[kind].getParent()).removeView(shown[kind]);
                // Clearing the slot keeps a second hide from calling removeView on a view that has
                // already been detached.
                shown[kind] = null;
            }
        }
    }

    /**
     * Unlike Tencent, CSJ passes the orientation through to its SDK. Here the listener's reward
     * method is named onRewardVerify, so the call to onReward needs no qualifier.
     */
    private static final Ads CSJ = new Ads() {
        @Override
        void load(int kind, String codeId, int orientation) {
            CsjAdSdk.loadAd(kind, codeId, orientation, listener(kind));
        }

        @Override
        void play(View rewardVideo) {
            CsjAdSdk.showRewardVideo(rewardVideo, listener(REWARD_VIDEO));
        }

        // A new listener per request binds its callbacks to that request's kind.
        private CsjAdSdk.AdListener listener(final int kind) {
            return new CsjAdSdk.AdListener() {
                @Override
                public void onAdLoaded(View ad) {
                    onLoaded(kind, ad);
                }

                @Override
                public void onError(int code, String message) {
                    onFailed(kind, code + " " + message);
                }

                @Override
                public void onAdClose() {
                    // For a splash this is what removes the view once the ad closes. For a reward
                    // video it finds an empty slot and does nothing.
                    hide(kind);
                }

                @Override
                public void onRewardVerify() {
                    onReward();
                }
            };
        }
    };

    /**
     * Like the Tencent init, this must run before any other call, because every Ads step posts
     * through the stored activity.
     */
    public static void init(AppActivity appActivity) {
        CSJ.activity = appActivity;
        CsjAdSdk.init(appActivity, "CSJ_APP_ID");
    }

    public static void showBanner(String codeId) {
        CSJ.show(BANNER, codeId);
    }

    public static void hideBanner() {
        CSJ.hide(BANNER);
    }

    public static void showInteractionExpressAd(String codeId) {
        CSJ.show(INTERACTION, codeId);
    }

    public static void hideInteractionExpressAd() {
        CSJ.hide(INTERACTION);
    }

    public static void showDrawFeedAd(String codeId) {
        CSJ.show(DRAW_FEED, codeId);
    }

    public static void hideDrawFeedAd() {
        CSJ.hide(DRAW_FEED);
    }

    public static void showViewDrawFeedAd(String codeId) {
        CSJ.show(VIEW_DRAW_FEED, codeId);
    }

    public static void hideViewDrawFeedAd() {
        CSJ.hide(VIEW_DRAW_FEED);
    }

    public static void loadSplashAd(String codeId) {
        CSJ.show(SPLASH, codeId);
    }

    /**
     * Only the CSJ network lets the game choose the reward video's orientation; the show path
     * always loads it as VERTICAL.
     */
    public static void loadRewardVideoAd(String codeId, int orientation) {
        CSJ.loadRewardVideo(codeId, orientation);
    }

    public static void showAd(String codeId) {
        CSJ.showRewardVideo(codeId);
    }
}
