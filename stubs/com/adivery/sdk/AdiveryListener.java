// Stands in for the Adivery ad SDK's placement listener (ad service, plain stand-in): the callbacks
// Adivery sends for a placement's rewarded and interstitial ads; override the ones needed.
package com.adivery.sdk;

public abstract class AdiveryListener {
    public void onRewardedAdLoaded(String placementId) {
    }

    public void onRewardedAdShown(String placementId) {
    }

    public void onRewardedAdClosed(String placementId, boolean isRewarded) {
    }

    public void onInterstitialAdLoaded(String placementId) {
    }

    public void onInterstitialAdClosed(String placementId) {
    }

    public void onError(String placementId, String reason) {
    }
}
