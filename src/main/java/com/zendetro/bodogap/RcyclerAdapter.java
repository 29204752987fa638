/*
 * Message list of the one-to-one chat, fed from the screen's eight parallel arrays. A row shows
 * the text, the image, the time, the reply preview of the message it answers and a voice clip
 * that plays and pauses with its seek bar (one clip at a time, in the screen's Vplayer). Own
 * messages (type 1) sit on the right with the seen mark, the peer's (type 2) on the left; a long
 * press on an own message offers to delete it (DelMsg).
 */
package com.zendetro.bodogap;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;

import java.io.IOException;

public class RcyclerAdapter extends RecyclerView.Adapter<ChatMessageViewHolder> {

    /** Fixed bar pattern drawn on every clip's waveform. */
    private static final int[] SAMPLE = {1, 3, 5, 3, 2, 4, 6, 4, 2, 3, 5, 2, 1, 3, 4, 2};

    private final NewChatActivity chat;
    private JSONArray ids, messages, images, audios, types, times, seens, repids;
    /** Address of the clip in the screen's Vplayer, null when none. */
    private String playingUrl;

    public RcyclerAdapter(NewChatActivity chat, JSONArray ids, JSONArray messages, JSONArray images, JSONArray audios,
                          JSONArray types, JSONArray times, JSONArray seens, JSONArray repids) {
        this.chat = chat;
        set(ids, messages, images, audios, types, times, seens, repids);
    }

    private void set(JSONArray ids, JSONArray messages, JSONArray images, JSONArray audios,
                     JSONArray types, JSONArray times, JSONArray seens, JSONArray repids) {
        this.ids = ids;
        this.messages = messages;
        this.images = images;
        this.audios = audios;
        this.types = types;
        this.times = times;
        this.seens = seens;
        this.repids = repids;
    }

    /** Shows new arrays; settotop scrolls to the last message. */
    public void updateItems(JSONArray ids, JSONArray messages, JSONArray images, JSONArray audios, JSONArray types,
                            JSONArray times, JSONArray seens, JSONArray repids, boolean settotop) {
        set(ids, messages, images, audios, types, times, seens, repids);
        notifyDataSetChanged();
        if (settotop && getItemCount() > 0) {
            chat.recyclerView.scrollToPosition(getItemCount() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return ids.length();
    }

    /** Who wrote the message at pos: "You" or the peer's name. */
    public String nameOf(int pos) {
        if (types.optInt(pos) == 1) return chat.getString(R.string.chat_you);
        return chat.gusname != null ? chat.gusname : chat.getString(R.string.newchat_act_bodochat_user);
    }

    /** The text of the message at pos, or what it holds when it has none. */
    public String textOf(int pos) {
        if (!messages.optString(pos).isEmpty()) return messages.optString(pos);
        return chat.getString(images.optString(pos).isEmpty() ? R.string.chat_voice : R.string.chat_photo);
    }

    @NonNull
    @Override
    public ChatMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_row, parent, false);
        return new ChatMessageViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatMessageViewHolder h, int pos) {
        boolean own = types.optInt(pos) == 1;
        ((LinearLayout) h.parentView).setGravity(own ? Gravity.END : Gravity.START);
        h.plyt.setBackgroundResource(own ? R.drawable.chat_row_own : R.drawable.chat_row_peer);

        String text = messages.optString(pos);
        h.rcyclr_tv.setText(text);
        h.rcyclr_tv.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        String image = images.optString(pos);
        if (image.isEmpty()) {
            h.rcyclr_iv.setVisibility(View.GONE);
        } else {
            h.rcyclr_iv.setVisibility(View.VISIBLE);
            Glide.with(chat).load(Globals.getMediaBaseUrl(chat) + "chat/" + image).into(h.rcyclr_iv);
        }
        h.rcyclr_tv2.setText(times.optString(pos));
        h.rcyclr_chckvie.setVisibility(!own ? View.GONE : seens.optInt(pos) == 1 ? View.VISIBLE : View.INVISIBLE);

        // reply preview: the answered message when it is still in the list
        int repid = repids.optInt(pos);
        int rep = -1;
        for (int i = 0; repid != 0 && i < ids.length(); i++) {
            if (ids.optInt(i) == repid) rep = i;
        }
        h.rpplyt.setVisibility(rep < 0 ? View.GONE : View.VISIBLE);
        if (rep >= 0) {
            h.rcyclr_rpname_tv.setText(nameOf(rep));
            h.rcyclr_rptv.setText(textOf(rep));
        }

        bindAudio(h, audios.optString(pos));

        String id = ids.optString(pos);
        h.parentView.setOnLongClickListener(!own ? null : v -> {
            new AlertDialog.Builder(chat)
                    .setMessage(R.string.chat_delete_msg_q)
                    .setPositiveButton(R.string.chat_delete, (d, w) -> chat.DelMsg(id))
                    .setNegativeButton(R.string.chat_cancel, null)
                    .show();
            return true;
        });
    }

