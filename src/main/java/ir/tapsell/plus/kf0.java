/*
 * The one-to-one chat's requests on the whole conversation: deletes it, or blocks user2. POSTs
 * form values to the server's address plus a path, always with the user id and token.
 */
package ir.tapsell.plus;

import com.android.volley.Response;
import com.zendetro.bodogap.NewChatActivity;

public class kf0 extends FormRequest {

    private kf0(NewChatActivity owner, String path, Response.Listener<String> listener, Response.ErrorListener err) {
        super(owner, path, listener, err);
        put("user2", owner.user2);
    }

    /** Blocks user2. */
    public kf0(NewChatActivity owner, Response.Listener<String> listener, Response.ErrorListener err) {
        this(owner, "block", listener, err);
    }

    /** Deletes the conversation with user2. */
    public kf0(NewChatActivity owner, Response.Listener<String> listener, Response.ErrorListener err, byte delete) {
        this(owner, "delconv", listener, err);
    }
}
