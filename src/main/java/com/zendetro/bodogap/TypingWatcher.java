/*
 * Watches the one-to-one chat's message field: while it holds text the voice and image buttons
 * hide, and over the socket the server hears when typing starts and ends ("set typing"), which
 * the peer's screen shows.
 */
package com.zendetro.bodogap;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

public class TypingWatcher implements TextWatcher {

    private final NewChatActivity chat;
    private final ImageButton voiceBtn;
    private final ImageButton imageBtn;
    /** Whether the field held text at the last change. */
    private boolean typing;

    public TypingWatcher(NewChatActivity chat, ImageButton voiceBtn, ImageButton imageBtn) {
        this.chat = chat;
        this.voiceBtn = voiceBtn;
        this.imageBtn = imageBtn;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean hasText = s.length() > 0;
        voiceBtn.setVisibility(hasText ? View.GONE : View.VISIBLE);
        imageBtn.setVisibility(hasText ? View.GONE : View.VISIBLE);
        if (hasText != typing) {
            typing = hasText;
            if (chat.socketmode && chat.mSocket.connected()) {
                chat.mSocket.emit("set typing", Globals.getUserId(chat), chat.user2, hasText);
            }
        }
    }
}
