/*
 * Checks SDK rules below the full journeys: the shared login throttle, config validation on init,
 * HgActivity's dispatch on its type extra, the result Intents SdkSession builds for login, bind,
 * pay and logout, and the provider-token cache with its fallback. Tests call SdkSession and
 * SDKManager directly and read the Intents gathered by SdkTestBase's listener.
 */
package com.misaza.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.misaza.global.config.Endpoints;
import com.misaza.global.model.UserProfileResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.ui.dialog.ProtocolsDialog;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.Prefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginRulesTest extends SdkTestBase {
    /**
     * Parses the JSON the same way a server reply is parsed; parseJson declares a checked
     * exception, hence throws Exception.
     */
    private static UserProfileResponse user(String json) throws Exception {
        UserProfileResponse u = new UserProfileResponse();
        u.parseJson(json);
        return u;
    }

    @Test
    public void loginThrottleSharesOneWindowAndRejectedCallKeepsListener() {
        List<Intent> other = new ArrayList<>();
        acceptProtocols();
        SDKManager.startLogin(game, listener);
        // The first startLogin passes the throttle and starts the SDK screen.
        assertNotNull(shadowOf(game).getNextStartedActivity());
        SDKManager.startLogin(game, other::add);
        SDKManager.startLogin(game, 1, other::add);
        SDKManager.startLoginWithSuid(game, "pwd", other::add);
        // Every login variant made within the window is rejected, so nothing more has been
        // started.
        assertNull(shadowOf(game).getNextStartedActivity());
        // 3400 ms after the last login is still inside the window, while 3600 ms below is outside,
        // so the window ends between the two.
        ClickThrottle.lastLoginTime = System.currentTimeMillis() - 3400;
        SDKManager.startLogin(game, 1, other::add);
        assertNull(shadowOf(game).getNextStartedActivity());
        // the rejected calls left startLogin's listener in place
        SdkSession.getInstance().noticeLogout();
        // Logout reports to the current login listener; state -1 arriving on the first listener
        // shows the rejected calls did not replace it.
        assertEquals(-1, lastResult().getIntExtra("state", -9));
        assertTrue(other.isEmpty());

        ClickThrottle.lastLoginTime = System.currentTimeMillis() - 3600;
        SDKManager.startLogin(game, 1, other::add);
        // Type 3 is startLogin with a provider.
        assertEquals(3, shadowOf(game).getNextStartedActivity().getIntExtra("type", -1));
        SDKManager.switchAccount(game, 1, other::add); // not throttled
        assertEquals(5, shadowOf(game).getNextStartedActivity().getIntExtra("type", -1));
        List<Intent> later = new ArrayList<>();
        ClickThrottle.lastLoginTime = 0;
        SDKManager.startLoginWithSuid(game, "pwd", later::add);
        idleUntil(() -> !later.isEmpty());
        // With the throttle reset, the suid login runs and replies exactly once, to its own
        // listener.
        assertEquals(1, later.size());
        assertTrue(other.isEmpty()); // the rejected startLoginWithSuid sent nothing
    }

    @Test
    public void configValidationLogsOnlyTheFirstMissingField() {
        // Debug mode is needed for the validation warnings to reach the log.
        SdkDebug.enabled = true;
        try {
            ShadowLog.clear();
            // The first config lacks gameId and the second lacks urlServer; each init logs only
            // its first missing field.
            SDKManager.init(game, new Config().setProductCode("demo").setUrlServer(server.baseUrl()));
            SDKManager.init(game, new Config().setGameId("demo").setProductCode("demo").setProductKey("k"));
            List<String> warned = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mConfig")) {
                if (item.type == Log.WARN) warned.add(item.msg);
            }
            assertEquals(List.of("not config [gameId] param", "not config [urlServer] param"), warned);
            // The second init is still applied: no base URL is set and productKey becomes "k".
            assertNull(Endpoints.getBaseUrl());
            assertEquals("k", SDKManager.getConfig().getProductKey());
        } finally {
            SdkDebug.enabled = false;
        }
    }

    @Test
    public void hgActivityDispatchesOnType() {
        SdkSession.getInstance().setLoginListener(listener);
        ActivityController<HgActivity> none = Robolectric.buildActivity(HgActivity.class, new Intent(app, HgActivity.class)).setup();
        // With no type extra, the activity finishes at once and sends no result.
        assertTrue(none.get().isFinishing());
        none.pause().stop().destroy();
        assertTrue(results.isEmpty());

        HgActivity bind = Robolectric.buildActivity(HgActivity.class, new Intent(app, HgActivity.class).putExtra("type", 1)).setup().get();
        assertTrue(bind.isFinishing());
        // Type 1 with nobody logged in finishes with the log-in-first toast.
        assertEquals(app.getString(R.string.hg_str_login_before), ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(HgActivity.class, new Intent(app, HgActivity.class).putExtra("type", 3).putExtra("third", 1)).setup();
        // Type 3 with a provider still shows the protocols dialog first, because none have been
        // accepted.
        assertTrue(dialog() instanceof ProtocolsDialog);
    }

    @Test
    public void sessionResultIntents() throws Exception {
        SdkSession s = SdkSession.getInstance();
        UserProfileResponse fb = user("{\"suid\":\"77\",\"uid\":\"u77\",\"accessToken\":\"tk\",\"userType\":1}");
        // The reset clears bindClickAfterLogin, so the flag checked below comes from this login.
        ClickThrottle.reset();
        s.setLoginUser(fb).setLoginListener(listener);
        s.noticeLoginResult(0, "ok");
        s.noticeLoginResult(0, "again");
        // Only the first login notice reaches the listener, and the second is dropped.
        assertEquals(1, results.size());
        Intent r = lastResult();
        assertEquals(0, r.getIntExtra("state", -9));
        assertEquals("77", r.getStringExtra("uid"));
        assertEquals("tk", r.getStringExtra("token"));
        assertEquals(1, r.getIntExtra("userType", -9));
        assertTrue(ClickThrottle.bindClickAfterLogin); // first login, not a tourist, no stored suid

        ClickThrottle.reset();
        s.setBindListener(listener);
        // For bind too, only the first notice is delivered, and its userType is the value passed
        // in, 2.
        s.noticeBindResult(0, "bound", 2);
        s.noticeBindResult(-2, "lost", 0);
        assertEquals(2, results.size());
        assertEquals(2, lastResult().getIntExtra("userType", -9));
        assertTrue(ClickThrottle.bindClickAfterLogin);

        s.setPayListener(listener);
        // Pay state 1 puts the order id into order, and a failure puts the text into msg with no
        // order; every pay notice is delivered, giving four results.
        s.noticePayResult(1, "HG1");
        assertEquals("HG1", lastResult().getStringExtra("order"));
        s.noticePayResult(-2, "failed");
        assertEquals("failed", lastResult().getStringExtra("msg"));
        assertNull(lastResult().getStringExtra("order"));
        s.noticePayResult(0, "HG2");
        assertEquals(4, results.size());

        s.setLoginUser(null).setLoginListener(listener);
        s.noticeLogout();
        // Logout with no user still tells the listener, with state -1.
        assertEquals(-1, lastResult().getIntExtra("state", -9));
        s.setLoginUser(fb).setLoginListener(listener);
        s.noticeLogout();
        s.noticeLogout();
        // With a user, logout reports state 0 and that user's uid; the second logout is not
        // delivered, leaving six results.
        assertEquals(6, results.size());
        assertEquals(0, lastResult().getIntExtra("state", -9));
        assertEquals("77", lastResult().getStringExtra("uid"));
    }

    @Test
    public void registrationCachesUnderTypeKeysAndNextLoginUsesTheCache() {
        acceptProtocols();
        SDKManager.startLogin(game, 1, listener);
        launch();
        LoginJobsTest.playFb(this, "fb-cache-token");
        finishSdk();
        SDKManager.registerAccount(game, listener);
        idleUntil(() -> results.size() == 2);
        // Registration stores the token under hg.account.type.1 and the extra data, here an empty
        // JSON object, under the same key plus "extra".
        assertEquals("fb-cache-token", Prefs.getString(app, "hg.account.type.1"));
        assertEquals("{}", Prefs.getString(app, "hg.account.type.1extra"));

        ClickThrottle.lastLoginTime = 0;
        SDKManager.startLogin(game, 1, listener);
        launch();
        finishSdk();
        // The next provider login uses the cache: no provider window opens, and the uid matches
        // the registered one.
        assertFalse(LoginJobsTest.fbWindowOpened(this));
        assertEquals(0, lastResult().getIntExtra("state", -9));
        assertEquals(results.get(1).getStringExtra("uid"), lastResult().getStringExtra("uid"));
    }

    @Test
    public void failingCachedLoginFallsBackToProviderWindow() throws Exception {
        // The cached token's login is made to fail below, which forces the fallback.
        Prefs.putString(app, "hg.account.type.1", "stale-token");
        acceptProtocols();
        HttpServer failing = failingServer(204); // not 200: the HTTP layer reports an error
        try {
            Endpoints.setBaseUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            SDKManager.startLogin(game, 1, listener);
            launch();
            // playFb checks the request code, which proves the provider window opened after the
            // cached login failed; the fresh token cannot reach the server either, so the flow
            // ends with -2.
            LoginJobsTest.playFb(this, "fb-fallback-token");
            finishSdk();
            assertEquals(-2, lastResult().getIntExtra("state", -9));
        } finally {
            Endpoints.setBaseUrl(server.baseUrl());
            failing.stop(0);
        }
    }
}
