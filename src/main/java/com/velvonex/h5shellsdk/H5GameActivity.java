/*
 * Hosts an HTML5 game inside an X5 WebView behind a channel SDK. onCreate shows a loading text,
 * starts the X5 environment, builds the WebView, then initialises the channel. On channel success
 * it posts a signed JSON request for the game address and, when the server answers ret 1, swaps
 * the WebView in and loads that URL. The static isInit records the outcome and gates the
 * mir_on_resume and mir_on_pause script calls in the lifecycle methods. Lifecycle and result
 * callbacks are forwarded to ChannelInterface, and back presses go through the channel's exit
 * flow.
 */
package com.velvonex.h5shellsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.google.gson.Gson;
import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.TimeUtil;
import com.velvonex.h5shellsdk.utils.DeviceUtil;
import com.velvonex.h5shellsdk.utils.LogUtil;
import com.velvonex.h5shellsdk.utils.MapUtil;
import com.velvonex.h5shellsdk.utils.UrlInfo;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;

public class H5GameActivity extends Activity {

    private WebView mH5GameWebview;
    /**
     * Meta-data key read from the manifest's application block by getH5Address; its value is
     * handed to UrlInfo before any request is built.
     */
    private static final String H5_ADDRESS = "JH_H5_ADDRESS";

    public static final int IS_NOT_INIT = 0;
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAIL = 2;
    /**
     * Static, so it is shared by every instance of the activity; it stays IS_NOT_INIT until
     * channel init or the game-URL request settles, and onResume and onPause check it before
     * calling into the page.
     */
    public static int isInit = IS_NOT_INIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("onCreate");
        super.onCreate(savedInstanceState);

        ChannelInterface.onCreate(this);

        // Placeholder shown until the game URL arrives; it stays on screen if the request fails,
        // since only the success path replaces it with the WebView.
        TextView textView = new TextView(this);
        textView.setText("资源加载中, 请稍等...");
        textView.setTextColor(getResources().getColor(android.R.color.black));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        setContentView(textView);

        QbSdk.initX5Environment(getApplicationContext(), null);

