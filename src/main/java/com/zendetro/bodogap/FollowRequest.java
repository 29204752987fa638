/*
 * The profile screen's follow requests and its chat start: follows user2 (a request when the
 * account is private), unfollows, or records that the signed-in user started a chat with user2.
 * POSTs form values to the server's address plus a path, always with the user id and token.
 */
package com.zendetro.bodogap;

import com.android.volley.Response;

public class FollowRequest extends FormRequest {

    private FollowRequest(ProfileActivity owner, String path, Response.Listener<String> listener, Response.ErrorListener err) {
        super(owner, path, listener, err);
        put("user2", owner.user2);
    }

    /** Follows user2. */
    public FollowRequest(ProfileActivity owner, Response.Listener<String> listener, Response.ErrorListener err) {
        this(owner, "follow", listener, err);
    }

    /** Unfollows user2 or withdraws the follow request. */
    public FollowRequest(ProfileActivity owner, Response.Listener<String> listener, Response.ErrorListener err, byte unfollow) {
        this(owner, "unfollow", listener, err);
    }

    /** Records a chat start with user2. */
    public FollowRequest(ProfileActivity owner, Response.Listener<String> listener, Response.ErrorListener err, char start) {
        this(owner, "chatstart", listener, err);
    }
}
