// Stands in for the Tapsell Plus ad SDK's show listener (ad service, plain stand-in).
package ir.tapsell.plus;

import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

public abstract class AdShowListener {
    public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
    }

    public void onClosed(TapsellPlusAdModel tapsellPlusAdModel) {
    }

    public void onRewarded(TapsellPlusAdModel tapsellPlusAdModel) {
    }

    public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
    }
}
