/*
 * Loads the URL passed as the "url" extra into the layout's WebView. initViews finds the view and
 * initData loads the page, so onCreate calls them in that order after setContentView.
 */
package com.drabedex.android.erge;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabedex.android.songsgroup2.R;

/**
 * Shows the page of the intent extra "url"; links open inside.
 */
public class CommonWebActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        // Without a WebViewClient, followed links would leave the app for a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_common_web);
        initViews();
        initData();
    }
}
