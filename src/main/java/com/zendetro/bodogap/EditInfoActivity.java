/*
 * Editing the signed-in user's details, opened from UserFragment. A plain screen that only shows its title.
 */
package com.zendetro.bodogap;

public class EditInfoActivity extends PlainActivity {
    public EditInfoActivity() {
        super(R.string.plain_act_edit_info);
    }
}
