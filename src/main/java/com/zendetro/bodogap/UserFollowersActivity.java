/*
 * Another user's followers, opened from ProfileActivity. A plain screen that only shows its title.
 */
package com.zendetro.bodogap;

public class UserFollowersActivity extends PlainActivity {
    public UserFollowersActivity() {
        super(R.string.plain_act_followers);
    }
}
