// Stands in for Volley's RequestQueue under its shrunk name. Every un0 hands its requests to one
// shared Volley queue (built from Volley's parts, replies delivered on the main thread); b(tag)
// cancels the requests this un0 queued with that tag.
package ir.tapsell.plus;

import com.android.volley.RequestQueue;

public class un0 {
    private final RequestQueue q;

    un0(RequestQueue q) {
        this.q = q;
    }

    public void a(ax0 r) {
        if (r.l != null) r.setRetryPolicy(r.l);
        if (r.n != null) r.setTag(r.n);
        r.queue = this;
        q.add(r);
    }

    public void b(Object tag) {
        q.cancelAll(r -> r instanceof ax0 && ((ax0) r).queue == this && tag.equals(r.getTag()));
    }
}
