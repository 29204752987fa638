/*
 * Timer shared by the two chat screens. For the one-to-one chat it is the polling timer: when a
 * round ends it fetches the conversation quietly (FChat(false, null)) and starts the next round.
 * For the group room it is the wait after a send (the seconds left shown, send hidden).
 * Each screen has its own constructor and its own branch in onTick and onFinish.
 */
package com.zendetro.bodogap;

import android.os.CountDownTimer;
import android.view.View;

public class ChatTimer extends CountDownTimer {

    /** Set by the one-to-one chat's constructor, else null. */
    private NewChatActivity chat;

    /** One-to-one chat in polling mode: one fetch every 5 seconds. */
    public ChatTimer(NewChatActivity chat) {
        super(5000, 1000);
        this.chat = chat;
    }

    /** Set by the group's constructor, else null. */
    private GroupActivity group;

    /** Group room: the 10-second wait after a send, send hidden and the seconds left shown. */
    public ChatTimer(GroupActivity group) {
        super(10000, 1000);
        this.group = group;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (group != null) {
            group.send_btn.setVisibility(View.INVISIBLE);
            group.timer_tv.setVisibility(View.VISIBLE);
            group.timer_tv.setText(String.valueOf((millisUntilFinished + 999) / 1000));
        }
    }

    @Override
    public void onFinish() {
        if (chat != null) {
            chat.FChat(false, null);
            start();
        }
        if (group != null) {
            group.timer_tv.setVisibility(View.GONE);
            group.send_btn.setVisibility(View.VISIBLE);
        }
    }
}
