/*
 * GroupActivity's scroll listener: the list counts as scrolled up while its last row is not the
 * one in view, so new messages then show the arrow instead of moving the list.
 */
package ir.tapsell.plus;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendetro.bodogap.GroupActivity;

public class jx extends RecyclerView.OnScrollListener {
    private final GroupActivity activity;
    private final LinearLayoutManager layoutManager;

    public jx(GroupActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        activity.isScrolledToUp = layoutManager.findLastVisibleItemPosition() < layoutManager.getItemCount() - 1;
    }
}
