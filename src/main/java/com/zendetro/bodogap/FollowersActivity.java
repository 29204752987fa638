/*
 * The signed-in user's followers, opened from UserFragment. A plain screen that only shows its title.
 */
package com.zendetro.bodogap;

public class FollowersActivity extends PlainActivity {
    public FollowersActivity() {
        super(R.string.plain_act_followers);
    }
}
