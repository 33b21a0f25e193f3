/*
 * Gives each job test a freshly reset host. setUpHost starts one GameServer for all tests and
 * clears the click throttles and every session listener, so nothing carries over between tests. It
 * then signs the package, builds a plain game Activity and initialises the SDK against that
 * server. The helpers replay what Android and the user would do, in order: launch starts
 * HgActivity from the intent the game recorded, click presses a view in the latest dialog,
 * answerProvider returns a result for the screen the SDK started, and finishSdk tears HgActivity
 * down. Each helper idles the main looper, so posted work and server replies are processed before
 * the test goes on.
 */
package com.misaza.global;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.misaza.global.session.SdkSession;
import com.misaza.global.util.AppContext;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.ProtocolStore;
import com.misaza.stub.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the job tests: a game activity with the SDK initialised against the server
 * stand-in, HgActivity started from the intent the SDK records, and the main looper idled while
 * replies come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static and created on first use, so every test in the run shares one server and one base
     * URL.
     */
    protected static GameServer server;
    protected Application app;
    protected Activity game;
    protected ActivityController<HgActivity> sdk;
    /**
     * Each Intent delivered to listener is appended here, and lastResult reads the newest one.
     */
    protected final List<Intent> results = new ArrayList<>();
    protected final OnResultListener listener = results::add;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = GameServer.demo(0);
        }
        // Zeroing the throttle timestamps keeps login and pay times from an earlier test from
        // affecting this one.
        ClickThrottle.lastLoginTime = 0;
        ClickThrottle.lastPayTime = 0;
        SdkSession.getInstance().setLoginUser(null).setLoginListener(null).setParkedThirdLogin(null)
                .setPayListener(null).setBindListener(null).setAccountChecked(false);
        AppContext.loginListener = null;
        app = RuntimeEnvironment.getApplication();
        // Writes a fixed signature into the package info that the package manager returns, before
        // init runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.init(game, new Config().setGameId("demo").setProductCode("demo").setProductKey("demo-product-key")
                .setUrlServer(server.baseUrl()).putThirdExtra("FB_APP_ID", "fb-app")
                .putThirdExtra("TWITTER_KEY", "tw-key").putThirdExtra("TWITTER_SECRET", "tw-secret"));
        // Setup returns only once the agreement links have arrived (or 5 s have passed), so init's
        // request is finished before a test begins.
        idleUntil(() -> SDKManager.getUserAgreement() != null);
    }

    /** Marks the agreements accepted, as a second start finds them. */
    protected void acceptProtocols() {
        ProtocolStore.saveProtocolTime(app, "1");
    }

    /** Starts HgActivity from the intent the SDK asked for, as Android would. */
    protected HgActivity launch() {
        // The SDK may start HgActivity from posted work, so this waits until the game holds a
        // started intent before taking it.
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        sdk = Robolectric.buildActivity(HgActivity.class, intent).setup();
        idle();
        return sdk.get();
    }

    /** Waits for the SDK's screen to finish, then lets Android destroy it. */
    protected void finishSdk() {
        idleUntil(() -> sdk.get().isFinishing());
        // Running the lifecycle through destroy lets HgActivity's teardown code run before the
        // test goes on.
        sdk.pause().stop().destroy();
        idle();
    }

    /**
     * Plays the provider's screen the SDK started for a result: it answers RESULT_OK with data.
     * Returns the screen's request code.
     */
    protected int answerProvider(Intent data) {
        // A one-element array, because the lambda can only capture effectively final locals yet
        // has to hand the match out.
        IntentForResult[] started = {null};
        // Plain startActivity calls are listed too (request code -1): skip them.
        idleUntil(() -> {
            IntentForResult next = shadowOf(sdk.get()).getNextStartedActivityForResult();
            if (next != null && next.requestCode >= 0) started[0] = next;
            return started[0] != null;
        });
        // Delivers RESULT_OK with data to the SDK activity for the intent it started, then idles
        // so the result is handled.
        shadowOf(sdk.get()).receiveResult(started[0].intent, Activity.RESULT_OK, data);
        idle();
        return started[0].requestCode;
    }

    /** A server on 127.0.0.1 that answers every request with the given non-200 status. */
    protected static HttpServer failingServer(int status) throws Exception {
        // Port 0 lets the system pick a free port. The length -1 sends the status with no body.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        s.start();
        return s;
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected void click(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    protected Intent lastResult() {
        // Returns null if no result has been delivered yet.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /** Logs in as a new tourist through the login screen and returns the login's result. */
    protected Intent loginAsTourist() {
        acceptProtocols();
        SDKManager.startLogin(game, listener);
        launch();
        // The tourist button only exists once the login dialog has been built, which can take
        // several looper turns.
        idleUntil(() -> dialog().findViewById(R.id.txt_tourist) != null);
        click(R.id.txt_tourist);
        finishSdk();
        return lastResult();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, 5 s at most. */
    protected void idleUntil(BooleanSupplier done) {
        // 250 rounds of an idle plus a 20 ms sleep give the 5 s bound, and the sleep lets replies
        // arriving on other threads come in. On timeout the loop simply ends, leaving the caller's
        // assertion to fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition holds processes anything the last reply posted.
        idle();
    }
}
