/*
 * Swipe to reply in the one-to-one chat: a row swiped to either side becomes the message being
 * answered (reply_id), its writer and text fill the reply bar, the bar shows and the row slides
 * back. Replies go out over the socket only, so rows don't swipe in polling mode.
 */
package com.zendetro.bodogap;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ChatItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    private final NewChatActivity chat;

    public ChatItemTouchCallback(NewChatActivity chat) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.chat = chat;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh) {
        return chat.socketmode ? super.getSwipeDirs(rv, vh) : 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder vh, int direction) {
        int pos = vh.getBindingAdapterPosition();
        RcyclerAdapter adapter = (RcyclerAdapter) chat.recyclerView.getAdapter();
        chat.reply_id = chat.ja_messageids.optInt(pos);
        chat.rep_name.setText(adapter.nameOf(pos));
        chat.rep_msg.setText(adapter.textOf(pos));
        chat.lytok3.setVisibility(View.VISIBLE);
        adapter.notifyItemChanged(pos);
    }
}
