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
        // The transition is set after super.finish() so it applies to this activity's closing, and
        // every finish path gets it, including back.
        super.finish();
        overridePendingTransition(resourceLoader.getAnimId("window_translate_in"), resourceLoader.getAnimId("window_translate_out"));
    }

    @Override
    public void onClick(View view) {
        // The back control steps back through the page history first and closes the activity only
        // when there is nothing to go back to.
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
        resourceLoader = ResourceIds.getInstance(this.getApplicationContext());
        setContentView(resourceLoader.getLayoutId("theme_web_view"));
        backLayout = (LinearLayout) findViewById(resourceLoader.getViewId("ll_webview_back"));
        titleView = (TextView) findViewById(resourceLoader.getViewId("tv_webview_text"));
        progressBar = (ProgressBar) findViewById(resourceLoader.getViewId("pb_loading"));
        webView = (WebView) findViewById(resourceLoader.getViewId("wv_content"));
        backLayout.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing extra reads as 0, so the agreement title is the default, and any other value
        // shows the privacy policy title.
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
            public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // A true result from interceptUrl means the link was handled there, and the
                // WebView does not load it.
                if (DialogHelper.interceptUrl(WebViewActivity.this, webView, str, resourceLoader)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, str);
            }

            @Override
            public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                super.onPageStarted(webView, str, bitmap);
                if (progressBar != null) {
                    // 0 is View.VISIBLE, so the bar shows while a page loads.
                    progressBar.setVisibility(0);
                }
            }

            @Override
            public final void onPageFinished(WebView webView, String str) {
                super.onPageFinished(webView, str);
                if (progressBar != null) {
                    // 8 is View.GONE.
                    progressBar.setVisibility(8);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 4 is KeyEvent.KEYCODE_BACK, so hardware back follows the same history-first rule as the
        // on-screen back control.
        if (i != 4 || !webView.canGoBack()) {
            return super.onKeyDown(i, keyEvent);
        }
        webView.goBack();
        return true;
    }
}
