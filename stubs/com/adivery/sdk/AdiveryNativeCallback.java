// Stands in for the Adivery ad SDK's native ad callback (ad service, plain stand-in); override the
// ones needed.
package com.adivery.sdk;

public abstract class AdiveryNativeCallback {
    public void onAdLoaded() {
    }

    public void onAdLoadFailed(String reason) {
    }

    public void onAdClicked() {
    }
}
