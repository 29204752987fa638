/*
 * The one-to-one chat's requests on the whole conversation: deletes it, or blocks user2. POSTs
 * form values to the server's address plus a path, always with the user id and token.
 */
package ir.tapsell.plus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendetro.bodogap.Globals;
import com.zendetro.bodogap.NewChatActivity;

import java.util.HashMap;
import java.util.Map;

public class kf0 extends ax0 {

    private final Map<String, String> params = new HashMap<>();

    private kf0(NewChatActivity owner, String path, Response.Listener<String> listener, ErrorListener err) {
        super(Request.Method.POST, Globals.getBaseUrl(owner) + path, listener, err);
        put("userid", Globals.getUserId(owner));
        put("token", Globals.getSessionToken(owner));
        put("user2", owner.user2);
    }

    /** Blocks user2. */
    public kf0(NewChatActivity owner, Response.Listener<String> listener, ErrorListener err) {
        this(owner, "block", listener, err);
    }

    /** Deletes the conversation with user2. */
    public kf0(NewChatActivity owner, Response.Listener<String> listener, ErrorListener err, byte delete) {
        this(owner, "delconv", listener, err);
    }

    private void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
