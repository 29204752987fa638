/*
 * Another user's followers, opened from ProfileActivity. A plain screen that only shows its title.
 */
package com.zendetro.bodogap;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UserFollowersActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title_tv = new TextView(this);
        title_tv.setPadding(48, 48, 48, 48);
        title_tv.setTextSize(20);
        title_tv.setText(R.string.plain_act_followers);
        setContentView(title_tv);
    }
}
