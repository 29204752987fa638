/*
 * The profile screen's follow requests and its chat start: follows user2 (a request when the
 * account is private), unfollows, or records that the signed-in user started a chat with user2.
 * POSTs form values to the server's address plus a path, always with the user id and token.
 */
package ir.tapsell.plus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendetro.bodogap.Globals;
import com.zendetro.bodogap.ProfileActivity;

import java.util.HashMap;
import java.util.Map;

public class xk0 extends ax0 {

    private final Map<String, String> params = new HashMap<>();

    private xk0(ProfileActivity owner, String path, Response.Listener<String> listener, ErrorListener err) {
        super(Request.Method.POST, Globals.getBaseUrl(owner) + path, listener, err);
        put("userid", Globals.getUserId(owner));
        put("token", Globals.getSessionToken(owner));
        put("user2", owner.user2);
    }

    /** Follows user2. */
    public xk0(ProfileActivity owner, Response.Listener<String> listener, ErrorListener err) {
        this(owner, "follow", listener, err);
    }

    /** Unfollows user2 or withdraws the follow request. */
    public xk0(ProfileActivity owner, Response.Listener<String> listener, ErrorListener err, byte unfollow) {
        this(owner, "unfollow", listener, err);
    }

    /** Records a chat start with user2. */
    public xk0(ProfileActivity owner, Response.Listener<String> listener, ErrorListener err, char start) {
        this(owner, "chatstart", listener, err);
    }

    private void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
