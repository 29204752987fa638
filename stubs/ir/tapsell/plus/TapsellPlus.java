// Stands in for the Tapsell Plus ad SDK (ad service, plain stand-in). Every request is answered
// with a blank ad that shows nothing: a native ad reports opened; an interstitial opened and
// closed; a rewarded video opened, rewarded (watched to the end) and closed. Callbacks are posted
// to the main thread.
package ir.tapsell.plus;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import ir.tapsell.plus.model.TapsellPlusAdModel;

public class TapsellPlus {
    private static int lastId;

    public static AdHolder createAdHolder(Activity activity, ViewGroup container, int layout) {
        return new AdHolder();
    }

    public static void requestNativeAd(Activity activity, String zoneId, AdRequestCallback callback) {
        answer(callback);
    }

    public static void requestInterstitialAd(Activity activity, String zoneId, AdRequestCallback callback) {
        answer(callback);
    }

    public static void requestRewardedVideoAd(Activity activity, String zoneId, AdRequestCallback callback) {
        answer(callback);
    }

    public static void showNativeAd(Activity activity, String responseId, AdHolder holder, AdShowListener l) {
        post(() -> l.onOpened(new TapsellPlusAdModel(responseId)));
    }

    public static void showInterstitialAd(Activity activity, String responseId, AdShowListener l) {
        post(() -> {
            TapsellPlusAdModel ad = new TapsellPlusAdModel(responseId);
            l.onOpened(ad);
            l.onClosed(ad);
        });
    }

    public static void showRewardedVideoAd(Activity activity, String responseId, AdShowListener l) {
        post(() -> {
            TapsellPlusAdModel ad = new TapsellPlusAdModel(responseId);
            l.onOpened(ad);
            l.onRewarded(ad);
            l.onClosed(ad);
        });
    }

    private static void answer(AdRequestCallback callback) {
        String id = "blank-" + (++lastId);
        post(() -> callback.response(new TapsellPlusAdModel(id)));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
