/*
 * The group room's message list: name, text, time, avatar and the preview of the message it
 * answers. The signed-in user's own rows (sender == chat_user_id) sit on the other side with the
 * avatar there, and a long press on one asks the server to delete it.
 */
package com.zendetro.bodogap;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;

/**
 * Binds row n from entry n of the nine parallel arrays, so they must stay aligned with ids.
 */
public class GroupMessageAdapter extends RecyclerView.Adapter<GroupMessageViewHolder> {
    private final GroupActivity activity;
    private final JSONArray ids, userids, names, profs, messages, times, rpids, rpnames, rpmessages;

    public GroupMessageAdapter(GroupActivity activity, JSONArray ids, JSONArray userids, JSONArray names, JSONArray profs,
                               JSONArray messages, JSONArray times, JSONArray rpids, JSONArray rpnames, JSONArray rpmessages) {
        this.activity = activity;
        this.ids = ids;
        this.userids = userids;
        this.names = names;
        this.profs = profs;
        this.messages = messages;
        this.times = times;
        this.rpids = rpids;
        this.rpnames = rpnames;
        this.rpmessages = rpmessages;
    }

    @NonNull
    @Override
    public GroupMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.group_msg_row, parent, false);
        return new GroupMessageViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupMessageViewHolder holder, int position) {
        // A missing sender entry reads as 0 through optInt, so that row counts as own only when
        // chat_user_id is 0.
        boolean own = userids.optInt(position) == activity.chat_user_id;
        ((LinearLayout) holder.parentView).setGravity(own ? Gravity.END : Gravity.START);
        holder.plyt.setBackgroundResource(own ? R.drawable.gmsg_own_shape : R.drawable.gmsg_other_shape);
        holder.rcyclr_name_tv.setText(names.optString(position));
        holder.rcyclr_name_tv.setVisibility(own ? View.GONE : View.VISIBLE);
        holder.rcyclr_tv.setText(messages.optString(position));
        holder.rcyclr_tv2.setText(times.optString(position));
        // Own rows use rcyclr_biv and others rcyclr_iv, so only the visible slot gets an image.
        holder.rcyclr_iv.setVisibility(own ? View.GONE : View.VISIBLE);
        holder.rcyclr_biv.setVisibility(own ? View.VISIBLE : View.GONE);
        showAvatar(own ? holder.rcyclr_biv : holder.rcyclr_iv, profs.optString(position));
        // A reply id of 0, or a missing entry, hides the preview; the else branch matters because
        // a recycled holder may still show an earlier row's preview.
        if (rpids.optInt(position) != 0) {
            holder.rpplyt.setVisibility(View.VISIBLE);
            holder.rcyclr_rpname_tv.setText(rpnames.optString(position));
            holder.rcyclr_rptv.setText(rpmessages.optString(position));
        } else holder.rpplyt.setVisibility(View.GONE);
        // Other rows get a null listener so a recycled holder drops an earlier own row's delete;
        // the position is read at press time, so the id sent matches the row even after rows
        // shift.
        holder.parentView.setOnLongClickListener(own ? v -> {
            activity.mSocket.emit("deleteMsg2", ids.optInt(holder.getAdapterPosition()));
            return true;
        } : null);
    }

    /**
     * A non-empty file name is appended to the profiles URL, e.g. "a.jpg" becomes the media base
     * plus "profiles/a.jpg", circle-cropped with the icon while loading; an empty or null name
     * shows the plain icon.
     */
    private void showAvatar(ImageView iv, String prof) {
        if (Globals.isNotEmpty(prof))
            Glide.with(activity).load(Globals.getProfileUrl(activity) + prof).placeholder(R.drawable.user_icon).circleCrop().into(iv);
        else
            Glide.with(activity).load(R.drawable.user_icon).into(iv);
    }

    @Override
    public int getItemCount() {
        // Only ids sets the count; a shorter companion array yields 0 or "" for the rest rather
        // than throwing.
        return ids.length();
    }
}
