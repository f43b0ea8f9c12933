/*
 * Hosts a full-screen web page whose URL and title choice arrive as intent extras, with one back
 * rule shared by the on-screen button and the hardware key. onCreate looks up every view by name
 * through the ResourceIds loader, so that loader must be set before any other method runs; finish
 * also uses it for the exit animation. The WebViewClient lets DialogHelper claim links first and
 * shows or hides the progress bar around each page load.
 */
package com.lanvavik.theme.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.collect.DialogHelper;
import app.collect.ResourceIds;

public class WebViewActivity extends Activity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleView;
    private WebView webView;
    ProgressBar progressBar;

    ResourceIds resourceLoader;

    @Override
    public void finish() {
        // The custom animation pair is applied right after super.finish so it replaces the default
        // exit transition for this close.
        super.finish();
        overridePendingTransition(resourceLoader.getAnimId("window_translate_in"), resourceLoader.getAnimId("window_translate_out"));
    }

    @Override
    public void onClick(View view) {
        // The back control steps back through page history and only closes the screen when no
        // earlier page is left.
        if (view.getId() == this.resourceLoader.getViewId("ll_webview_back")) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved first because every layout, view and string below is looked up by name through
        // it.
        resourceLoader = ResourceIds.getInstance(this.getApplicationContext());
        setContentView(resourceLoader.getLayoutId("theme_web_view"));
        backLayout = findViewById(resourceLoader.getViewId("ll_webview_back"));
        titleView = findViewById(resourceLoader.getViewId("tv_webview_text"));
        progressBar = findViewById(resourceLoader.getViewId("pb_loading"));
        webView = findViewById(resourceLoader.getViewId("wv_content"));
        backLayout.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing extra reads as 0, so the user agreement title is the default; any non-zero
        // value shows the privacy policy title.
        int fromSource = getIntent().getIntExtra("fromSource", 0);
        if (fromSource == 0) {
            titleView.setText(resourceLoader.getStringId("user_Agreement"));
        } else {
            titleView.setText(resourceLoader.getStringId("privacy_policy"));
        }
        Intent intent = getIntent();
        String urlString = intent.getStringExtra("urlString");
        webView.loadUrl(urlString);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the WebView from loading the link itself; otherwise the
                // default handling decides.
                if (DialogHelper.interceptUrl(WebViewActivity.this, webView, url, resourceLoader)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                if (progressBar != null) {
                    // The bar shows while a page loads.
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (progressBar != null) {
                    // Hidden again once loading ends, pairing with the show in onPageStarted.
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back follows the same history-first rule as the on-screen back control.
        if (keyCode != KeyEvent.KEYCODE_BACK || !webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        webView.goBack();
        return true;
    }
}
