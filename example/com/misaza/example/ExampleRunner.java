/*
 * Runs the example as one JUnit test: a system property passes the server address to GameActivity,
 * the intent GameActivity starts is used to build HgActivity, and that activity's dialogs are
 * printed and tapped through ShadowDialog. Between steps, idleUntil lets replies from other
 * threads reach the main looper.
 */
package com.misaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misaza.global.HgActivity;
import com.misaza.global.R;
import com.misaza.stub.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the example under Robolectric: starts the server stand-in (unless
 * -Dhg.server names one), gives the package a signing certificate, launches GameActivity, starts
 * the activities the SDK asks for, prints each screen and taps through to a tourist login.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void run() throws Exception {
        GameServer server = null;
        // Set before GameActivity is built, since its onCreate reads hg.server; a server given
        // from outside is left running at the end.
        if (System.getProperty("hg.server") == null) {
            server = GameServer.demo(0);
            System.setProperty("hg.server", server.baseUrl());
        }
        System.out.println("[host] server: " + System.getProperty("hg.server"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082016f30820119a003020102")};

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Robolectric records the started intent without launching it, so HgActivity is built here
        // from that same intent.
        Intent start = shadowOf(game).getNextStartedActivity();
        ActivityController<HgActivity> sdk = Robolectric.buildActivity(HgActivity.class, start).setup();
        showScreen("first screen");
        click(R.id.accept_tv);
        // The next dialog appears only after posted replies have run, so the test waits before
        // reading it.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_tourist) != null);
        showScreen("login screen");
        click(R.id.txt_tourist);
        idleUntil(() -> sdk.get().isFinishing());
        sdk.pause().stop().destroy();
        // The condition is never true, so this always idles the full 100 rounds, about 5 s,
        // letting late callbacks reach the game's listeners.
        idleUntil(() -> false);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The view must exist and be a TextView, since its text is printed before the click.
     */
    private static void click(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        System.out.println("[host] tap " + ((TextView) view).getText());
        view.performClick();
    }

    private static void showScreen(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        System.out.println("[host] " + title + ": " + dialog.getClass().getSimpleName() + texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Hidden views, INVISIBLE or GONE, are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Idles the main looper while replies come back on the executor threads, 5 s at most. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so a true condition returns at once; after
        // 100 rounds the method returns silently and the caller goes on.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
