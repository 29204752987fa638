/*
 * The one-to-one chat's requests on messages: FChat fetches the conversation with user2 (sending
 * the typed text first when there is one), DelMsg deletes one of the user's own messages. POSTs
 * form values to the server's address plus a path, always with the user id and token.
 */
package com.zendetro.bodogap;

import com.android.volley.Response;

public class MessageRequest extends FormRequest {

    private MessageRequest(NewChatActivity owner, String path, Response.Listener<String> listener, Response.ErrorListener err) {
        super(owner, path, listener, err);
        put("user2", owner.user2);
    }

    /** FChat: sends message (when not empty) and fetches the conversation, newest first. */
    public MessageRequest(NewChatActivity owner, Response.Listener<String> listener, Response.ErrorListener err, String message) {
        this(owner, "chat", listener, err);
        put("message", message);
    }

    /** DelMsg: deletes the message with this id. */
    public MessageRequest(NewChatActivity owner, Response.Listener<String> listener, Response.ErrorListener err, String messageid, byte delete) {
        this(owner, "delmsg", listener, err);
        put("messageid", messageid);
    }
}
