/*
 * Every read and write goes to one private SharedPreferences file, "hgsdk". Most methods are
 * aliases of getString, putString or remove, named by purpose, that choose the key. Example: the
 * game id for an account, or the record key for an order. Writes use apply, so a later read sees
 * them at once while the disk write happens in the background.
 */
package com.misaza.global.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.misaza.global.loading.LoadingController;

/**
 * The SDK's stored values. The account saved for a game (the tourist suid) sits under the game id,
 * a cached provider login under "hg.account.type." + type, a saved order under its record key.
 */
public class Prefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hgsdk", Context.MODE_PRIVATE);
    }

    /**
     * A value stored under another type reads as absent (LoginDialog reads "hgIsShowTourist" both
     * ways).
     */
    public static String getString(Context context, String key) {
        // Reads through getAll and instanceof because SharedPreferences.getString throws
        // ClassCastException when the stored value has another type.
        Object value = prefs(context).getAll().get(key);
        return value instanceof String ? (String) value : null;
    }

    public static String readString(Context context, String key) {
        return getString(context, key);
    }

    public static String getSavedString(Context context, String key) {
        return getString(context, key);
    }

    /**
     * These three read the same key, the game id, so they always agree.
     */
    public static String getGuestUid(Context context, String gameId) {
        return getString(context, gameId);
    }

    public static String getSavedUid(Context context, String gameId) {
        return getString(context, gameId);
    }

    public static String getGameUid(Context context, String gameId) {
        return getString(context, gameId);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        // apply reports no error; a failed disk write goes unnoticed.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void saveUid(Context context, String gameId, String uid) {
        putString(context, gameId, uid);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void clearAccount(Context context, String gameId) {
        remove(context, gameId);
    }

    public static void clearOrder(Context context, String orderNum) {
        // The key is derived from the order number by LoadingController.buildRecordKey.
        remove(context, LoadingController.buildRecordKey(orderNum));
    }

    public static void markOrderNotified(Context context, String orderNum) {
        // Recording that an order was notified means deleting its saved record.
        clearOrder(context, orderNum);
    }

    public static int getInt(Context context, String key, int defValue) {
        Object value = prefs(context).getAll().get(key);
        // A value stored under another type, such as a String, gives defValue instead of throwing.
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
