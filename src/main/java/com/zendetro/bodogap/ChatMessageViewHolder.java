/*
 * Holds the views of one chat row, found once by id when the holder is made, so the adapter can
 * bind message text, image, audio, reply preview and seen marker without further lookups.
 */
package com.zendetro.bodogap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.masoudss.lib.WaveformSeekBar;

public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
    ViewGroup plyt;
    TextView rcyclr_tv;
    ImageView rcyclr_iv;
    TextView rcyclr_tv2;
    View rcyclr_chckvie;
    ViewGroup audiolyt;
    ToggleButton audio_btn;
    WaveformSeekBar audio_seekbar;
    ViewGroup rpplyt;
    TextView rcyclr_rptv;
    TextView rcyclr_rpname_tv;
    View parentView;
    /**
     * Owning adapter, kept so code in the holder can reach it.
     */
    final RcyclerAdapter adapter;

    public ChatMessageViewHolder(RcyclerAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        this.plyt = v.findViewById(R.id.plyt);
        this.rcyclr_tv = v.findViewById(R.id.rcyclr_tv);
        this.rcyclr_iv = v.findViewById(R.id.rcyclr_iv);
        this.rcyclr_tv2 = v.findViewById(R.id.rcyclr_tv2);
        this.rcyclr_chckvie = v.findViewById(R.id.rcyclr_chckvie);
        this.audiolyt = v.findViewById(R.id.audiolyt);
        this.audio_btn = v.findViewById(R.id.audio_btn);
        this.audio_seekbar = v.findViewById(R.id.audio_seekbar);
        this.rpplyt = v.findViewById(R.id.rpplyt);
        this.rcyclr_rptv = v.findViewById(R.id.rcyclr_rptv);
        this.rcyclr_rpname_tv = v.findViewById(R.id.rcyclr_rpname_tv);
        // Root view of the row, kept for code that needs the whole item rather than one child.
        this.parentView = v;
    }
}
