/*
 * The plan picker's items: the five subscription plans (30, 60, 90, 180 and 365 days) in the
 * order the buy dialogs map positions to products. The dialogs wrap it in an
 * InfiniteScrollAdapter, so the picker loops over the plans.
 */
package com.zendetro.bodogap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class SubscriptionPlanAdapter extends RecyclerView.Adapter<SubscriptionPlanAdapter.PlanHolder> {

    private static final int[] PLANS = {R.string.plan_adapter_sub30, R.string.plan_adapter_sub60,
            R.string.plan_adapter_sub90, R.string.plan_adapter_sub180, R.string.plan_adapter_sub365};

    private final Context context;

    public SubscriptionPlanAdapter(Context context) {
        this.context = context;
    }

    public SubscriptionPlanAdapter(Fragment fragment) {
        this(fragment.requireContext());
    }

    @NonNull
    @Override
    public PlanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlanHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlanHolder holder, int position) {
        holder.plan_tv.setText(context.getString(PLANS[position]));
    }

    @Override
    public int getItemCount() {
        return PLANS.length;
    }

    public static class PlanHolder extends RecyclerView.ViewHolder {
        final TextView plan_tv;

        PlanHolder(View view) {
            super(view);
            plan_tv = view.findViewById(R.id.plan_tv);
        }
    }
}
