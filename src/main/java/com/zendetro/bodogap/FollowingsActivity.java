/*
 * The accounts the signed-in user follows, opened from UserFragment. A plain screen that only shows its title.
 */
package com.zendetro.bodogap;

public class FollowingsActivity extends PlainActivity {
    public FollowingsActivity() {
        super(R.string.plain_act_followings);
    }
}
