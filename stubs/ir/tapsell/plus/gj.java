// Stands in for Volley's DefaultRetryPolicy under its shrunk name: a timeout and a retry count.
package ir.tapsell.plus;

import com.android.volley.DefaultRetryPolicy;

public class gj extends DefaultRetryPolicy {
    public gj(int timeoutMs, int retries) {
        super(timeoutMs, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
