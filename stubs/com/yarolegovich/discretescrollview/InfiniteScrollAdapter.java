// Stands in for DiscreteScrollView's InfiniteScrollAdapter (library not served here): wraps an
// adapter so its items repeat endlessly; getRealCurrentPosition() is the wrapped index of the item
// the picker has settled on.
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private final RecyclerView.Adapter<T> wrapped;
    private DiscreteScrollView view;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    public int getRealCurrentPosition() {
        return view == null ? -1 : getRealPosition(view.getCurrentItem());
    }

    int getRealPosition(int position) {
        int n = wrapped.getItemCount();
        return n == 0 ? -1 : position % n;
    }

    /** The adapter position near the middle whose real index is realPosition. */
    int middlePosition(int realPosition) {
        int n = wrapped.getItemCount();
        int mid = Integer.MAX_VALUE / 2;
        return n == 0 ? 0 : mid - mid % n + realPosition;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        if (rv instanceof DiscreteScrollView) view = (DiscreteScrollView) rv;
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
