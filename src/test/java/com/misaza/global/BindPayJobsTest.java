/*
 * Robolectric tests that drive the bind, bind-state, password and pay flows through SDKManager
 * against the base class's local server. Each one starts the SDK activity with launch, answers
 * provider screens with answerProvider, and runs the main looper with idle or idleUntil. It then
 * checks the listener's result intents and the dialogs or views left on screen. Some steps point
 * Endpoints at a server that always fails, and the pay tests install a store key pair so that test
 * purchases verify.
 */
package com.misaza.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.trivialdrive.util.IabHelper;
import com.facebook.login.LoginManager;
import com.huawei.hms.iap.Iap;
import com.misaza.global.config.Endpoints;
import com.misaza.global.session.SdkSession;
import com.misaza.global.ui.dialog.AlreadyRelatedDialog;
import com.misaza.global.ui.dialog.BindDialog;
import com.misaza.global.ui.dialog.PayListDialog;
import com.misaza.global.ui.dialog.RelationDialog;
import com.misaza.global.ui.dialog.RelationFailedDialog;
import com.misaza.global.ui.dialog.RelationTipDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.Prefs;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;
import java.util.UUID;

public class BindPayJobsTest extends SdkTestBase {
    /**
     * The server's public key from before storeKey replaced it; restore puts it back.
     */
    private String savedKey;

    @After
    public void restore() {
        // Runs after every test, so a key swap, a moved base URL or a leftover test purchase never
        // leaks into the next test.
        if (savedKey != null) server.publicKey = savedKey;
        Endpoints.setBaseUrl(server.baseUrl());
        IabHelper.clearTestPurchases();
        Iap.clearTestPurchases();
    }

    private Intent fbResult() {
        // A random token per call, so each provider answer looks like a new Facebook account.
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-" + UUID.randomUUID());
    }

    private Object top() {
        // The dialog DialogManager treats as active, which can differ from the latest dialog
        // shown.
        return DialogManager.getActiveDialog(sdk.get());
    }

    private void startPay(String goodsId) {
        // Zeroing the pay time gets past the pay throttle, and clearing results makes the indexes
        // and counts below refer to this pay alone.
        ClickThrottle.lastPayTime = 0;
        results.clear();
        SDKManager.startPay(game, new OrderInfo().setGoodsId(goodsId).setCpOrder("cp-1").setRoleId("r1"), listener);
        launch();
    }

    /** A store key pair; the server sends its public half as "_p_". */
    private KeyPair storeKey() throws Exception {
        savedKey = server.publicKey;
        // 1024-bit RSA; the private half signs the test purchases and the public half is what the
        // server sends, so their signatures check out.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        server.publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        return pair;
    }

