/*
 * Sets everything up in its one constructor, so JavaScript and the client are already in place
 * before any caller can load a URL.
 */
package com.velvonex.h5shellsdk;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The game's X5 WebView: JavaScript on for the game and its mir_on_pause/mir_on_resume hooks, and
 * every page load kept inside the view.
 */
public class H5GameWebview extends WebView {

    public H5GameWebview(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
