/*
 * Helpers the tests share, plus a runnable entry point: startServer binds the local H5GameServer
 * on the manifest's port, launch builds the activity and waits for init, and contentView and
 * loadedUrl read what ended up on screen. The server must be up before launch, because the tests
 * expect init's game-URL request to reach it, and it must be stopped afterwards to free the port.
 * launch follows the activity only through the static isInit flag, which it resets and then polls.
 */
package com.velvonex.h5shellsdk;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import h5server.H5GameServer;

import java.net.URI;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part (the H5 server, the launch, the main looper) and prints the log
 * and what the screen shows. Run with mvn -q test -Dtest=H5GameLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class H5GameLauncher {

    static final String GAME_URL = "http://127.0.0.1:8089/game/index.html";

    /** The stand-in H5 server on the manifest's JH_H5_ADDRESS port, the stand-in game id mapped. */
    static H5GameServer startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String address = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("JH_H5_ADDRESS");
        // Only the port is taken from the address; H5GameServer always binds the loopback
        // interface itself, whatever host the manifest names.
        H5GameServer server = new H5GameServer(URI.create(address).getPort(), Map.of("stub_game", GAME_URL));
        server.start();
        return server;
    }

    /** Starts the package's launcher activity and idles the main looper until init has ended. */
    static ActivityController<H5GameActivity> launch() throws InterruptedException {
        // Reset first, because isInit is static: a value left by an earlier launch would end the
        // wait loop at once.
        H5GameActivity.isInit = H5GameActivity.IS_NOT_INIT;
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the wait begins.
        ActivityController<H5GameActivity> controller = Robolectric.buildActivity(H5GameActivity.class, intent).setup();
        // Polls at most 300 times at 50 ms each, about 15 seconds, idling the main looper each
        // time so callbacks posted by the background fetch can run. If init never ends, the
        // controller is returned anyway, and isInit stays IS_NOT_INIT for the caller to see.
        for (int i = 0; i < 300 && H5GameActivity.isInit == H5GameActivity.IS_NOT_INIT; i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        return controller;
    }

    static View contentView(H5GameActivity activity) {
        // The first child of android.R.id.content is the view the activity passed to
        // setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String loadedUrl(H5GameWebview webview) {
        // getView gives the underlying android.webkit.WebView, whose Robolectric shadow records
        // the last URL loaded, or null if none was.
        return shadowOf((android.webkit.WebView) webview.getView()).getLastLoadedUrl();
    }

    @Test
    public void run() throws Exception {
        // Sends Log output, including ChannelInterface's lifecycle lines, to the console.
        ShadowLog.stream = System.out;
        H5GameServer server = startServer();
        try {
            View screen = contentView(launch().get());
            System.out.println("isInit = " + H5GameActivity.isInit);
            // On success the content view is the WebView; otherwise the tests expect the loading
            // TextView.
            if (screen instanceof H5GameWebview) {
                System.out.println("screen: H5GameWebview showing " + loadedUrl((H5GameWebview) screen));
            } else {
                System.out.println("screen: " + ((TextView) screen).getText());
            }
        } finally {
            server.stop();
        }
    }
}
