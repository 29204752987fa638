/*
 * Editing the signed-in user's profile, opened from UserFragment. A plain screen that only shows its title.
 */
package com.zendetro.bodogap;

public class EditProfileActivity extends PlainActivity {
    public EditProfileActivity() {
        super(R.string.plain_act_edit_profile);
    }
}
