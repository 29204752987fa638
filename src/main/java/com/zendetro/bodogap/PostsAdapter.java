/*
 * The posts grid of another user's profile: one thumbnail per post, the post's image or, for a
 * video, its preview under preUrl. posts and videos are parallel arrays from the profile reply.
 * Near the end of each page of 30 it raises the screen's nlimit and asks for the profile again,
 * whose reply brings the next page.
 */
package com.zendetro.bodogap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;

public class PostsAdapter extends RecyclerView.Adapter<PostViewHolder> {

    private final ProfileActivity activity;
    public JSONArray posts, videos;
    public String preUrl = "";

    public PostsAdapter(ProfileActivity activity, JSONArray posts, JSONArray videos) {
        this.activity = activity;
        this.posts = posts;
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return posts.length();
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        try {
            if (Globals.isNotEmpty(posts.getString(position))) {
                holder.imageView.setVisibility(View.VISIBLE);
                Glide.with(activity).load(Globals.getPostsUrl(activity) + posts.getString(position)).into(holder.imageView);
            } else if (Globals.isNotEmpty(videos.getString(position))) {
                holder.imageView.setVisibility(View.VISIBLE);
                Glide.with(activity).load(preUrl + videos.getString(position)).into(holder.imageView);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
        }

        // load the next page of posts when the list nears its end
        if (position % 30 == 26) {
            int nextLimit = (position / 30) + 1;
            if (nextLimit > activity.nlimit) {
                activity.nlimit = nextLimit;
                activity.GetProfile(activity.user2);
            }
        }
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_profpost, parent, false);
        PostViewHolder holder = new PostViewHolder(view);
        holder.imageView = view.findViewById(R.id.profpost_iv);
        return holder;
    }
}
