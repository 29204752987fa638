/*
 * DeleteAccountActivity's request to the server's "deleteaccount" path: type "check" asks whether
 * the code sent to the mobile is right, type "delete" (after the deletion has been paid) deletes
 * the signed-in account behind that code. POSTs the mobile, the code and the type with the user
 * id and session token stored in Globals; the reply goes to the caller's listener as a string.
 */
package ir.tapsell.plus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendetro.bodogap.DeleteAccountActivity;
import com.zendetro.bodogap.Globals;

import java.util.HashMap;
import java.util.Map;

public class yj extends ax0 {

    private final Map<String, String> params = new HashMap<>();

    public yj(DeleteAccountActivity owner, Response.Listener<String> listener, ErrorListener err, String mobile, String code, String type) {
        super(Request.Method.POST, Globals.getBaseUrl(owner) + "deleteaccount", listener, err);
        params.put("userid", String.valueOf(Globals.getUserId(owner)));
        params.put("token", String.valueOf(Globals.getSessionToken(owner)));
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("type", type);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
