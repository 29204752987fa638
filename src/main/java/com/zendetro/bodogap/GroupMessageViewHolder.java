/*
 * Holds the views of one group-room row, found once by id when the holder is made, so
 * GroupMessageAdapter can bind name, text, time, both avatar slots and the reply preview without
 * further lookups.
 */
package com.zendetro.bodogap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class GroupMessageViewHolder extends RecyclerView.ViewHolder {
    final GroupMessageAdapter adapter;
    TextView rcyclr_rptv;
    TextView rcyclr_tv2;
    ImageView rcyclr_iv;
    ViewGroup plyt;
    TextView rcyclr_name_tv;
    TextView rcyclr_tv;
    /**
     * Avatar slot on the own-row side; rcyclr_iv is the other senders' slot, and the adapter shows
     * only one of the two.
     */
    ImageView rcyclr_biv;
    ViewGroup rpplyt;
    TextView rcyclr_rpname_tv;
    View parentView;

    public GroupMessageViewHolder(GroupMessageAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        plyt = v.findViewById(R.id.plyt);
        rpplyt = v.findViewById(R.id.rpplyt);
        rcyclr_tv = v.findViewById(R.id.rcyclr_tv);
        rcyclr_rptv = v.findViewById(R.id.rcyclr_rptv);
        rcyclr_iv = v.findViewById(R.id.rcyclr_iv);
        rcyclr_biv = v.findViewById(R.id.rcyclr_biv);
        rcyclr_tv2 = v.findViewById(R.id.rcyclr_tv2);
        rcyclr_name_tv = v.findViewById(R.id.rcyclr_name_tv);
        rcyclr_rpname_tv = v.findViewById(R.id.rcyclr_rpname_tv);
        parentView = v;
    }
}
