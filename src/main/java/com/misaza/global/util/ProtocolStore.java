/*
 * Records acceptance of the protocols in private "protocols" preferences by storing a
 * caller-supplied time string under "protocolsTime".
 */
package com.misaza.global.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ProtocolStore {
    public static void saveProtocolTime(Context context, String now) {
        SharedPreferences sp = context.getSharedPreferences("protocols", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("protocolsTime",now);
        // commit writes synchronously, so a following hasAcceptedProtocols sees the value. Passing
        // null for now removes the key, which makes hasAcceptedProtocols return false again.
        editor.commit();
    }


    public static boolean hasAcceptedProtocols(Context context) {
        SharedPreferences sp = context.getSharedPreferences("protocols", Context.MODE_PRIVATE);
        String time = sp.getString("protocolsTime", null);
        // Any stored string counts as acceptance; its content is never checked.
        return null != time;
    }
}
