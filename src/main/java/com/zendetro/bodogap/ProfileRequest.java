/*
 * The profile screen's request for another user's profile (with the page count nlimit of its
 * posts grid) and its report of that user. POSTs form values to the server's address plus a
 * path, always with the user id and session token stored in Globals.
 */
package com.zendetro.bodogap;

import com.android.volley.Response;

public class ProfileRequest extends FormRequest {

    private ProfileRequest(ProfileActivity owner, String path, Response.Listener<String> listener, Response.ErrorListener err) {
        super(owner, path, listener, err);
    }

    /** The profile of user2 with posts up to page nlimit. */
    public ProfileRequest(ProfileActivity owner, Response.Listener<String> listener, Response.ErrorListener err, String user2) {
        this(owner, "profile", listener, err);
        put("user2", user2);
        put("nlimit", String.valueOf(owner.nlimit));
    }

    /** Reports the screen's user2 with the given reason. */
    public ProfileRequest(ProfileActivity owner, Response.Listener<String> listener, Response.ErrorListener err, String reason, byte report) {
        this(owner, "report", listener, err);
        put("user2", owner.user2);
        put("reason", reason);
    }
}
