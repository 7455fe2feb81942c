// Stand-in for the channel SDK (a channel's sign-in and payment layer): it logs each lifecycle
// call it is handed and answers init and exit with the codes set in its public fields.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;

import org.json.JSONObject;

public class ChannelInterface {

    private static final String TAG = "ChannelInterface";

    /** init's answer: 0 is success. */
    public static int initCode = 0;
    /** exit's answer: 25, the channel showed its own exit UI; 26, it has none. */
    public static int exitCode = 26;
    /** exit's "content", left out when null. */
    public static Integer exitContent = null;

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        Log.d(TAG, "init -> " + initCode);
        cb.onFinished(initCode, new JSONObject());
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        Log.d(TAG, "exit -> " + exitCode + ", content " + exitContent);
        cb.onFinished(exitCode, exitContent == null ? new JSONObject()
                : new JSONObject(Collections.singletonMap("content", exitContent)));
    }

    public static String getChannelID() {
        return "stub_channel";
    }

    public static String getGameChannelId() {
        return "stub_game_channel";
    }
}
