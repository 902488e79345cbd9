/*
 * Stand-in for the CSJ ad network's SDK, which is not served; no ad server here. A load answers
 * later on the main thread: an empty code ID gets an error, any other a placeholder ad, one solid
 * colour per kind (0 banner, 1 interstitial, 2 draw feed, 3 view draw feed, 4 splash, 5 reward
 * video) showing the code ID. A splash closes after 3 s; a played video grants its reward.
 */
package com.csj.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public final class CsjAdSdk {
    private static final int[] COLORS = {0xFF0D47A1, 0xFF1B5E20, 0xFF4A148C, 0xFF006064, 0xFF263238, 0xFF3E2723};
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context context;

    public interface AdListener {
        void onAdLoaded(View ad);
        void onError(int code, String message);
        void onAdClose();
        void onRewardVerify();
    }

    public static void init(Context appContext, String appId) {
        context = appContext;
    }

    /** The orientation (1 vertical, 2 horizontal) is the ad slot's; a placeholder fits either. */
    public static void loadAd(int kind, String codeId, int orientation, AdListener listener) {
        MAIN.post(() -> {
            if (codeId == null || codeId.isEmpty()) {
                listener.onError(40006, "code id is empty");
                return;
            }
            TextView ad = new TextView(context);
            ad.setText(codeId);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(COLORS[kind]);
            ad.setPadding(48, 48, 48, 48);
            listener.onAdLoaded(ad);
            if (kind == 4) {
                MAIN.postDelayed(listener::onAdClose, 3000);
            }
        });
    }

    public static void showRewardVideo(View video, AdListener listener) {
        MAIN.post(() -> {
            listener.onRewardVerify();
            listener.onAdClose();
        });
    }
}
