/*
 * Adding a post, opened from UserFragment. A plain screen that only shows its title.
 */
package com.zendetro.bodogap;

public class AddPostActivity extends PlainActivity {
    public AddPostActivity() {
        super(R.string.plain_act_add_post);
    }
}
