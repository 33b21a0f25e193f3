/*
 * Builds a WebView in code in place of a layout file, loads the url argument once on enter, and
 * checks every page that starts loading against two prefix arguments to end the pay through
 * finishWithResult.
 */
package com.misaza.global.ui.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misaza.global.ui.layout.manager.BaseLayout;

/**
 * The MyCard order page ("url"). Reaching "url_guard" ends the pay as paid with "hgOrderNum";
 * reaching "url_failed" ends it as failed.
 */
public class PayWebLayout extends BaseLayout {

    private WebView webView;

    public PayWebLayout(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void bindViews() {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                checkUrl(url);
            }
        });
        // Replaces the empty FrameLayout that makeView made for layout id 0.
        contentView = webView;
    }

    @Override
    public void onEnter() {
        webView.loadUrl((String) getArgument("url"));
    }

    private void checkUrl(String url) {
        String guardUrl = (String) getArgument("url_guard");
        String failedUrl = (String) getArgument("url_failed");
        if (url == null) {
            return;
        }
        // A prefix test, so the guard address followed by a query string still matches. An empty
        // or missing prefix turns its check off, and the guard is tested first when both match.
        if (!TextUtils.isEmpty(guardUrl) && url.startsWith(guardUrl)) {
            webView.stopLoading();
            finishWithResult(0, (String) getArgument("hgOrderNum"));
        } else if (!TextUtils.isEmpty(failedUrl) && url.startsWith(failedUrl)) {
            webView.stopLoading();
            // -2 marks failure here, as against 0 for paid and -1 for a cancel by the back key.
            finishWithResult(-2, null);
        }
    }
}
