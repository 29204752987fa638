package com.zendetro.bodogap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class GroupActivity$RcyclerAdapter$mViewHolder extends RecyclerView.ViewHolder {
    final GroupMessageAdapter adapter;
    TextView rcyclr_rptv;
    TextView rcyclr_tv2;
    ImageView rcyclr_iv;
    ViewGroup plyt;
    TextView rcyclr_name_tv;
    TextView rcyclr_tv;
    ImageView rcyclr_biv;
    ViewGroup rpplyt;
    TextView rcyclr_rpname_tv;
    View parentView;

    public GroupActivity$RcyclerAdapter$mViewHolder(GroupMessageAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        plyt = (ViewGroup) v.findViewById(R.id.plyt);
        rpplyt = (ViewGroup) v.findViewById(R.id.rpplyt);
        rcyclr_tv = (TextView) v.findViewById(R.id.rcyclr_tv);
        rcyclr_rptv = (TextView) v.findViewById(R.id.rcyclr_rptv);
        rcyclr_iv = (ImageView) v.findViewById(R.id.rcyclr_iv);
        rcyclr_biv = (ImageView) v.findViewById(R.id.rcyclr_biv);
        rcyclr_tv2 = (TextView) v.findViewById(R.id.rcyclr_tv2);
        rcyclr_name_tv = (TextView) v.findViewById(R.id.rcyclr_name_tv);
        rcyclr_rpname_tv = (TextView) v.findViewById(R.id.rcyclr_rpname_tv);
        parentView = v;
    }
}
