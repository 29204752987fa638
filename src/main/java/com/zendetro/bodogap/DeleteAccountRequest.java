/*
 * DeleteAccountActivity's request to the server's "deleteaccount" path: type "check" asks whether
 * the code sent to the mobile is right, type "delete" (after the deletion has been paid) deletes
 * the signed-in account behind that code. POSTs the mobile, the code and the type with the user
 * id and session token stored in Globals; the reply goes to the caller's listener as a string.
 */
package com.zendetro.bodogap;

import com.android.volley.Response;

public class DeleteAccountRequest extends FormRequest {

    public DeleteAccountRequest(DeleteAccountActivity owner, Response.Listener<String> listener, Response.ErrorListener err, String mobile, String code, String type) {
        super(owner, "deleteaccount", listener, err);
        put("mobile", mobile);
        put("code", code);
        put("type", type);
    }
}
