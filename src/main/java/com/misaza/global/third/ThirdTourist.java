/*
 * Performs a guest login. It reads the stored guest uid for the current game id, posts it as suid
 * to the tourist login endpoint, and returns the parsed UserProfileResponse to the
 * PayOrderCallback inside a PayExtras under login_result. configure reads nothing; the base
 * activity provides the context for prefs and HTTP.
 */
package com.misaza.global.third;

import android.app.Activity;
import android.util.Log;

import com.misaza.global.http.ReflectModelCallback;
import com.misaza.global.model.UserProfileResponse;
import com.misaza.global.config.Endpoints.ApiPath;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.data.PayExtras;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.HttpClient;
import com.misaza.global.util.Prefs;

import java.util.HashMap;
import java.util.Map;

public class ThirdTourist extends BaseThird {

    public ThirdTourist( Activity activity) {
        super(activity);
    }


    @Override
    public void login( final PayOrderCallback callback) {
        final String suid = Prefs.getGuestUid(this.getActivity(), SdkSession.getInstance()
                                                                 .getGameId());
        Map<String, Object> params = new HashMap<>();
        params.put("suid", suid);
        Log.d("hgsdk", "ThirdTourist login sUid:" + suid);

        // callback must be non-null, because both result branches call it without a check.
        HttpClient.post(this.getActivity(), ApiPath.TOURIST_LOGIN.getUrl(), params, new ReflectModelCallback<UserProfileResponse>(UserProfileResponse.class) {
            @Override
            public void onError(int errorCode, String msg) {
                AppLogger.info("hgsdk", "login onFailure");
                callback.onLoginError(ThirdType.TOURIST, msg);
            }

            @Override
            public void onSuccess(final UserProfileResponse response, boolean fromCache) {
                AppLogger.info("hgsdk", "login onSuccess");
                PayExtras extras = new PayExtras(ThirdTourist.this.getType());
                extras.put("login_result", response);
                // onLoginSuccess runs before the flag below is written, so code inside the
                // callback still reads hgIsFirstLaunch as 0 on the first successful guest login.
                callback.onLoginSuccess(ThirdType.TOURIST, extras);

                // Prefs returns the default 0 when the key was never written; after the first
                // successful login the flag becomes 1 and is never set back here.
                if (Prefs.getInt(ThirdTourist.this.getActivity(), "hgIsFirstLaunch",
                                 0) == 0) {
                    Prefs.putInt(ThirdTourist.this.getActivity(), "hgIsFirstLaunch", 1);
                }
            }
        });
    }

    /**
     * Guest login needs no settings, so the factory params are ignored.
     */
    @Override
    void configure( Map<String, Object> params) {
    }


    public ThirdType getType() {
        return ThirdType.TOURIST;
    }
}
