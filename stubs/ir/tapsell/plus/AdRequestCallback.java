// Stands in for the Tapsell Plus ad SDK's request callback (ad service, plain stand-in).
package ir.tapsell.plus;

import androidx.annotation.NonNull;

import ir.tapsell.plus.model.TapsellPlusAdModel;

public abstract class AdRequestCallback {
    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
    }

    public void error(@NonNull String message) {
    }
}
