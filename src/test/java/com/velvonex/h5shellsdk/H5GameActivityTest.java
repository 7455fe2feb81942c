/*
 * Robolectric tests that drive H5GameActivity through H5GameLauncher against a local H5GameServer
 * and the ChannelInterface class, choosing each outcome through that class's static init and exit
 * codes and the SdkInfo game id. By default the channel init succeeds, exit answers 26 with no
 * content, and stub_game maps to GAME_URL. These values and H5GameActivity.isInit are static and
 * outlive a test, so setUp puts them back every time. Each test gets its own server, which is
 * stopped afterwards so the port is free for the next one.
 */
package com.velvonex.h5shellsdk;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.velvonex.h5shellsdk.H5GameLauncher.contentView;
import static com.velvonex.h5shellsdk.H5GameLauncher.launch;
import static com.velvonex.h5shellsdk.H5GameLauncher.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ijunhai.sdk.common.util.SdkInfo;
import com.velvonex.h5shellsdk.utils.MapUtil;

import h5server.H5GameServer;

import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import prj.chameleon.channelapi.ChannelInterface;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {

    private H5GameServer server;

    @Before
    public void setUp() throws Exception {
        ChannelInterface.initCode = 0;
        ChannelInterface.exitCode = 26;
        ChannelInterface.exitContent = null;
        SdkInfo.getInstance().setGameId("stub_game");
        // Started before any launch, so the game-URL request that the tests expect during init
        // finds the server already listening.
        server = H5GameLauncher.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchLoadsTheGameUrlFromTheServer() throws Exception {
        // launch() has already waited for init to end, so on success the content view is the
        // WebView.
        H5GameWebview webview = (H5GameWebview) contentView(launch().get());
        assertEquals(H5GameActivity.INIT_SUCCESS, H5GameActivity.isInit);
        assertEquals(H5GameLauncher.GAME_URL, loadedUrl(webview));
        assertTrue(webview.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void failedFetchKeepsTheLoadingText() throws Exception {
        // The server has no URL for this id and answers ret 0, so the fetch fails even though the
        // sign is correct.
        SdkInfo.getInstance().setGameId("unknown_game");
        assertLoadingTextAfterFailure(launch().get());
        // The second failure path: nothing is listening on the port at all.
        server.stop();
        // Restored so that the later launch fails only because the server is down.
        SdkInfo.getInstance().setGameId("stub_game");
        assertLoadingTextAfterFailure(launch().get());
    }

    private static void assertLoadingTextAfterFailure(H5GameActivity activity) {
        assertEquals(H5GameActivity.INIT_FAIL, H5GameActivity.isInit);
        assertEquals("资源加载中, 请稍等...", ((TextView) contentView(activity)).getText().toString());
    }

    /** Checks the latest dialog's message and the button's label, then clicks it. */
    private static void click(String message, int which, String label) {
        // Only the most recent dialog is read, so call this right after the action that opens the
        // dialog being checked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        Button button = dialog.getButton(which);
        assertEquals(label, button.getText().toString());
        button.performClick();
        // Runs any work the click posted, so finishing or dismissal is visible to the next
        // assertion.
        idleMainLooper();
    }

    @Test
    public void failedChannelInitShowsADialogThatOnlyExits() throws Exception {
        // Any init code other than 0 counts as a failure, as this test expects.
        ChannelInterface.initCode = 1;
        H5GameActivity activity = launch().get();
        assertEquals(H5GameActivity.INIT_FAIL, H5GameActivity.isInit);
        // Not cancelable, so back cannot dismiss the dialog; its positive button is the only way
        // out.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        click("初始化失败", BUTTON_POSITIVE, "退出游戏");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeReachTheGameOnlyOnceItIsLoaded() throws Exception {
        ChannelInterface.initCode = 1;
        ActivityController<H5GameActivity> controller = launch();
        controller.pause().resume();
        idleMainLooper();
        // With init failed, no javascript: URL may have reached the WebView; the field is read by
        // reflection because the test has no other handle on it here.
        assertNull(loadedUrl(ReflectionHelpers.getField(controller.get(), "mH5GameWebview")));

        ChannelInterface.initCode = 0;
        controller = launch();
        H5GameWebview webview = (H5GameWebview) contentView(controller.get());
        controller.pause();
        // Idled so that any load the pause posted has run before the check.
        idleMainLooper();
        assertEquals("javascript:mir_on_pause()", loadedUrl(webview));
        controller.resume();
        idleMainLooper();
        assertEquals("javascript:mir_on_resume()", loadedUrl(webview));
    }

    @Test
    public void backPressFollowsTheChannelsExitCode() throws Exception {
        H5GameActivity activity = launch().get();
        activity.onBackPressed();
        // With exit code 26 the activity shows its own confirm dialog, and the positive button
        // (continue) must leave it running.
        click("确定要退出游戏吗?", BUTTON_POSITIVE, "继续游戏");
        assertFalse(activity.isFinishing());
        // Code 25 leaves the choice to the content value: as asserted below, 33 keeps the game
        // running and 1 finishes it.
        ChannelInterface.exitCode = 25;
        ChannelInterface.exitContent = 33;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ChannelInterface.exitContent = 1;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        ChannelInterface.exitCode = 26;
        // A fresh activity, because the first one is already finishing.
        activity = launch().get();
        activity.onBackPressed();
        click("确定要退出游戏吗?", BUTTON_NEGATIVE, "退出游戏");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void focusGainHidesTheSystemBars() throws Exception {
        H5GameActivity activity = launch().get();
        activity.onWindowFocusChanged(true);
        // All three flags are expected together: the status and navigation bars hide, and sticky
        // immersive mode brings them back only briefly.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void h5AddressComesFromTheManifest() throws Exception {
        // The same JH_H5_ADDRESS meta-data that startServer reads for the port, so the server and
        // the activity always agree on it.
        assertEquals("http://127.0.0.1:8089", launch().get().getH5Address());
    }

    @Test
    public void signIsTheMd5OfTheSortedEntries() {
        // A TreeMap sorts its keys, so a is signed before b even though it was inserted second.
        Map<String, Object> params = new TreeMap<>();
        params.put("b", "x");
        params.put("a", 1);
        // md5("a=1&b=x"), from md5sum
        assertEquals("6585055f1c6843313bebc3b76f94ee57", MapUtil.getSign(params));
    }
}