    private View content() {
        // The first child of the content frame is the view the activity last set with
        // setContentView.
        return ((ViewGroup) sdk.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void clickDialog(int id) {
        // Clicks in the dialog shown last, then runs the queued main-thread work.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private void clickTop(int id) {
        ((Dialog) top()).findViewById(id).performClick();
        idle();
    }

    @Test
    public void startBindListsAccountsThenBindsFacebook() throws Exception {
        SDKManager.startBind(game);
        launch();
        // Without a login the bind screen closes at once and shows the login-first toast.
        assertTrue(sdk.get().isFinishing());
        assertEquals(app.getString(R.string.hg_str_login_before), ShadowToast.getTextOfLatestToast());

        loginAsTourist();
        SDKManager.startBind(game);
        launch();
        assertTrue(top() instanceof AlreadyRelatedDialog);
        TextView fbStatus = ((Dialog) top()).findViewById(R.id.txt_isRelation_fb);
        // The Facebook status is filled in asynchronously, so the test waits for the related text
        // before clicking.
        idleUntil(() -> fbStatus.getText().toString().contains(app.getString(R.string.hg_str_relation)));

        HttpServer failing = failingServer(503);
        try {
            clickTop(R.id.layout_relate_fb);
            // The base URL is moved only after the click and before the provider answers, so only
            // the bind request hits the failing server.
            Endpoints.setBaseUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            answerProvider(fbResult());
            idleUntil(() -> top() instanceof RelationFailedDialog);
            assertTrue(top() instanceof RelationFailedDialog);
        } finally {
            failing.stop(0);
            // Restored in finally so the rest of the test and later tests reach the real server
            // even if an assertion fails.
            Endpoints.setBaseUrl(server.baseUrl());
        }
        // Leaving the failure dialog returns to the account list.
        clickTop(R.id.txt_right);
        assertTrue(top() instanceof AlreadyRelatedDialog);

        clickTop(R.id.layout_relate_fb);
        answerProvider(fbResult());
        idleUntil(() -> top() instanceof RelationTipDialog);
        assertTrue(top() instanceof RelationTipDialog);
        // After a successful bind the tip shows and the activity then finishes by itself.
        idleUntil(() -> sdk.get().isFinishing());
        assertTrue(sdk.get().isFinishing());

        SDKManager.getBindState(game, listener);
        idleUntil(() -> lastResult().hasExtra("bindState"));
        // A bind-state query afterwards reports the new Facebook bind as 1.
        assertEquals(1, new JSONObject(lastResult().getStringExtra("bindState")).getInt("fbBind"));
    }

    @Test
    public void startBindWithProviderReportsBoundType() {
        SDKManager.startBind(game, 1, listener);
        launch();
        // Without a login the listener gets state -2 straight away.
        assertEquals(-2, lastResult().getIntExtra("state", -9));
        assertTrue(sdk.get().isFinishing());

        loginAsTourist();
        results.clear();
        SDKManager.startBind(game, 1, listener);
        launch();
        answerProvider(fbResult());
        idleUntil(() -> !results.isEmpty());
        assertEquals(0, lastResult().getIntExtra("state", -9));
        // The reported user type is the provider type passed to startBind, here 1, answered with a
        // Facebook token.
        assertEquals(1, lastResult().getIntExtra("userType", -9));
        assertTrue(sdk.get().isFinishing());
    }

    @Test
    public void refusedBindKeepsTheGuestAccountAndUser() {
        // Another game account holds this Facebook account.
        LoginJobsTest.registerFb(this, "fb-taken");

        // Zeroed so the tourist login is not refused by the login throttle.
        ClickThrottle.lastLoginTime = 0;
        String suid = loginAsTourist().getStringExtra("uid");
        SDKManager.startBind(game, 1, listener);
        launch();
        answerProvider(new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-taken"));
        // Waits until four results in all have arrived, counting the login's and the refused
        // bind's.
        idleUntil(() -> results.size() == 4);
        // Both the saved uid for the game and the session user must still be the tourist's after
        // the refusal.
        assertEquals(suid, Prefs.getSavedUid(app, "demo"));
        assertEquals(suid, SdkSession.getInstance().getLoginUser().getSuid());
    }

    @Test
    public void getBindStateGivesTheRawReply() throws Exception {
        SDKManager.getBindState(game, listener);
        // Asserted without idling: with no login the -2 comes back synchronously.
        assertEquals(-2, lastResult().getIntExtra("state", -9));

        String suid = loginAsTourist().getStringExtra("uid");
        results.clear();
        SDKManager.getBindState(game, listener);
        idleUntil(() -> !results.isEmpty());
        assertEquals(0, lastResult().getIntExtra("state", -9));
        JSONObject state = new JSONObject(lastResult().getStringExtra("bindState"));
        assertEquals(suid, state.getString("suid"));
        assertEquals(0, state.getInt("fbBind"));

        HttpServer failing = failingServer(503);
        Endpoints.setBaseUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            SDKManager.getBindState(game, listener);
            idleUntil(() -> results.size() == 2);
            // A failing server also gives -2; the base URL is put back by restore.
            assertEquals(-2, lastResult().getIntExtra("state", -9));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void setAccountPasswordOnceOnly() {
        SDKManager.setAccountPassword(game, "secret1", listener);
        // Without a login: -2 at once.
        assertEquals(-2, lastResult().getIntExtra("state", -9));

        loginAsTourist();
        results.clear();
        SDKManager.setAccountPassword(game, "secret1", listener);
        idleUntil(() -> !results.isEmpty());
        assertEquals(0, lastResult().getIntExtra("state", -9));

        // A login with the password gives a user whose password is set.
        ClickThrottle.lastLoginTime = 0;
        SDKManager.startLoginWithSuid(game, "secret1", listener);
        idleUntil(() -> results.size() == 2);
        // A login with the suid and the new password reports the password as set.
        assertEquals(1, lastResult().getIntExtra("pwdStatus", -9));
        SDKManager.setAccountPassword(game, "secret2", listener);
        // A second set is refused synchronously with -1, since the logged-in user already has a
        // password.
        assertEquals(-1, lastResult().getIntExtra("state", -9));
    }

    @Test
    public void payNeedsLoginAndHasItsOwnThrottle() {
        SDKManager.startPay(game, new OrderInfo().setGoodsId("gems_60"), listener);
        assertEquals(-2, lastResult().getIntExtra("state", -9));
        // Without a login the pay call fails at once with "need login".
        assertEquals("need login", lastResult().getStringExtra("msg"));
        SDKManager.startPay(game, new OrderInfo().setGoodsId("gems_60"), listener);
        // The immediate second call adds no result: the pay throttle swallowed it.
        assertEquals(1, results.size());

        ClickThrottle.lastPayTime = 0;
        ClickThrottle.lastLoginTime = System.currentTimeMillis();
        SDKManager.startPay(game, new OrderInfo().setGoodsId("gems_60"), listener);
        // With the pay time zeroed and the login time just set, the call is answered, so the login
        // time does not hold back pay.
        assertEquals(2, results.size());

        // Started with no one logged in (as after the process was restarted), the pay screen closes.
        sdk = Robolectric.buildActivity(HgActivity.class, new Intent(app, HgActivity.class).putExtra("type", 2)).setup();
        // Rebuilding the activity directly with type 2 while no one is logged in closes the pay
        // screen.
        assertTrue(sdk.get().isFinishing());
    }

    @Test
    public void payWithGoogleFromTheListIsPaidAndNotified() throws Exception {
        loginAsTourist();
        Prefs.putInt(app, "isPoint", 1);
        // The Google test purchase for gems_60 is signed with the new store key.
        IabHelper.setTestPurchase("gems_60", "GPA.0001", storeKey().getPrivate());
        startPay("gems_60");
        idleUntil(() -> sdk.get().findViewById(R.id.commit) != null);
        // The pay grid lists three channels.
        assertEquals(3, ((GridView) sdk.get().findViewById(R.id.gridview)).getAdapter().getCount());

        sdk.get().onBackPressed();
        clickDialog(R.id.btnSure);
        // Confirming with btnSure on the back-press dialog keeps the pay screen open and reports
        // nothing.
        assertTrue(results.isEmpty());
        sdk.get().findViewById(R.id.commit).performClick();
        // An empty intent is enough as the provider's answer; the purchase comes from the test
        // store.
        answerProvider(new Intent());
        idleUntil(() -> results.size() == 2);

        String order = results.get(0).getStringExtra("order");
        // The first result, state 1, carries the order, and the second, state 0, repeats the same
        // order once the server has it paid.
        assertEquals(1, results.get(0).getIntExtra("state", -9));
        assertEquals(0, results.get(1).getIntExtra("state", -9));
        assertEquals(order, results.get(1).getStringExtra("order"));
        assertTrue(server.paid(order));
        assertTrue(sdk.get().isFinishing());
    }

    @Test
    public void payUnpaidCancelledOrWithoutChannelFails() {
        loginAsTourist();
        startPay("gems_60");
        idleUntil(() -> sdk.get().findViewById(R.id.commit) != null);
        sdk.get().onBackPressed();
        clickDialog(R.id.btnCancle);
        // btnCancle on the back-press dialog ends the pay with -1 and closes the screen.
        assertEquals(-1, lastResult().getIntExtra("state", -9));
        assertTrue(sdk.get().isFinishing());

        startPay("gems_60");
        idleUntil(() -> sdk.get().findViewById(R.id.commit) != null);
        sdk.get().findViewById(R.id.commit).performClick();
        answerProvider(new Intent());
        idleUntil(() -> !results.isEmpty());
        // With no test purchase installed, the empty provider answer ends as -2.
        assertEquals(-2, lastResult().getIntExtra("state", -9));

        startPay("no_such_goods");
        idleUntil(() -> !results.isEmpty());
        // Unknown goods fail with -2 and close the screen.
        assertEquals(-2, lastResult().getIntExtra("state", -9));
        assertTrue(sdk.get().isFinishing());
    }

    @Test
    public void payWithMyCardPageEndsPaidAtTheCallbackUrl() throws Exception {
        loginAsTourist();
        startPay("gems_60");
        idleUntil(() -> sdk.get().findViewById(R.id.commit) != null);
        GridView grid = sdk.get().findViewById(R.id.gridview);
        // Position 2 opens a group picker dialog instead of selecting directly.
        grid.performItemClick(null, 2, 2);
        idle();
        // A cancelled group picker leaves nothing chosen: each commit asks again.
        for (int i = 0; i < 2; i++) {
            Dialog asked = ShadowDialog.getLatestDialog();
            asked.cancel();
            sdk.get().findViewById(R.id.commit).performClick();
            idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof PayListDialog);
            assertNotSame(asked, ShadowDialog.getLatestDialog());
        }
        GridView picker = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Picking the first entry in the picker selects it.
        picker.performItemClick(null, 0, 0);
        // Advances the main looper clock by 100 ms so work posted with a delay runs before the
        // commit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        sdk.get().findViewById(R.id.commit).performClick();
        idleUntil(() -> content() instanceof WebView);

        WebView web = (WebView) content();
        String page = shadowOf(web).getLastLoadedUrl();
        // The callback URL differs from the page URL only in its path segment.
        String done = page.replace("mycard/page", "mycard/done");
        // Fetching the callback URL from the test itself makes the server mark the order paid.
        try (InputStream in = new URL(done).openStream()) {
            in.readAllBytes();
        }
        // Reporting the callback URL to the WebViewClient as a page start is what ends the pay in
        // the SDK.
        shadowOf(web).getWebViewClient().onPageStarted(web, done, null);
        idle();
        // "order=" is 6 characters long, so this takes the rest of the URL; for example
        // "…/mycard/page?order=abc" gives "abc".
        String order = page.substring(page.indexOf("order=") + 6);
        assertEquals(0, lastResult().getIntExtra("state", -9));
        assertEquals(order, lastResult().getStringExtra("order"));
        assertTrue(server.paid(order));
        assertTrue(sdk.get().isFinishing());
    }

    @Test
    public void touristsFirstHmsPurchaseOffersToBind() throws Exception {
        // A fresh goods id per run, registered on the server just for this test.
        String goods = "hms_" + UUID.randomUUID();
        server.addPayType(goods, 11, "Coins", 1.99, "USD", true);
        loginAsTourist();
        Iap.setTestPurchase(goods, "HMS.0001", storeKey().getPrivate());
        startPay(goods);
        answerProvider(new Intent());
        idleUntil(() -> results.size() == 2);
        String order = results.get(0).getStringExtra("order");
        assertEquals(1, results.get(0).getIntExtra("state", -9));
        assertEquals(0, results.get(1).getIntExtra("state", -9));
        assertTrue(server.paid(order));

        // After a tourist's purchase the bind prompt is the active dialog.
        assertTrue(top() instanceof BindDialog);
        // Accepting the prompt opens the provider list.
        clickTop(R.id.txt_right);
        assertTrue(top() instanceof RelationDialog);
        clickTop(R.id.layout_relate_fb);
        answerProvider(fbResult());
        idleUntil(() -> top() instanceof RelationTipDialog);
        assertTrue(top() instanceof RelationTipDialog);
        // One provider answer, one bind: a second bind's reply would open a second tip.
        long end = System.currentTimeMillis() + 500;
        // Waits half a second of wall-clock time so a late second bind reply would have time to
        // show a second tip.
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RelationTipDialog).count());
    }
}
