/*
 * Checks how the response models turn JSON text into getter values, using plain JUnit. Each case
 * builds a model, calls parseJson with a literal reply and then reads its getters. The cases pin
 * the defaults: settings fields stay at 0 or null until a control object appears, and after that
 * missing strings read as empty. The envelope code falls back to 0, profile and user-info strings
 * fall back to empty, and user info keeps the reply text as given.
 */
package com.misaza.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.SettingsResponse;
import com.misaza.global.model.UserInfoResponse;
import com.misaza.global.model.UserProfileResponse;

import org.junit.Test;

/** The models' JSON parsing (plain JUnit: org.json comes with android-all). */
public class ModelRulesTest {
    @Test
    public void settingsReadOnlyWithControl() throws Exception {
        // Without a control object the helpInfo and thirdLoginConfig sections are not read either,
        // so tel and the wechat appId stay null even though the JSON carries them.
        SettingsResponse bare = new SettingsResponse();
        bare.parseJson("{\"code\":0,\"helpInfo\":{\"tel\":\"1\"},\"thirdLoginConfig\":{\"wechat\":{\"appId\":\"w\"}}}");
        assertEquals(0, bare.getQkLogin());
        assertNull(bare.getTel());
        assertNull(bare.getWechatAppId());

        SettingsResponse full = new SettingsResponse();
        // Once control is present, keys it lacks (google_login) read as 0, and strings missing
        // under helpInfo and wechat read as empty rather than null.
        full.parseJson("{\"code\":0,\"control\":{\"qk_login\":1,\"fb_login\":1,\"twitter_login\":1},"
                + "\"helpInfo\":{\"tel\":\"1\",\"userAgrUrl\":\"u\"},\"thirdLoginConfig\":{\"wechat\":{\"appId\":\"w\"}}}");
        assertEquals(1, full.getQkLogin());
        assertEquals(1, full.getFbLogin());
        assertEquals(0, full.getGoogleLogin());
        assertEquals(1, full.getTwitterLogin());
        assertEquals("1", full.getTel());
        assertEquals("", full.getEmail());
        assertEquals("u", full.getUserAgreementUrl());
        assertEquals("w", full.getWechatAppId());
        assertEquals("", full.getWechatAppSecret());

        SettingsResponse noHelp = new SettingsResponse();
        // Control alone is enough here: with no helpInfo at all, tel reads as empty, not null.
        noHelp.parseJson("{\"code\":0,\"control\":{\"qk_login\":1}}");
        assertEquals(1, noHelp.getQkLogin());
        assertEquals("", noHelp.getTel());
    }

    @Test
    public void envelopeProfileAndUserInfoDefaults() throws Exception {
        ApiResponse envelope = new ApiResponse();
        // A reply with no code key still parses, and getCode falls back to 0.
        envelope.parseJson("{\"msg\":\"hi\"}");
        assertEquals(0, envelope.getCode());

        UserProfileResponse profile = new UserProfileResponse();
        profile.parseJson("{\"code\":2}");
        assertEquals(2, profile.getCode());
        assertEquals("", profile.getSuid());
        assertEquals("", profile.getAccessToken());
        assertEquals(0, profile.getUserType());

        String reply = "{\"code\":0,\"uid\":\"u1\",\"fbBind\":1,\"fbNickName\":\"fb_x\"}";
        UserInfoResponse info = new UserInfoResponse();
        info.parseJson(reply);
        // getRawJson returns exactly the string that was handed to parseJson.
        assertEquals(reply, info.getRawJson());
        assertEquals(1, info.getFbBind());
        assertEquals("", info.getGoogleNickName());
    }
}
