/*
 * GroupActivity's swipe-to-reply: a row swiped sideways becomes the message answered (its id,
 * sender name and text fill the reply bar, which shows) and the row slides back into place.
 */
package com.zendetro.bodogap;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GroupItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    private final GroupActivity activity;

    public GroupItemTouchCallback(GroupActivity activity) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.activity = activity;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        activity.reply_id = activity.ja_messageids.optInt(pos);
        activity.reply_name = activity.ja_names.optString(pos);
        activity.reply_msg = activity.ja_messages.optString(pos);
        activity.rep_name.setText(activity.reply_name);
        activity.rep_msg.setText(activity.reply_msg);
        activity.lytok3.setVisibility(android.view.View.VISIBLE);
        if (activity.recyclerView.getAdapter() != null)
            activity.recyclerView.getAdapter().notifyItemChanged(pos);
    }
}
