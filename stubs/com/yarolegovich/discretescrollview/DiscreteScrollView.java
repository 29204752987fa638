// Stands in for the DiscreteScrollView library (not served here): a horizontal picker that snaps
// an item to the centre, scales items through its transformer by their distance from the centre,
// and tells its listeners which item it has settled on.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    public interface OnItemChangedListener<T extends RecyclerView.ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final LinearLayoutManager lm;
    private final List<OnItemChangedListener<RecyclerView.ViewHolder>> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private SnapHelper snap;
    /**
     * In this stub the position stays NO_POSITION until scrollToPosition or a scroll that settles,
     * and the first layout notifies no listener. The library starts at position 0 and reports that
     * item to its listeners after the first layout.
     */
    private int current = NO_POSITION;
    private boolean pendingCenter;

    public DiscreteScrollView(Context c) {
        this(c, null);
    }

    public DiscreteScrollView(Context c, AttributeSet attrs) {
        super(c, attrs);
        lm = new LinearLayoutManager(c, HORIZONTAL, false);
        setLayoutManager(lm);
        setSlideOnFling(false);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                applyTransform();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                if (state == SCROLL_STATE_IDLE) settle();
            }
        });
    }

    /** true: a fling may slide past several items; false: one item at a time. */
    public void setSlideOnFling(boolean slide) {
        if (snap != null) snap.attachToRecyclerView(null);
        snap = slide ? new LinearSnapHelper() : new PagerSnapHelper();
        snap.attachToRecyclerView(this);
    }

    /** Kept for the callers; the snap helper times its own transitions. */
    public void setItemTransitionTimeMillis(int millis) {
    }

    public void setItemTransformer(DiscreteScrollItemTransformer t) {
        transformer = t;
        applyTransform();
    }

    public void addOnItemChangedListener(OnItemChangedListener<RecyclerView.ViewHolder> l) {
        listeners.add(l);
    }

    public int getCurrentItem() {
        return current;
    }

    /** Centres the item; with an InfiniteScrollAdapter, position is the wrapped item's index. */
    @Override
    public void scrollToPosition(int position) {
        if (getAdapter() instanceof InfiniteScrollAdapter) {
            InfiniteScrollAdapter<?> a = (InfiniteScrollAdapter<?>) getAdapter();
            position = a.middlePosition(a.getRealPosition(position));
        }
        current = position;
        pendingCenter = true;
        lm.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingCenter) {
            pendingCenter = false;
            post(this::center);
        }
        applyTransform();
    }

    private void center() {
        View v = lm.findViewByPosition(current);
        if (v != null) scrollBy((v.getLeft() + v.getRight()) / 2 - getWidth() / 2, 0);
        applyTransform();
        notifyChanged();
    }

    private void settle() {
        View best = null;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (best == null || distance(v) < distance(best)) best = v;
        }
        int pos = best == null ? NO_POSITION : getChildAdapterPosition(best);
        if (pos != NO_POSITION && pos != current) {
            current = pos;
            notifyChanged();
        }
    }

    private float distance(View v) {
        return Math.abs((v.getLeft() + v.getRight()) / 2f - getWidth() / 2f);
    }

    private void applyTransform() {
        if (transformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            float d = v.getWidth() == 0 ? 0 : ((v.getLeft() + v.getRight()) / 2f - getWidth() / 2f) / v.getWidth();
            transformer.transformItem(v, Math.max(-1f, Math.min(1f, d)));
        }
    }

    private void notifyChanged() {
        ViewHolder h = findViewHolderForAdapterPosition(current);
        for (OnItemChangedListener<RecyclerView.ViewHolder> l : listeners) l.onCurrentItemChanged(h, current);
    }
}
