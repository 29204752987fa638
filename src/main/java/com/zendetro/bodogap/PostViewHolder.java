/*
 * Row holder of the own-profile posts grid: the post thumbnail, looked up once by the adapter
 * that creates it.
 */
package com.zendetro.bodogap;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public PostViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
