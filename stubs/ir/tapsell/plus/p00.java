// Stands in for the market's in-app billing helper (IabHelper) under its shrunk name (billing
// service, plain stand-in). It answers UNPAID: setup succeeds, a purchase comes back unsuccessful,
// the inventory is empty and nothing is consumed. Only a test may switch the private static field
// paid to true (by reflection): then a purchase succeeds with an ll0 carrying the sku, which the
// inventory holds until it is consumed, and consumes succeed. Results are posted to the main thread.
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class p00 {
    private static boolean paid;
    private static final Map<String, ll0> OWNED = new HashMap<>();
    private int purchaseRequestCode = -1;

    public interface SetupListener {
        void a(q00 result);
    }

    public p00(Activity activity) {
    }

    /** Sets the helper up. */
    public void m(SetupListener listener) {
        post(() -> listener.a(new q00(true, "Setup successful.")));
    }

    /** Buys sku; the outcome goes to listener. */
    public void h(Activity activity, String sku, int requestCode, m00 listener, String payload) {
        purchaseRequestCode = requestCode;
        post(() -> {
            if (!paid) {
                listener.a(new q00(false, "Purchase unsuccessful."), null);
                return;
            }
            ll0 purchase = new ll0(sku);
            owned().put(sku, purchase);
            listener.a(new q00(true, "Purchase successful."), purchase);
        });
    }

    /** Takes the activity result of a purchase this helper started: true when it handled it. */
    public boolean g(int requestCode, int resultCode, Intent data) {
        return requestCode == purchaseRequestCode;
    }

    /** Consumes a purchase; the outcome goes to listener, which may be null. */
    public void d(ll0 purchase, l00 listener) {
        post(() -> {
            boolean ok = purchase != null && owned().remove(purchase.b) != null;
            if (listener != null)
                listener.a(purchase, new q00(ok, ok ? "Successful consume." : "Consume failed."));
        });
    }

    /** Queries the inventory of owned, not consumed purchases. */
    public void j(o00 listener) {
        post(() -> {
            listener.a(new q00(true, "Inventory refresh successful."), new h20(owned()));
        });
    }

    /** Releases the helper. */
    public void e() {
    }

    /** The purchases owned and not consumed: none while unpaid. */
    private static Map<String, ll0> owned() {
        if (!paid) OWNED.clear();
        return OWNED;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
