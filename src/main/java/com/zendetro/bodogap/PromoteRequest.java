/*
 * PromoteActivity's request to the server's "promote" path: promotes the signed-in user's post
 * once the promotion has been paid. POSTs the post and the purchased sku (promote10/20/30) with
 * the user id and session token stored in Globals; the reply goes to the caller's listener as a
 * string.
 */
package com.zendetro.bodogap;

import com.android.volley.Response;

import ir.tapsell.plus.ll0;

public class PromoteRequest extends FormRequest {

    public PromoteRequest(PromoteActivity owner, Response.Listener<String> listener, Response.ErrorListener err, String post, ll0 purchase) {
        super(owner, "promote", listener, err);
        put("post", String.valueOf(post));
        put("sku", purchase.b);
    }
}
