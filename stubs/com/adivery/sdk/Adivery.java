// Stands in for the Adivery ad SDK (ad service, plain stand-in). A prepared placement loads a blank
// ad that shows nothing; showAd plays it at once: a rewarded ad is shown and closed as watched to
// the end, an interstitial is closed. The last listener added for a placement gets its callbacks,
// always posted to the main thread. A placement stays loaded after a show, as the SDK reloads it.
package com.adivery.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Adivery {
    private static final Map<String, AdiveryListener> listeners = new HashMap<>();
    private static final Map<String, Boolean> loaded = new HashMap<>();   // placement -> rewarded?

    public static void addPlacementListener(String placementId, AdiveryListener listener) {
        listeners.put(placementId, listener);
    }

    public static void prepareRewardedAd(Context context, String placementId) {
        prepare(placementId, true);
    }

    public static void prepareInterstitialAd(Context context, String placementId) {
        prepare(placementId, false);
    }

    public static boolean isLoaded(String placementId) {
        return loaded.containsKey(placementId);
    }

    public static void showAd(String placementId) {
        Boolean rewarded = loaded.get(placementId);
        if (rewarded == null) return;
        post(() -> {
            AdiveryListener l = listeners.get(placementId);
            if (l == null) return;
            if (rewarded) {
                l.onRewardedAdShown(placementId);
                l.onRewardedAdClosed(placementId, true);
            } else {
                l.onInterstitialAdClosed(placementId);
            }
        });
    }

    private static void prepare(String placementId, boolean rewarded) {
        post(() -> {
            loaded.put(placementId, rewarded);
            AdiveryListener l = listeners.get(placementId);
            if (l == null) return;
            if (rewarded) l.onRewardedAdLoaded(placementId);
            else l.onInterstitialAdLoaded(placementId);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
