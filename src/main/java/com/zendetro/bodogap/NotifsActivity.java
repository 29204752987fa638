/*
 * The signed-in user's notifications, opened from UserFragment. A plain screen that only shows its title.
 */
package com.zendetro.bodogap;

public class NotifsActivity extends PlainActivity {
    public NotifsActivity() {
        super(R.string.plain_act_notifs);
    }
}
