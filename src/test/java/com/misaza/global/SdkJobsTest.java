/*
 * Runs top-level SDKManager calls against the shared game server from SdkTestBase and checks what
 * each one visibly does. Init must keep its own copy of the Config and fetch the agreement links,
 * and the device id must not change between calls. Facebook share results must reach the caller's
 * callback, the AGConnect overlay must apply, the main-screen report must reach the server, and
 * the version fields are fixed. Server-side effects are seen by comparing the server's
 * per-endpoint request counts before and after a call, with idleUntil driving the main looper
 * until the replies land.
 */
package com.misaza.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.share.widget.ShareDialog;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.misaza.global.config.Endpoints;
import com.misaza.global.session.SdkSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdkJobsTest extends SdkTestBase {
    @Test
    public void initCopiesConfigSetsUrlAndFetchesAgreements() {
        int inits = server.count("c_init");
        SdkSession session = SdkSession.getInstance();
        // The session links and the base URL are cleared first, so the values asserted below can
        // only come from this init call and not from the one in setUpHost.
        session.setUserAgreementUrl(null);
        session.setPrivacyUrl(null);
        session.setRuleUrl(null);
        Endpoints.setBaseUrl(null);
        Config mine = new Config().setGameId("demo").setProductCode("demo").setProductKey("demo-product-key")
                .setUrlServer(server.baseUrl()).putThirdExtra("FB_APP_ID", "fb-app");
        SDKManager.init(game, mine);
        // Changing the Config after init must leave the SDK's values alone, which shows that init
        // kept a separate copy.
        mine.setGameId("changed").setUrlServer("http://127.0.0.1:1/");
        assertNotSame(mine, SDKManager.getConfig());
        assertEquals("demo", SDKManager.getConfig().getGameId());
        assertEquals(server.baseUrl(), SDKManager.getConfig().getUrlServer()[0]);
        // Waits for both the last agreement link and a c_init request beyond the count taken at
        // the start.
        idleUntil(() -> SDKManager.getGameManagementAgreement() != null && server.count("c_init") > inits);
        assertEquals(server.baseUrl() + "agreement/user", SDKManager.getUserAgreement());
        assertEquals(server.baseUrl() + "agreement/privacy", SDKManager.getPrivacyAgreement());
        assertEquals(server.baseUrl() + "agreement/rule", SDKManager.getGameManagementAgreement());
        assertTrue(server.count("c_init") > inits);
    }

    @Test
    public void deviceIdIsStable() {
        String id = SDKManager.getDeviceID(game);
        assertFalse(id.isEmpty());
        assertEquals(id, SDKManager.getDeviceID(game));
    }

    @Test
    public void facebookShareReportsOkAndCancel() {
        List<Boolean> shared = new ArrayList<>();
        // All three share kinds report to the same list. Each answerShare must directly follow its
        // open call, because it takes the next activity started for a result.
        SDKManager.openFBShareLink(game, "https://example.com/p", "t", "c", "https://example.com/i.png", shared::add);
        answerShare(Activity.RESULT_OK);
        SDKManager.openFBSharePhoto(game, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), shared::add);
        answerShare(Activity.RESULT_CANCELED);
        SDKManager.openFBShareVideo(game, Uri.parse("file:///sdcard/v.mp4"), shared::add);
        answerShare(Activity.RESULT_OK);
        // OK, cancel, OK give true, false, true, in call order.
        assertEquals(Arrays.asList(true, false, true), shared);
    }

    /** Plays the Facebook share screen: the game forwards the result it gets to the SDK. */
    private void answerShare(int resultCode) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ShareDialog.REQUEST_CODE, started.requestCode);
        // Every answer carries the same post id extra, so the true or false result comes from the
        // result code alone.
        SDKManager.onFBActivityResult(game, started.requestCode, resultCode,
                new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
    }

    @Test
    public void initAGConnectOverlaysTheAsset() {
        // The two keys read back below are the values initAGConnect lays over the bundled asset.
        SDKManager.initAGConnect(app);
        assertEquals("108001", AGConnectServicesConfig.fromContext(app).getString("client/app_id"));
        assertEquals("connect-dre.example.com", AGConnectServicesConfig.fromContext(app).getString("agcgw/url"));
    }

    @Test
    public void createMainCountsMain() {
        // The count is taken first, and the check demands exactly one new c_main request, not
        // merely more.
        int before = server.count("c_main");
        SDKManager.createMain(game);
        idleUntil(() -> server.count("c_main") > before);
        assertEquals(before + 1, server.count("c_main"));
    }

    @Test
    public void versionInfo() {
        // Fixed values that the SDK reports as they are.
        assertEquals(1, SDKManager.getVersionCode());
        assertEquals("1.0.0", SDKManager.getVersionName());
        assertEquals("20170920", SDKManager.getVersionDate());
        assertEquals("v1.0.0-1-20170921", SDKManager.getVersionDesc());
    }
}