        // initView must run before initVariable, because the init callback and later onResume both
        // dereference mH5GameWebview.
        initView();
        initVariable();
        initListener();
        Log.d("DeviceUtil.getDevice(this) = " + DeviceUtil.getDevice(this));
    }

    @Override
    protected void onRestart() {
        LogUtil.d("onRestart");
        super.onRestart();
        ChannelInterface.onRestart(this);
    }

    @Override
    protected void onStart() {
        LogUtil.d("onStart");
        super.onStart();
        ChannelInterface.onStart(this);
    }

    @Override
    protected void onResume() {
        LogUtil.d("onResume");
        super.onResume();
        ChannelInterface.onResume(this);

        // The script call is posted, so it runs on the UI thread only after this method, including
        // the WebView onResume below, has returned.
        if (isInit == INIT_SUCCESS) {
            mH5GameWebview.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("javascript:mir_on_resume()");
                    mH5GameWebview.loadUrl("javascript:mir_on_resume()");
                }
            });
        }

        mH5GameWebview.onResume();

    }

    @Override
    protected void onPause() {
        LogUtil.d("onPause");
        super.onPause();
        ChannelInterface.onPause(this);

        if (isInit == INIT_SUCCESS) {
            mH5GameWebview.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("javascript:mir_on_pause()");
                    mH5GameWebview.loadUrl("javascript:mir_on_pause()");
                }
            });
        }
        // As in onResume, the posted pause script runs only after WebView.onPause has already been
        // issued here.
        mH5GameWebview.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.d("onStop");
        super.onStop();
        ChannelInterface.onStop(this);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("onDestroy");
        super.onDestroy();
        ChannelInterface.onDestroy(this);
        // The WebView is released before System.exit(0) ends the process, which also means the
        // static isInit starts again at IS_NOT_INIT on the next launch.
        mH5GameWebview.destroy();
        System.exit(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("onWindowFocusChanged : " + hasFocus);
        // Immersive mode can be cleared while focus is away, so it is reapplied each time the
        // window regains focus.
        if (hasFocus) {
            hideBottomUIMenu();
        }
    }

    protected void hideBottomUIMenu() {
        // HONEYCOMB is API 11 and KITKAT API 19, so APIs 12 to 18 get hidden navigation and
        // fullscreen, 19 and later also get IMMERSIVE_STICKY, and 11 or lower are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void initListener() {

    }

    private void initView() {
        // The view is built here but not attached; it becomes the content view only once the game
        // URL has been received.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mH5GameWebview = new H5GameWebview(this);
        LogUtil.d("mH5GameWebview = " + mH5GameWebview);
    }

    private void initVariable() {
        LogUtil.d("init");
        UrlInfo.setH5Address(getH5Address());
        // The callback may fire later, so all follow-up work, including the HTTP request for the
        // game URL, happens inside it.
        ChannelInterface.init(this, true, new IDispatcherCb() {
            @Override
            public void onFinished(int errorCode, JSONObject obj) {
                if (errorCode == 0) {
                    LogUtil.d("init 初始化成功");
                    //获取H5游戏的地址
                    Map<String, Object> params = new TreeMap<>();
                    params.put("channel_id", ChannelInterface.getChannelID());
                    params.put("game_id", SdkInfo.getInstance().getGameId());
                    params.put("game_channel_id", ChannelInterface.getGameChannelId());
                    params.put("time", TimeUtil.unixTime());
                    // getSign runs before its result is inserted, so the signature covers only the
                    // four fields above; TreeMap keeps keys sorted, giving the JSON body the order
                    // channel_id, game_channel_id, game_id, sign, time.
                    params.put("sign", MapUtil.getSign(params));
                    LogUtil.d("GET_H5GAME_URL params = " + params);

                    Gson gson = new Gson();
                    StringEntity entity = new StringEntity(gson.toJson(params), "utf-8");
                    AsyncHttpClient client = new AsyncHttpClient();
                    // The activity is passed as the request context, and the body is the Gson JSON
                    // of params sent as application/json.
                    client.post(H5GameActivity.this, UrlInfo.getGetH5gameUrl(), entity, "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            LogUtil.d("response = " + response);
                            try {
                                // Only ret equal to 1 counts as success; game_url is read from the
                                // nested content object, and a missing key throws JSONException,
                                // which lands in the catch as INIT_FAIL.
                                if (response.getInt("ret") == 1) {
                                    Log.d("请求成功");
                                    String gameUrl = response.getJSONObject("content").getString("game_url");
                                    // The loading TextView is replaced before the URL is loaded,
                                    // and isInit is set last, so lifecycle script calls begin only
                                    // after loadUrl has been issued.
                                    setContentView(mH5GameWebview);
                                    mH5GameWebview.loadUrl(gameUrl);
                                    isInit = INIT_SUCCESS;
                                } else {
                                    Log.d("content>>>"+response.getString("content"));
                                    isInit = INIT_FAIL;
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                                isInit = INIT_FAIL;
                            }
                        }

                        // Two overloads cover errors with a JSON body and with a plain string
                        // body; both only log and set INIT_FAIL, leaving the loading text visible
                        // with no dialog.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.d("请求失败");
                            isInit = INIT_FAIL;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Log.d("请求失败");
                            isInit = INIT_FAIL;
                        }
                    });
                } else {
                    LogUtil.d("init 初始化失败");
                    // Only channel init failure shows a dialog; it is not cancelable, so its
                    // single button, which finishes the activity, is the only way out.
                    showInitFailedDialog();
                    isInit = INIT_FAIL;
                }
            }
        });
    }

    public String getH5Address() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data block, metaData is null and the thrown exception is caught,
            // returning null; if the block exists but lacks the key, String.valueOf receives a
            // null Object and returns the text "null".
            Object value = ai.metaData.get(H5_ADDRESS);

            return String.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("GameId meta-data not found: " + e.getMessage());
        }

        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent");
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Exit is delegated to the channel and super.onBackPressed is never called, so the
        // activity closes only through finish() in this callback or the dialog.
        ChannelInterface.exit(this, new IDispatcherCb() {
            @Override
            public void onFinished(int errorCode, JSONObject obj) {
                switch (errorCode) {
                    case 25:
                        LogUtil.d("channel has exit ui");
                        // For code 25, a content of 33, or no content at all since 33 is the
                        // default, returns without finishing; any other value finishes the
                        // activity.
                        if (obj.optInt("content", 33) == 33) {
                            return;
                        }
                        finish();
                        break;
                    case 26:
                        LogUtil.d("channel has not exit ui");
                        // For code 26 the app shows its own confirmation; any other code is
                        // ignored and the game keeps running.
                        showExitDialog();
                        break;
                    default:
                        break;
                }
            }

        });
    }

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setMessage("确定要退出游戏吗?")
                .create().show();

    }

    //初始化失败提示框
    private void showInitFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        })
                .setMessage("初始化失败")
                .create().show();
    }
}
