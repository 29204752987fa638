// Stands in for Volley's newRequestQueue under its shrunk name. Volley.newRequestQueue needs Apache
// HttpClient and Volley's HurlStack needs org.apache.http, neither present on the test host, so the
// queue is built from Volley's own RequestQueue and delivery with a small HttpURLConnection network
// (status, body, headers, the request's timeout and retry policy). One started queue is shared.
package ir.tapsell.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ClientError;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class qd2 {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    private static RequestQueue queue;

    public static synchronized un0 m(Context c) {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), qd2::perform, 4,
                    new ExecutorDelivery(r -> new Handler(Looper.getMainLooper()).post(r)));
            queue.start();
        }
        return new un0(queue);
    }

    private static NetworkResponse perform(Request<?> r) throws VolleyError {
        while (true) {
            try {
                return once(r);
            } catch (SocketTimeoutException e) {
                r.getRetryPolicy().retry(new TimeoutError());   // throws when no retry is left
            } catch (IOException e) {
                throw new NoConnectionError(e);
            }
        }
    }

    private static NetworkResponse once(Request<?> r) throws IOException, VolleyError {
        long start = System.currentTimeMillis();
        HttpURLConnection c = (HttpURLConnection) new URL(r.getUrl()).openConnection();
        try {
            c.setConnectTimeout(r.getTimeoutMs());
            c.setReadTimeout(r.getTimeoutMs());
            c.setUseCaches(false);
            c.setRequestMethod(r.getMethod() >= 0 ? METHODS[r.getMethod()] : "GET");
            for (Map.Entry<String, String> h : r.getHeaders().entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            byte[] body = r.getBody();
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", r.getBodyContentType());
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body);
                }
            }
            int code = c.getResponseCode();
            byte[] data;
            try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
                data = in == null ? new byte[0] : in.readAllBytes();
            }
            List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
                if (h.getKey() != null) for (String v : h.getValue()) headers.add(new Header(h.getKey(), v));
            NetworkResponse resp = new NetworkResponse(code, data, false, System.currentTimeMillis() - start, headers);
            if (code >= 500) throw new ServerError(resp);
            if (code < 200 || code > 299) throw new ClientError(resp);
            return resp;
        } finally {
            c.disconnect();
        }
    }
}
