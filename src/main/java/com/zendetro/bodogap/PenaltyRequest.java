/*
 * The own-profile screen's request that lifts the signed-in user's group ban once the penalty
 * is paid (DelGreps). POSTs the user id and session token stored in Globals to the server's
 * address plus "penalty"; the reply goes to the caller's listener as a string.
 */
package com.zendetro.bodogap;

import com.android.volley.Response;

public class PenaltyRequest extends FormRequest {

    /** code is the caller's fixed number for this request (17); the server needs nothing more. */
    public PenaltyRequest(UserFragment owner, Response.Listener<String> listener, Response.ErrorListener err, int code) {
        super(owner.requireContext(), "penalty", listener, err);
    }
}
