/*
 * The own-profile screen's request that lifts the signed-in user's group ban once the penalty
 * is paid (DelGreps). POSTs the user id and session token stored in Globals to the server's
 * address plus "penalty"; the reply goes to the caller's listener as a string.
 */
package ir.tapsell.plus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendetro.bodogap.Globals;
import com.zendetro.bodogap.UserFragment;

import java.util.HashMap;
import java.util.Map;

public class h6 extends ax0 {

    private final Map<String, String> params = new HashMap<>();

    /** code is the caller's fixed number for this request (17); the server needs nothing more. */
    public h6(UserFragment owner, Response.Listener<String> listener, ErrorListener err, int code) {
        super(Request.Method.POST, Globals.getBaseUrl(owner.requireContext()) + "penalty", listener, err);
        params.put("userid", String.valueOf(Globals.getUserId(owner.requireContext())));
        params.put("token", String.valueOf(Globals.getSessionToken(owner.requireContext())));
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
