/*
 * The profile screen's request for another user's profile (with the page count nlimit of its
 * posts grid) and its report of that user. POSTs form values to the server's address plus a
 * path, always with the user id and session token stored in Globals.
 */
package ir.tapsell.plus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendetro.bodogap.Globals;
import com.zendetro.bodogap.ProfileActivity;

import java.util.HashMap;
import java.util.Map;

public class wk0 extends ax0 {

    private final Map<String, String> params = new HashMap<>();

    private wk0(ProfileActivity owner, String path, Response.Listener<String> listener, ErrorListener err) {
        super(Request.Method.POST, Globals.getBaseUrl(owner) + path, listener, err);
        put("userid", Globals.getUserId(owner));
        put("token", Globals.getSessionToken(owner));
    }

    /** The profile of user2 with posts up to page nlimit. */
    public wk0(ProfileActivity owner, Response.Listener<String> listener, ErrorListener err, String user2) {
        this(owner, "profile", listener, err);
        put("user2", user2);
        put("nlimit", String.valueOf(owner.nlimit));
    }

    /** Reports the screen's user2 with the given reason. */
    public wk0(ProfileActivity owner, Response.Listener<String> listener, ErrorListener err, String reason, byte report) {
        this(owner, "report", listener, err);
        put("user2", owner.user2);
        put("reason", reason);
    }

    private void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
