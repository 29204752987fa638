// Stands in for Volley's VolleyError under its shrunk name: what the error callback of ax0 receives
// (the Volley error it wraps is its cause).
package ir.tapsell.plus;

import com.android.volley.VolleyError;

public class o51 extends VolleyError {
    public o51(VolleyError cause) {
        super(cause.getMessage(), cause);
    }
}
