/*
 * The common part of the app's requests to its server: a POST of form values to the server's
 * address plus a path, always carrying the user id and session token stored in Globals. Each
 * request class adds its own values with put; the reply goes to the caller's listener as a string.
 */
package com.zendetro.bodogap;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class FormRequest extends StringRequest {

    /** The form values sent with the request. */
    private final Map<String, String> params = new HashMap<>();

    protected FormRequest(Context ctx, String path, Response.Listener<String> listener, Response.ErrorListener err) {
        super(Request.Method.POST, Globals.getBaseUrl(ctx) + path, listener, err);
        put("userid", Globals.getUserId(ctx));
        put("token", Globals.getSessionToken(ctx));
    }

    /** Adds a form value; a null value is sent as "" (Volley refuses nulls). */
    protected final void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
