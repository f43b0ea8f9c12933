/*
 * Robolectric tests for the web page screen. fromSource picks the title and urlString is the page
 * loaded. The progress bar shows while a page loads and hides when it finishes. The back key and
 * back button step back through the WebView history before closing the screen. A mailto: link
 * becomes a mail intent, or the no-app alert, instead of being loaded. Because Robolectric's
 * WebView loads no pages, the tests fetch the activity's WebViewClient from the shadow and call
 * its callbacks themselves.
 */
package com.lanvavik.theme.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanvavik.theme.HttpClientTestRunner;
import com.lanvavik.theme.neon_1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(HttpClientTestRunner.class)
public class WebViewActivityTest {

    private static final String PAGE = "http://static.themes.example/theme/privacypolicy.html";
    private static final String LINK = "http://static.themes.example/theme/useragreement.html";
    private WebViewActivity web;
    private WebView view;
    private WebViewClient client;

    private void open(int fromSource) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("fromSource", fromSource).putExtra("urlString", PAGE);
        web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        view = web.findViewById(R.id.wv_content);
        // Read after setup, so this is the client the activity installed while being created.
        client = shadowOf(view).getWebViewClient();
    }

    /** A link tapped in the page, as the WebView hands it to its client. */
    private boolean follow(String url) {
        // The proxy answers getUrl only and returns null for every other method. The client under
        // test may therefore only call getUrl, since a method with a primitive result would throw
        // on the null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> "getUrl".equals(method.getName()) ? Uri.parse(url) : null);
        return client.shouldOverrideUrlLoading(view, request);
    }

    private void backKey() {
        // A back press is sent as a down then an up event, as a real key press gives.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private String title() {
        return ((TextView) web.findViewById(R.id.tv_webview_text)).getText().toString();
    }

    @Test
    public void showsPageAndGoesBackThroughHistoryBeforeClosing() {
        open(1);
        assertEquals(web.getString(R.string.privacy_policy), title());
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        View bar = web.findViewById(R.id.pb_loading);
        // The load is acted out by calling the callbacks directly; nothing waits for a real page.
        client.onPageStarted(view, PAGE, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        client.onPageFinished(view, PAGE);
        assertEquals(View.GONE, bar.getVisibility());

        // History is built by hand: the page first, then the link once follow returned false,
        // which leaves loading to the WebView.
        shadowOf(view).pushEntryToHistory(PAGE);
        assertFalse(follow(LINK));
        shadowOf(view).pushEntryToHistory(LINK);
        // With two entries, back returns to PAGE and keeps the screen open.
        backKey();
        assertFalse(web.isFinishing());
        assertEquals(PAGE, view.getUrl());
        shadowOf(view).pushEntryToHistory(LINK);
        web.findViewById(R.id.ll_webview_back).performClick();
        assertFalse(web.isFinishing());
        assertEquals(PAGE, view.getUrl());
        // Only PAGE is left in history now, so the back button closes the screen.
        web.findViewById(R.id.ll_webview_back).performClick();
        assertTrue(web.isFinishing());

        open(0);
        assertEquals(web.getString(R.string.user_Agreement), title());
        // A fresh activity has no history, so the back key finishes it at once.
        backKey();
        assertTrue(web.isFinishing());
    }

    @Test
    public void mailtoLinkBecomesMailIntent() throws Exception {
        open(1);
        String link = "mailto:privacy@vendor.example?subject=Data%20request&body=Hello";
        // true means the client handled the link itself. With no mail app registered, it starts
        // nothing and shows the no-app alert.
        assertTrue(follow(link));
        assertNull(shadowOf(web).getNextStartedActivity());
        ManageActivityTest.assertNoAppDialog(web);

        ManageActivityTest.installMailApp(web);
        assertTrue(follow(link));
        Intent mail = shadowOf(web).getNextStartedActivity();
        ManageActivityTest.assertMail("privacy@vendor.example", mail);
        // The query parameters come back URL-decoded as subject and text extras, while the address
        // without the query becomes the mailto: data.
        assertEquals("Data request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The loaded page is unchanged, because the mailto: link was never loaded.
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
    }
}
