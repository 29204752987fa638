// Stands in for a Volley string request under its shrunk name: the fields l (retry policy) and
// n (tag) take effect when un0.a queues it; b() cancels it; errors reach ErrorListener as an o51.
package ir.tapsell.plus;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class ax0 extends StringRequest {
    public gj l;
    public String n;
    un0 queue;

    public interface ErrorListener {
        void a(o51 error);
    }

    public ax0(int method, String url, Response.Listener<String> listener, ErrorListener errorListener) {
        super(method, url, listener, e -> {
            if (errorListener != null) errorListener.a(e instanceof o51 ? (o51) e : new o51(e));
        });
    }

    public void b() {
        cancel();
    }
}
