/*
 * Adivery rewarded-ad listener of the profile screen's gift chat: an ad watched to the end opens
 * the chat with the profile's user, closes the buy dialog and marks the gift video as shown, as
 * the Tapsell path does; an ad closed early asks for the whole ad.
 */
package com.zendetro.bodogap;

import android.content.Intent;
import android.widget.Toast;

import com.adivery.sdk.AdiveryListener;

public class RewardedPlacementListener extends AdiveryListener {

    private final ProfileActivity activity;

    public RewardedPlacementListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewardedAdClosed(String placementId, boolean isRewarded) {
        if (isRewarded) {
            Intent intent = new Intent(activity, NewChatActivity.class);
            intent.putExtra("user2", activity.user2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);

            if (activity.buyDialog != null)
                activity.buyDialog.dismiss();
            Globals.setShowedGiftVideo(activity, true);
        } else {
            Toast.makeText(activity, R.string.profile_act_need_full_ad, Toast.LENGTH_SHORT).show();
        }
    }
}
