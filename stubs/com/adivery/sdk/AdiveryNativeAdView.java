// Stands in for the Adivery ad SDK's native ad view (ad service, plain stand-in): loadAd answers
// with a blank ad that shows nothing and reports it loaded to the listener on the main thread.
package com.adivery.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdiveryNativeAdView extends FrameLayout {
    private AdiveryNativeCallback listener;

    public AdiveryNativeAdView(Context c) {
        this(c, null);
    }

    public AdiveryNativeAdView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public void setListener(AdiveryNativeCallback l) {
        listener = l;
    }

    public void loadAd(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoaded();
        });
    }
}
