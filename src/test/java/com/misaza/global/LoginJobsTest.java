/*
 * Drives whole login journeys through the public SDKManager calls on a Robolectric game activity,
 * backed by the test server from SdkTestBase. The journeys cover tourist login, the first-run
 * protocols screen, the login dialog's buttons, the Facebook and Google flows, saving and binding
 * an account, suid and password login, switching accounts, logout and clearing data. Each flow
 * starts the SDK screen with launch() and plays the user or the provider by clicking views or
 * feeding activity results. It then closes the screen with finishSdk() and reads the Intents the
 * listener gathered in results. ClickThrottle.lastLoginTime is zeroed before each repeated login
 * because logins made close together are rejected. playFb, fbWindowOpened and registerFb are
 * static so that LoginRulesTest can reuse them.
 */
package com.misaza.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.misaza.global.config.Endpoints;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.ThirdController;
import com.misaza.global.ui.dialog.HelpSupportDialog;
import com.misaza.global.ui.dialog.LoginDialog;
import com.misaza.global.ui.dialog.MoreTouristDialog;
import com.misaza.global.ui.dialog.ProtocolsDialog;
import com.misaza.global.ui.dialog.RelationTipDialog;
import com.misaza.global.ui.dialog.SaveAccountDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.Prefs;
import com.misaza.global.util.ProtocolStore;
import com.misaza.global.widget.fancybuttons.DeviceIdProvider;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LoginJobsTest extends SdkTestBase {
    @Test
    public void startLoginAsTouristReachesListenerWithUidAndToken() {
        Intent result = loginAsTourist();
        // state 0 is success, and userType 0 marks a tourist; -9 is only a default that shows up
        // if an extra is missing.
        assertEquals(0, result.getIntExtra("state", -9));
        assertEquals(0, result.getIntExtra("userType", -9));
        assertFalse(result.getStringExtra("uid").isEmpty());
        assertFalse(result.getStringExtra("token").isEmpty());
    }

    /** Plays the Facebook app: its login screen, started for a result on HgActivity, returns the token. */
    static void playFb(SdkTestBase t, String token) {
        // The request code answerProvider returns is checked against the Facebook login's, so this
        // fails if the screen awaiting a result was some other one.
        assertEquals(LoginManager.REQUEST_CODE, t.answerProvider(new Intent().putExtra(LoginManager.EXTRA_TOKEN, token)));
    }

    /** Whether the latest screen started (Robolectric keeps them as a stack) is the Facebook login. */
    static boolean fbWindowOpened(SdkTestBase t) {
        // peek leaves the stack unchanged, so later checks see the same entry; null means nothing
        // was started for a result.
        ShadowActivity.IntentForResult last = shadowOf(t.sdk.get()).peekNextStartedActivityForResult();
        return last != null && last.requestCode == LoginManager.REQUEST_CODE;
    }

    /** Opens the login dialog (protocols accepted) and waits for its buttons. */
    private void openLoginDialog() {
        // Resets the shared login throttle so this login is not rejected for coming soon after an
        // earlier one.
        ClickThrottle.lastLoginTime = 0;
        // Protocols are marked accepted so the flow skips the protocols dialog and goes to the
        // login dialog.
        acceptProtocols();
        SDKManager.startLogin(game, listener);
        launch();
        awaitLoginDialog();
    }

    private void awaitLoginDialog() {
        // The activity check stops a LoginDialog tied to an earlier SDK activity from ending the
        // wait.
        idleUntil(() -> dialog() instanceof LoginDialog && ((LoginDialog) dialog()).getActivity() == sdk.get());
    }

    /** A Facebook account made through startLogin(type 3) and registerAccount; returns its login result. */
    static Intent registerFb(SdkTestBase t, String token) {
        t.acceptProtocols();
        // Provider 1 opens the Facebook login at once; a new account comes back parked (state 2)
        // until registerAccount is called.
        SDKManager.startLogin(t.game, 1, t.listener);
        t.launch();
        playFb(t, token);
        t.finishSdk();
        // The result count is taken first so the wait ends on registerAccount's own reply, not on
        // the earlier parked one.
        int n = t.results.size();
        SDKManager.registerAccount(t.game, t.listener);
        t.idleUntil(() -> t.results.size() > n);
        return t.lastResult();
    }

    @Test
    public void firstStartShowsProtocolsBackGivesMinusOneAcceptOpensLoginDialog() throws Exception {
        SDKManager.startLogin(game, listener);
        launch();
        // Nothing has been accepted yet, so the protocols dialog comes first; backing out ends the
        // flow with exactly one result, state -1.
        assertTrue(dialog() instanceof ProtocolsDialog);
        dialog().onBackPressed();
        finishSdk();
        assertEquals(1, results.size());
        assertEquals(-1, lastResult().getIntExtra("state", -9));

        ClickThrottle.lastLoginTime = 0;
        // Besides the login throttle, DeviceIdProvider's private static lastClickTime is zeroed by
        // reflection so the accept tap below is not held back by an earlier click.
        java.lang.reflect.Field click = DeviceIdProvider.class.getDeclaredField("lastClickTime");
        click.setAccessible(true);
        click.setLong(null, 0);
        SDKManager.startLogin(game, listener);
        launch();
        click(R.id.accept_tv);
        awaitLoginDialog();
        // Accepting leads straight to the login dialog with the Facebook button shown, records
        // consent locally, and registers the device id with the server.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.txt_facebook).getVisibility());
        assertTrue(ProtocolStore.hasAcceptedProtocols(app));
        assertTrue(server.agreements().contains(DeviceIdProvider.getDeviceId(app)));
    }

    @Test
    public void helpAndAgreementOpenFromLoginDialogAndFloatWindowSwitchesAccount() {
        openLoginDialog();
        click(R.id.txt_help);
        assertTrue(dialog() instanceof HelpSupportDialog);
        // The help dialog shows the configured support phone, and tapping its row starts
        // ACTION_DIAL with a tel: URI of that number.
        assertEquals("+1-555-0100", ((TextView) dialog().findViewById(R.id.txt_custom_phone)).getText().toString());
        click(R.id.layout_phone);
        Intent dial = shadowOf(sdk.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-555-0100", dial.getDataString());
        // Back returns to the login dialog, which is read through DialogManager from here on.
        click(R.id.img_back);
        // A tap on the first link opens its URL and nothing else: the line itself has no click.
        TextView line = DialogManager.getActiveDialog(sdk.get()).getView().findViewById(R.id.txt_user_agreement);
        assertFalse(line.hasOnClickListeners());
        ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[0].onClick(line);
        assertEquals(SDKManager.getUserAgreement(), shadowOf(sdk.get()).getNextStartedActivity().getDataString());
        assertTrue(DialogManager.getActiveDialog(sdk.get()) instanceof LoginDialog);
        // A tourist login ends the flow with state 0 and leaves the floating window on the game.
        DialogManager.getActiveDialog(sdk.get()).getView().findViewById(R.id.txt_tourist).performClick();
        finishSdk();
        assertEquals(0, lastResult().getIntExtra("state", -9));

        // The float view is the last view added to the game's window manager; its change button
        // starts the SDK screen in switch mode, type 6.
        List<View> floats = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        floats.get(floats.size() - 1).findViewById(R.id.btnChange).performClick();
        idle();
        assertEquals(6, shadowOf(game).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void facebookButtonOpensProviderThenSavedTokenLogsInStraight() throws Exception {
        openLoginDialog();
        click(R.id.txt_facebook);
        // Debug logging stays on while the provider answers, so the log check below shows the
        // token is not logged even in debug mode.
        SdkDebug.enabled = true;
        try {
            // Pausing and resuming around the answer mirrors the provider app taking the
            // foreground and then handing back.
            sdk.pause(); // the Facebook app comes to the front, then hands back its result
            playFb(this, "fb-button-token");
            sdk.resume();
        } finally {
            SdkDebug.enabled = false;
        }
        finishSdk();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("fb-button-token")));
        // The static controllers map, reached by reflection, must no longer hold the finished
        // activity, so no controller outlives its screen.
        java.lang.reflect.Field controllers = ThirdController.class.getDeclaredField("controllers");
        controllers.setAccessible(true);
        assertFalse(((Map<?, ?>) controllers.get(null)).containsKey(sdk.get()));
        Intent first = lastResult();
        assertEquals(0, first.getIntExtra("state", -9));
        // userType 1 marks a Facebook account.
        assertEquals(1, first.getIntExtra("userType", -9));

        openLoginDialog();
        click(R.id.txt_facebook);
        finishSdk();
        // The second tap uses the saved token, so no provider screen opens and the same uid comes
        // back as a second result.
        assertFalse(fbWindowOpened(this));
        assertEquals(2, results.size());
        assertEquals(0, lastResult().getIntExtra("state", -9));
        assertEquals(first.getStringExtra("uid"), lastResult().getStringExtra("uid"));
    }

    @Test
    public void googleAuthorizationCancelledWithoutDataFails() {
        acceptProtocols();
        SDKManager.startLogin(game, 2, listener);
        launch();
        // The account picker is up; Google's authorization screen (request 1003) comes back
        // cancelled, with no data.
        sdk.get().onActivityResult(1003, Activity.RESULT_CANCELED, null);
        finishSdk();
        // -2 marks failure, unlike the -1 given when the user backs out of the protocols or
        // guest-limit dialog.
        assertEquals(-2, lastResult().getIntExtra("state", -9));
    }

    @Test
    public void tooManyTouristAccountsShowsMoreTouristDialog() {
        // A limit of 0 makes the server refuse any new guest account; finally puts back 3 for the
        // other tests.
        server.touristLimit = 0;
        try {
            openLoginDialog();
            click(R.id.txt_tourist);
            idleUntil(() -> dialog() instanceof MoreTouristDialog);
            assertTrue(((TextView) dialog().findViewById(R.id.txt_content)).getText().toString().contains("guest accounts"));
            // txt_right dismisses the guest-limit dialog, ending the flow with state -1.
            click(R.id.txt_right);
            finishSdk();
            assertEquals(-1, lastResult().getIntExtra("state", -9));
        } finally {
            server.touristLimit = 3;
        }
    }

    @Test
    public void newThirdPartyAccountWithStoredTouristOffersSaveAccountAndBinds() {
        // A stored tourist plus a brand-new Facebook account brings up the save-account offer;
        // accepting it binds and then shows the relation tip.
        loginAsTourist();
        openLoginDialog();
        click(R.id.txt_facebook);
        playFb(this, "fb-save-token");
        idleUntil(() -> dialog() instanceof SaveAccountDialog);
        click(R.id.txt_right);
        idleUntil(() -> dialog() instanceof RelationTipDialog);
        finishSdk();
        assertEquals(2, results.size());
        assertEquals(0, lastResult().getIntExtra("state", -9));
        assertEquals(1, lastResult().getIntExtra("userType", -9));
        // After the bind, no tourist uid stays saved for game "demo".
        assertNull(Prefs.getSavedUid(app, "demo"));
    }

    @Test
    public void startLoginWithThirdParksUnregisteredUntilRegisterAccount() {
        Intent registered = registerFb(this, "fb-new-token");
        // The first result is state 2: the new Facebook account was parked unregistered before
        // registerAccount completed it.
        assertEquals(2, results.get(0).getIntExtra("state", -9));
        assertEquals(0, registered.getIntExtra("state", -9));
        assertEquals(1, registered.getIntExtra("userType", -9));
        assertFalse(registered.getStringExtra("uid").isEmpty());
        assertFalse(registered.getStringExtra("token").isEmpty());

        // With nothing left parked, a second registerAccount fails with -2.
        SDKManager.registerAccount(game, listener);
        idleUntil(() -> results.size() == 3);
        assertEquals(-2, lastResult().getIntExtra("state", -9));
    }

    @Test
    public void startLoginWithSuidUsesStoredSuidAndPassword() throws Exception {
        String uid = loginAsTourist().getStringExtra("uid");
        // Setting the password sends its own result, hence the wait for the second one.
        SDKManager.setAccountPassword(game, "secret", listener);
        idleUntil(() -> results.size() == 2);
        ClickThrottle.lastLoginTime = 0;
        SDKManager.startLoginWithSuid(game, "secret", listener);
        idleUntil(() -> results.size() == 3);
        Intent r = lastResult();
        assertEquals(0, r.getIntExtra("state", -9));
        assertEquals(uid, r.getStringExtra("uid"));
        assertFalse(r.getStringExtra("token").isEmpty());
        assertEquals(0, r.getIntExtra("userType", -9));
        // pwdStatus 1 reflects the password set above.
        assertEquals(1, r.getIntExtra("pwdStatus", -9));

        // A server that answers 204 makes the HTTP layer report an error, so the suid login fails
        // with -2; finally points the SDK back at the test server.
        com.sun.net.httpserver.HttpServer failing = failingServer(204);
        try {
            Endpoints.setBaseUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            ClickThrottle.lastLoginTime = 0;
            SDKManager.startLoginWithSuid(game, "secret", listener);
            idleUntil(() -> results.size() == 4);
            assertEquals(-2, lastResult().getIntExtra("state", -9));
        } finally {
            Endpoints.setBaseUrl(server.baseUrl());
            failing.stop(0);
        }

        // A wrong password is refused in a 200 reply, which carries no suid: the saved one stays.
        ClickThrottle.lastLoginTime = 0;
        SDKManager.startLoginWithSuid(game, "wrong", listener);
        idleUntil(() -> results.size() == 5);
        assertEquals(uid, Prefs.getSavedUid(app, "demo"));
    }

    @Test
    public void switchAccountReopensLoginScreensForStartLoginsListener() {
        SDKManager.switchAccount(game);
        // With nobody logged in, switchAccount starts no screen.
        assertNull(shadowOf(game).peekNextStartedActivity());

        String uid = loginAsTourist().getStringExtra("uid");
        SDKManager.switchAccount(game);
        launch();
        // Type 6 is switch mode: it shows the login dialog again and reports to the listener given
        // to startLogin.
        assertEquals(6, sdk.get().getIntent().getIntExtra("type", -1));
        awaitLoginDialog();
        click(R.id.txt_tourist);
        finishSdk();
        assertEquals(2, results.size());
        assertEquals(0, lastResult().getIntExtra("state", -9));
        // Choosing tourist again logs back into the same account, delivered as the second result.
        assertEquals(uid, lastResult().getStringExtra("uid"));
    }

    @Test
    public void switchAccountWithThirdOpensProviderWindowIgnoringCache() {
        // A token is already cached under provider 1's key, yet switchAccount opens the provider
        // window (type 5) regardless.
        Prefs.putString(app, "hg.account.type.1", "cached-token");
        SDKManager.switchAccount(game, 1, listener);
        launch();
        assertEquals(5, sdk.get().getIntent().getIntExtra("type", -1));
        playFb(this, "fb-switch-token");
        finishSdk();
        // The fresh token is a new, unregistered account, so the flow ends parked with state 2.
        assertEquals(2, lastResult().getIntExtra("state", -9));
    }

    @Test
    public void loginOutForgetsCachedProviderLoginAndUser() {
        String uid = registerFb(this, "fb-out-token").getStringExtra("uid");
        // Registration cached the provider token under the type key; loginOut removes it and ends
        // the session.
        assertEquals("fb-out-token", Prefs.getString(app, "hg.account.type.1"));
        SDKManager.loginOut(game);
        assertNull(Prefs.getString(app, "hg.account.type.1"));
        assertFalse(SdkSession.getInstance().isLoggedIn());

        ClickThrottle.lastLoginTime = 0;
        SDKManager.startLogin(game, 1, listener);
        launch();
        playFb(this, "fb-out-token");
        finishSdk();
        assertEquals(0, lastResult().getIntExtra("state", -9));
        // Logging in again through the provider window with the same token finds the same uid, so
        // logout forgot only the cache and not the account.
        assertEquals(uid, lastResult().getStringExtra("uid"));
    }

    @Test
    public void clearDataForgetsStoredAccount() {
        String uid = loginAsTourist().getStringExtra("uid");
        assertEquals(uid, Prefs.getSavedUid(app, "demo"));
        // clearData removes the saved uid, so the next tourist login creates a different account.
        SDKManager.clearData(game);
        assertNull(Prefs.getSavedUid(app, "demo"));
        ClickThrottle.lastLoginTime = 0;
        assertNotEquals(uid, loginAsTourist().getStringExtra("uid"));
    }

    @Test
    public void loginDialogShowListenerToldShownThenGone() {
        List<Boolean> shown = new ArrayList<>();
        // Each visibility change is recorded in order; the listener is set back to null in finally
        // so later tests are not affected.
        SDKManager.setLoginDlgShowListener(shown::add);
        try {
            loginAsTourist();
            assertEquals(Arrays.asList(true, false), shown);
        } finally {
            SDKManager.setLoginDlgShowListener(null);
        }
    }

    @Test
    public void touristButtonHiddenByStoredPreferenceUnlessForced() {
        // A stored flag of 0 hides the tourist button, and setShowTouristButton(true) overrides it
        // on the next dialog.
        Prefs.putInt(app, "hgIsShowTourist", 0);
        openLoginDialog();
        assertEquals(View.GONE, dialog().findViewById(R.id.txt_tourist).getVisibility());
        SDKManager.setShowTouristButton(true);
        openLoginDialog();
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.txt_tourist).getVisibility());
    }
}
