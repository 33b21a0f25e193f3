/*
 * Plays the game's side of the SDK: onCreate builds the Config and calls init, createMain and
 * startLogin, and the login callback asks for bind state only after a successful login. Every
 * activity result is passed on to SDKManager.
 */
package com.misaza.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.misaza.global.Config;
import com.misaza.global.SDKManager;

/**
 * The example game: it does the host's part and no more. It fills Config (the server from the
 * "hg.server" setting), starts the SDK and its login, and prints what its listeners receive.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config config = new Config().setGameId("demo").setProductCode("demo").setProductKey("demo-product-key")
                .setUrlServer(System.getProperty("hg.server", "http://127.0.0.1:8080/"));
        config.putThirdExtra("FB_APP_ID", "demo-fb-app");
        SDKManager.init(this, config);
        SDKManager.createMain(this);
        SDKManager.setLoginDlgShowListener(show -> System.out.println("[game] login dialog shown: " + show));
        SDKManager.startLogin(this, data -> {
            print("login", data);
            // state 0 means success; a missing state reads as -1, so no bind request follows.
            if (data.getIntExtra("state", -1) == 0) {
                SDKManager.getBindState(this, bind -> print("bind state", bind));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.onFBActivityResult(this, requestCode, resultCode, data);
    }

    static void print(String what, Intent data) {
        // Prints "{}" when the intent carries no extras.
        System.out.println("[game] " + what + ": " + (data.getExtras() == null ? "{}" : data.getExtras().toString()));
    }
}
