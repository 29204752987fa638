/*
 * Adivery native-ad callback of the group, chat and profile screens: shows the ad view once an ad
 * has loaded and hides it when none could be loaded.
 */
package com.zendetro.bodogap;

import android.view.View;

import com.adivery.sdk.AdiveryNativeAdView;
import com.adivery.sdk.AdiveryNativeCallback;

public class NativeAdCallback extends AdiveryNativeCallback {

    private final AdiveryNativeAdView view;

    public NativeAdCallback(AdiveryNativeAdView view) {
        this.view = view;
    }

    @Override
    public void onAdLoaded() {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdLoadFailed(String reason) {
        view.setVisibility(View.GONE);
    }
}
