/*
 * Moves the record dialog's waveform seek bar with the preview player while it plays, posting
 * itself again on the chat's handler every 100 ms. The bar's range is the clip's length in ms,
 * so a drag on it seeks the player to that point.
 */
package com.zendetro.bodogap;

import android.media.MediaPlayer;

public class VoiceSeekBarUpdater implements Runnable {

    private final NewChatActivity chat;

    public VoiceSeekBarUpdater(NewChatActivity chat) {
        this.chat = chat;
    }

    @Override
    public void run() {
        MediaPlayer p = chat.player;
        if (p != null && p.isPlaying()) {
            chat.voice_seekbar.setMaxProgress(p.getDuration());
            chat.voice_seekbar.setProgress(p.getCurrentPosition());
            chat.mHandler.postDelayed(this, 100);
        }
    }
}
