/*
 * Timer of the one-to-one chat, started in onCreate and cancelled in onStop: while the chat is
 * open over the socket it tells the server every 10 seconds that the user is online in it
 * ("set online"), which the peer's screen shows. It runs a day at a time.
 */
package com.zendetro.bodogap;

import android.os.CountDownTimer;

public class OnlineTimer extends CountDownTimer {

    private final NewChatActivity chat;

    public OnlineTimer(NewChatActivity chat) {
        super(86400000, 10000);
        this.chat = chat;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (chat.socketmode && chat.mSocket.connected()) {
            chat.mSocket.emit("set online", Globals.getUserId(chat), chat.user2);
        }
    }

    @Override
    public void onFinish() {
        start();
    }
}
