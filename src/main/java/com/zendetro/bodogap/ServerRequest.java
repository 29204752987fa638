/*
 * The app's request to its server for several screens: the private flag, the signed-in user's
 * basic info, a deletion code, chat uploads and the chat-start reset after a purchase. Each
 * caller has its own constructor; all of them POST form values to the server's address plus a
 * path and always send the user id and session token stored in Globals. The reply goes to the
 * caller's listener as a string.
 */
package com.zendetro.bodogap;

import com.android.volley.Response;

import ir.tapsell.plus.ll0;

public class ServerRequest extends FormRequest {

    /** ProfileActivity: clears the chat starts of the signed-in user after an "extrachat" purchase. */
    public ServerRequest(ProfileActivity owner, Response.Listener<String> listener, Response.ErrorListener err, ll0 purchase) {
        super(owner, "resetstarts", listener, err);
        put("sku", purchase.b);
    }

    /** UserFragment: the signed-in user's basic info, with as many post pages as its nlimit. */
    public ServerRequest(UserFragment owner, Response.Listener<String> listener, Response.ErrorListener err, String phone) {
        super(owner.requireContext(), "basicinfo", listener, err);
        put("phone", phone);
        put("nlimit", String.valueOf(owner.nlimit));
    }

    /** MyPostsActivity: the same basic info, with as many post pages as the opener asked for. */
    public ServerRequest(MyPostsActivity owner, Response.Listener<String> listener, Response.ErrorListener err, String phone) {
        super(owner, "basicinfo", listener, err);
        put("phone", phone);
        put("nlimit", String.valueOf(owner.nlimit));
    }

    /** PrivateFragment: reads the private flag (set null) or sets it to "1" or "0". */
    public ServerRequest(PrivateFragment owner, Response.Listener<String> listener, Response.ErrorListener err, String set) {
        super(owner.requireContext(), "private", listener, err);
        put("set", set);
    }

    /** DeleteAccountActivity: asks for an account deletion code sent to this mobile. */
    public ServerRequest(DeleteAccountActivity owner, Response.Listener<String> listener, Response.ErrorListener err, String mobile) {
        super(owner, "deletecode", listener, err);
        put("mobile", mobile);
    }

    /** NewChatActivity: uploads an image to the chat with user2; the server stores it as an image message. */
    public ServerRequest(NewChatActivity owner, Response.Listener<String> listener, Response.ErrorListener err, android.graphics.Bitmap image) {
        super(owner, "chatimage", listener, err);
        put("user2", owner.user2);
        put("image", owner.getStringImageFromBitmap(image));
    }

    /** NewChatActivity: uploads a recorded voice clip to the chat with user2 as a voice message. */
    public ServerRequest(NewChatActivity owner, Response.Listener<String> listener, Response.ErrorListener err, java.io.File voice) {
        super(owner, "chatvoice", listener, err);
        put("user2", owner.user2);
        try {
            put("audio", owner.getStringImageFromAudio(voice));
        } catch (java.io.IOException e) {
            put("audio", "");
        }
    }

    // constructors end
}
