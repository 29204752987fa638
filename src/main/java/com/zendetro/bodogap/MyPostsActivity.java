/*
 * Shows the signed-in user's posts one under another, from the basic-info reply that
 * UserFragment passes in the "response" extra, scrolled to the post of the "item" extra. Each post
 * has a promote button that opens PromoteActivity for that post. When the "nlimit" extra asks for
 * more pages than that reply holds, the posts for that nlimit are asked of the server.
 */
package com.zendetro.bodogap;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class MyPostsActivity extends AppCompatActivity {

    /** posts and videos are parallel arrays, as in the reply; preurl prefixes video entries. */
    private JSONArray posts = new JSONArray(), videos = new JSONArray();
    private String preurl = "";
    /** Pages of posts the opener asks for; the basic-info request sends it. */
    public int nlimit;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_posts);

        // A post tapped before the first fresh reply came from the cached one.
        String response = getIntent().getStringExtra("response");
        if (response == null) {
            response = Globals.getUserFragResponse(this);
        }
        nlimit = getIntent().getIntExtra("nlimit", 0);
        boolean more = false;
        int item = 0;
        try {
            JSONObject jsonObj = read(response);
            // A page is 30 posts, as in UserFragment's grid.
            more = posts.length() < Math.min(jsonObj.optInt("nposts"), (nlimit + 1) * 30);
            item = Integer.parseInt(getIntent().getStringExtra("item"));
        } catch (JSONException | NumberFormatException e) {
        }

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new PostsListAdapter());
        manager.scrollToPositionWithOffset(item, 0);
        if (more) {
            GetPosts();
        }
    }

    /** The basic info with nlimit's pages; until it comes, or if it fails, the handed reply stays. */
    private void GetPosts() {
        StringRequest request = new ServerRequest(this, response -> {
            try {
                read(response);
                recyclerView.getAdapter().notifyDataSetChanged();
            } catch (JSONException e) {
            }
        }, error -> {}, Globals.getPhone(this));
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }

    /** Takes the posts, videos and preurl of a basic-info reply, all or none of them. */
    private JSONObject read(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        JSONArray images = jsonObj.getJSONArray("images");
        JSONArray vids = jsonObj.getJSONArray("videos");
        preurl = jsonObj.getString("preurl");
        posts = images;
        videos = vids;
        return jsonObj;
    }

    private void openPromote(String post, View view) {
        Intent intent = new Intent(this, PromoteActivity.class);
        intent.putExtra("post", post);
        startActivity(intent);
    }

    /** One row per post: its picture (image, else the video's preview) and the promote button. */
    private class PostsListAdapter extends RecyclerView.Adapter<PostViewHolder> {

        @NonNull
        @Override
        public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_mypost, parent, false);
            PostViewHolder holder = new PostViewHolder(view);
            holder.imageView = view.findViewById(R.id.post_iv);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
            String img = posts.optString(position);
            // A post is named by its image, else by its video.
            String post = Globals.isNotEmpty(img) ? img : videos.optString(position);
            Glide.with(MyPostsActivity.this)
                    .load(Globals.isNotEmpty(img) ? Globals.getPostsUrl(MyPostsActivity.this) + img : preurl + post)
                    .into(holder.imageView);
            holder.itemView.findViewById(R.id.promote_btn).setOnClickListener(v -> openPromote(post, v));
        }

        @Override
        public int getItemCount() {
            return posts.length();
        }
    }
}
