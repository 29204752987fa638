/*
 * The accounts another user follows, opened from ProfileActivity. A plain screen that only shows its title.
 */
package com.zendetro.bodogap;

public class UserFollowingsActivity extends PlainActivity {
    public UserFollowingsActivity() {
        super(R.string.plain_act_followings);
    }
}
