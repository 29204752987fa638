/*
 * The group room's Adivery rewarded-ad listener: an ad watched to the end opens the room for 20
 * minutes ("AdVisitTime" stored) like the Tapsell reward; closed early, it asks for the full ad.
 */
package com.zendetro.bodogap;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.adivery.sdk.AdiveryListener;

import java.util.Date;

public class AdPlacementListener extends AdiveryListener {
    private final GroupActivity activity;

    public AdPlacementListener(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewardedAdClosed(String placementId, boolean isRewarded) {
        if (isRewarded) {
            activity.lytok1.setVisibility(View.GONE);
            activity.lytok2.setVisibility(View.VISIBLE);
            Toast.makeText(activity, activity.getString(R.string.group_act_chat_enabled), Toast.LENGTH_SHORT).show();
            activity.getSharedPreferences("SnetworkPrefs", Context.MODE_PRIVATE).edit()
                    .putLong("AdVisitTime", new Date().getTime()).apply();
        } else {
            Toast.makeText(activity, activity.getString(R.string.group_act_need_full_ad), Toast.LENGTH_SHORT).show();
        }
    }
}
