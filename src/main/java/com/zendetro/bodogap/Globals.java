/*
 * Static helpers shared by every screen: the one server-address setting, the media URLs derived
 * from it (or from the "GlobalStorageLink" the basic-info reply stores), and the values kept in
 * the "SnetworkPrefs" preferences file: the login (user id, session token, phone), the
 * subscription level, the group ban, the gift-video and blue-tick flags and the cached basic-info
 * reply. mediaCache is the media cache; nothing in the app creates it, so it may be null.
 */
package com.zendetro.bodogap;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.media3.datasource.cache.SimpleCache;

import org.json.JSONObject;

public class Globals {

    /** The server's base URL; requests, sockets and media URLs all start from it. */
    private static String serverUrl = "http://127.0.0.1:3000/";

    public static SimpleCache mediaCache;

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("SnetworkPrefs", Context.MODE_PRIVATE);
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getBaseUrl(Context c) {
        return getServerUrl();
    }

    /** The stored "GlobalStorageLink" when there is one, else the server's address. */
    public static String getMediaBaseUrl(Context c) {
        String link = prefs(c).getString("GlobalStorageLink", "");
        return isNotEmpty(link) ? link : getBaseUrl(c);
    }

    public static String getPostsUrl(Context c) {
        return getMediaBaseUrl(c) + "posts/";
    }

    public static String getProfileUrl(Context c) {
        return getMediaBaseUrl(c) + "profiles/";
    }

    /**
     * Stores the "userid", "token" and "phone" of a sign-in reply; null signs out. Either way the
     * cached basic-info reply belonged to the session before, so it goes.
     */
    public static void setLoginInfo(Context c, JSONObject login) {
        SharedPreferences.Editor e = prefs(c).edit().remove("UserFragResponse");
        if (login == null) {
            e.remove("UserId").remove("Token").remove("Phone");
        } else {
            e.putString("UserId", login.optString("userid"))
                    .putString("Token", login.optString("token"))
                    .putString("Phone", login.optString("phone"));
        }
        e.apply();
    }

    public static String getUserId(Context c) {
        return prefs(c).getString("UserId", null);
    }

    public static String getSessionToken(Context c) {
        return prefs(c).getString("Token", null);
    }

    public static String getPhone(Context c) {
        return prefs(c).getString("Phone", null);
    }

    /** 0 = no subscription, 1..5 = the 30/60/90/180/365-day plans. */
    public static int getSubscriptionLevel(Context c) {
        return prefs(c).getInt("SubscriptionLevel", 0);
    }

    public static void setSubscriptionLevel(Context c, int level) {
        prefs(c).edit().putInt("SubscriptionLevel", level).apply();
    }

    /**
     * The text of a server's numeric code, the string srvrmsg_num_<stnum>; a code that has no such
     * string reads as the generic error text.
     */
    public static String getServerMessage(Context c, int stnum) {
        int id = c.getResources().getIdentifier("srvrmsg_num_" + stnum, "string", c.getPackageName());
        return c.getString(id != 0 ? id : R.string.login_act_err);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static void setKicked(Context c, boolean b) {
        prefs(c).edit().putBoolean("isKicked", b).apply();
    }

    public static void setShowedGiftVideo(Context c, boolean b) {
        prefs(c).edit().putBoolean("IsShowedGiftVideo", b).apply();
    }

    public static void setBlueTick(Context c, boolean b) {
        prefs(c).edit().putBoolean("BlueTick", b).apply();
    }

    public static String getUserFragResponse(Context c) {
        return prefs(c).getString("UserFragResponse", "");
    }

    /** The own-ad arrays (myads_*) arrive in the basic-info reply that UserFragment caches. */
    public static String getMyAds(Context c) {
        return getUserFragResponse(c);
    }
}
