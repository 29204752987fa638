/*
 * GroupActivity's scroll listener: the list counts as scrolled up while its last row is not the
 * one in view, so new messages then show the arrow instead of moving the list.
 */
package com.zendetro.bodogap;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GroupScrollListener extends RecyclerView.OnScrollListener {
    private final GroupActivity activity;
    private final LinearLayoutManager layoutManager;

    public GroupScrollListener(GroupActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        activity.isScrolledToUp = layoutManager.findLastVisibleItemPosition() < layoutManager.getItemCount() - 1;
    }
}
