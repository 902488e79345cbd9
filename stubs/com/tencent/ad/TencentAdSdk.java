/*
 * Stand-in for the Tencent ad network's SDK, which is not served; no ad server here. A load answers
 * later on the main thread: an empty position ID gets onNoAD, any other a placeholder ad, one solid
 * colour per type (0 banner, 1 interstitial, 2 draw feed, 3 view draw feed, 4 splash, 5 reward
 * video) showing the ID. A splash closes after 3 s; a played video grants its reward.
 */
package com.tencent.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public final class TencentAdSdk {
    private static final int[] COLORS = {0xFFB71C1C, 0xFFBF360C, 0xFF880E4F, 0xFF827717, 0xFF4E342E, 0xFF33691E};
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context context;

    public interface ADListener {
        void onADReceive(View ad);
        void onNoAD(String error);
        void onADClosed();
        void onReward();
    }

    public static void init(Context appContext, String appId) {
        context = appContext;
    }

    public static void loadAD(int type, String posId, ADListener listener) {
        MAIN.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD("no position id");
                return;
            }
            TextView ad = new TextView(context);
            ad.setText(posId);
            ad.setTextColor(0xFFFFFFFF);
            ad.setBackgroundColor(COLORS[type]);
            ad.setPadding(48, 48, 48, 48);
            listener.onADReceive(ad);
            if (type == 4) {
                MAIN.postDelayed(listener::onADClosed, 3000);
            }
        });
    }

    public static void showRewardVideoAD(View video, ADListener listener) {
        MAIN.post(() -> {
            listener.onReward();
            listener.onADClosed();
        });
    }
}
