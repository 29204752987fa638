/*
 * The members dialog's grid: name and avatar of each member online in the group room, from the
 * server's changeMember2 object ({"<user id>": {"name", "profile"}}).
 */
package com.zendetro.bodogap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The row count and order come from ids, the member keys read once in the constructor; a member
 * added to the object later gets no row.
 */
public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberHolder> {
    private final GroupActivity activity;
    private final JSONObject members;
    private final JSONArray ids;

    public MembersAdapter(GroupActivity activity, JSONObject members) {
        this.activity = activity;
        // A null object becomes an empty one, so the grid shows no rows instead of failing.
        this.members = members == null ? new JSONObject() : members;
        JSONArray names = this.members.names();
        // names() gives null when the object has no keys, and the empty array keeps getItemCount
        // at zero.
        this.ids = names == null ? new JSONArray() : names;
    }

    @NonNull
    @Override
    public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(activity).inflate(R.layout.member_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
        // The position picks a user id from ids and then that member's object; when the value is
        // not an object, the row is left as it was.
        JSONObject member = members.optJSONObject(ids.optString(position));
        if (member == null) return;
        holder.name_tv.setText(member.optString("name"));
        String prof = member.optString("profile");
        // With a profile file name such as "a.jpg", the image loads from getProfileUrl plus that
        // name, cropped to a circle; without one, the default icon loads uncropped.
        if (Globals.isNotEmpty(prof))
            Glide.with(activity).load(Globals.getProfileUrl(activity) + prof).placeholder(R.drawable.user_icon).circleCrop().into(holder.profile_iv);
        else
            Glide.with(activity).load(R.drawable.user_icon).into(holder.profile_iv);
    }

    @Override
    public int getItemCount() {
        return ids.length();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final TextView name_tv;
        final ImageView profile_iv;

        MemberHolder(View v) {
            super(v);
            name_tv = v.findViewById(R.id.member_name_tv);
            profile_iv = v.findViewById(R.id.member_iv);
        }
    }
}
