/*
 * The one-to-one chat's requests on the whole conversation: deletes it, or blocks user2. POSTs
 * form values to the server's address plus a path, always with the user id and token.
 */
package com.zendetro.bodogap;

import com.android.volley.Response;

public class ConversationRequest extends FormRequest {

    private ConversationRequest(NewChatActivity owner, String path, Response.Listener<String> listener, Response.ErrorListener err) {
        super(owner, path, listener, err);
        put("user2", owner.user2);
    }

    /** Blocks user2. */
    public ConversationRequest(NewChatActivity owner, Response.Listener<String> listener, Response.ErrorListener err) {
        this(owner, "block", listener, err);
    }

    /** Deletes the conversation with user2. */
    public ConversationRequest(NewChatActivity owner, Response.Listener<String> listener, Response.ErrorListener err, byte delete) {
        this(owner, "delconv", listener, err);
    }
}
