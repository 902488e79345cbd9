/*
 * Sends the game's ad requests to the Tencent network through the AdvertisingUtils.Ads logic that
 * both networks share. The TENCENT instance supplies just the two network calls, load and play,
 * and maps each Tencent callback to an Ads step: a received ad goes to onLoaded, no ad to
 * onFailed, a close to hide and a reward to onReward. The static methods turn each request into an
 * ad kind and pass it to TENCENT, which does the work on the UI thread. init must run first,
 * because every later call posts through the activity it stores.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AdvertisingUtils.*;

import android.view.View;

import com.tencent.ad.TencentAdSdk;

/**
 * The Tencent network's ads over the game, kept like the CSJ network's by AdvertisingUtils.Ads.
 */
public class AdTencentSDK {
    /**
     * This instance holds this network's shown views, ready reward video and play-on-arrival flag,
     * separately from the CSJ instance, so a Tencent hide never removes a CSJ view.
     */
    private static final AdvertisingUtils.Ads TENCENT = new AdvertisingUtils.Ads() {
        @Override
        void load(int kind, String codeId, int orientation) {
            // Tencent's loadAD takes no orientation, so the orientation argument is dropped here
            // and every Tencent load is the same whatever the caller passes.
            TencentAdSdk.loadAD(kind, codeId, listener(kind));
        }

        @Override
        void play(View rewardVideo) {
            TencentAdSdk.showRewardVideoAD(rewardVideo, listener(REWARD_VIDEO));
        }

        // Each load or play gets a new listener that captures its kind, so a callback always
        // updates the slot of the request that caused it.
        private TencentAdSdk.ADListener listener(final int kind) {
            return new TencentAdSdk.ADListener() {
                @Override
                public void onADReceive(View ad) {
                    onLoaded(kind, ad);
                }

                @Override
                public void onNoAD(String error) {
                    onFailed(kind, error);
                }

                @Override
                public void onADClosed() {
                    hide(kind);
                }

                @Override
                public void onReward() {
                    // The qualifier is needed because this listener's own onReward would otherwise
                    // shadow Ads.onReward, and the unqualified call would recurse into itself.
                    TENCENT.onReward();
                }
            };
        }
    };

    /**
     * The activity must be stored before the SDK starts, because any show or hide posts through it
     * and would throw a NullPointerException if it were still null.
     */
    public static void init(AppActivity appActivity) {
        TENCENT.activity = appActivity;
        TencentAdSdk.init(appActivity, "TENCENT_APP_ID");
    }

    public static void showBanner(String codeId) {
        TENCENT.show(BANNER, codeId);
    }

    public static void hideBanner() {
        TENCENT.hide(BANNER);
    }

    public static void showInteractionExpressAd(String codeId) {
        TENCENT.show(INTERACTION, codeId);
    }

    public static void hideInteractionExpressAd() {
        TENCENT.hide(INTERACTION);
    }

    public static void showDrawFeedAd(String codeId) {
        TENCENT.show(DRAW_FEED, codeId);
    }

    public static void hideDrawFeedAd() {
        TENCENT.hide(DRAW_FEED);
    }

    public static void showViewDrawFeedAd(String codeId) {
        TENCENT.show(VIEW_DRAW_FEED, codeId);
    }

    public static void hideViewDrawFeedAd() {
        TENCENT.hide(VIEW_DRAW_FEED);
    }

    /**
     * A splash goes through the same show path as the other kinds, so it appears as soon as the ad
     * arrives and is removed when the network reports it closed.
     */
    public static void loadSplashAd(String codeId) {
        TENCENT.show(SPLASH, codeId);
    }

    /**
     * The Tencent reward video takes no orientation from the game and always asks for VERTICAL,
     * which Tencent's load then ignores.
     */
    public static void loadRewardVideoAd(String codeId) {
        TENCENT.loadRewardVideo(codeId, VERTICAL);
    }

    public static void showAd(String codeId) {
        TENCENT.showRewardVideo(codeId);
    }
}
