/*
 * PromoteActivity's request to the server's "promote" path: promotes the signed-in user's post
 * once the promotion has been paid. POSTs the post and the purchased sku (promote10/20/30) with
 * the user id and session token stored in Globals; the reply goes to the caller's listener as a
 * string.
 */
package ir.tapsell.plus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendetro.bodogap.Globals;
import com.zendetro.bodogap.PromoteActivity;

import java.util.HashMap;
import java.util.Map;

public class p1 extends ax0 {

    private final Map<String, String> params = new HashMap<>();

    public p1(PromoteActivity owner, Response.Listener<String> listener, ErrorListener err, String post, ll0 purchase) {
        super(Request.Method.POST, Globals.getBaseUrl(owner) + "promote", listener, err);
        params.put("userid", String.valueOf(Globals.getUserId(owner)));
        params.put("token", String.valueOf(Globals.getSessionToken(owner)));
        params.put("post", String.valueOf(post));
        params.put("sku", purchase.b);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