    private void bindAudio(ChatMessageViewHolder h, String audio) {
        h.audiolyt.setVisibility(audio.isEmpty() ? View.GONE : View.VISIBLE);
        String url = Globals.getMediaBaseUrl(chat) + "chat/" + audio;
        if (chat.tempTglBtn == h.audio_btn && !url.equals(playingUrl)) {
            // this row now shows another message: its clip stops
            stop();
            chat.tempTglBtn = null;
        }
        boolean playing = chat.tempTglBtn == h.audio_btn && chat.Vplayer != null && chat.Vplayer.isPlaying();
        h.audio_btn.setOnCheckedChangeListener(null);
        h.audio_btn.setChecked(playing);
        h.audio_seekbar.setSampleFrom(SAMPLE);
        if (chat.tempTglBtn != h.audio_btn) h.audio_seekbar.setProgress(0);
        h.audio_seekbar.setOnProgressChanged((bar, progress, fromUser) -> {
            if (fromUser && chat.tempTglBtn == h.audio_btn && chat.Vplayer != null) {
                chat.Vplayer.seekTo((int) progress);
            }
        });
        h.audio_btn.setOnCheckedChangeListener((b, isChecked) -> {
            if (isChecked) {
                play(h, url);
            } else if (chat.Vplayer != null && chat.Vplayer.isPlaying()) {
                chat.Vplayer.pause();
            }
        });
    }

    /** Resumes this row's clip, or stops the other row's and loads this one. */
    private void play(ChatMessageViewHolder h, String url) {
        if (chat.tempTglBtn == h.audio_btn && chat.Vplayer != null) {
            chat.Vplayer.start();
            track(h);
            return;
        }
        if (chat.tempTglBtn != null) chat.tempTglBtn.setChecked(false);
        stop();
        chat.tempTglBtn = h.audio_btn;
        playingUrl = url;
        chat.Vplayer = new MediaPlayer();
        chat.Vplayer.setOnPreparedListener(mp -> {
            mp.start();
            track(h);
        });
        chat.Vplayer.setOnCompletionListener(mp -> {
            stop();
            h.audio_btn.setChecked(false);
            h.audio_seekbar.setProgress(0);
        });
        try {
            chat.Vplayer.setDataSource(url);
            chat.Vplayer.prepareAsync();
        } catch (IOException e) {
            stop();
            h.audio_btn.setChecked(false);
            Toast.makeText(chat, chat.getString(R.string.chat_act_error_try), Toast.LENGTH_SHORT).show();
        }
    }

    /** Moves the row's seek bar with the clip (its range is the clip's length in ms) while it plays. */
    private void track(ChatMessageViewHolder h) {
        chat.mvHandler.removeCallbacksAndMessages(null);
        chat.mvHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaPlayer p = chat.Vplayer;
                if (p != null && chat.tempTglBtn == h.audio_btn && p.isPlaying()) {
                    h.audio_seekbar.setMaxProgress(p.getDuration());
                    h.audio_seekbar.setProgress(p.getCurrentPosition());
                    chat.mvHandler.postDelayed(this, 100);
                }
            }
        });
    }

    private void stop() {
        if (chat.Vplayer != null) {
            chat.Vplayer.release();
            chat.Vplayer = null;
        }
        playingUrl = null;
    }
}
