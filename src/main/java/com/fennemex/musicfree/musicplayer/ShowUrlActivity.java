/*
 * Opens a web page inside the app under a toolbar with an up arrow; onCreate reads both the title
 * and the address from the starting intent's extras.
 */
package com.fennemex.musicfree.musicplayer;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of extra "KEY_SHOW_URL" under a toolbar titled by extra "KEY_HEADER"; links
 * open inside the page.
 */
public class ShowUrlActivity extends DBFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_url);
        setupToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setActionBarTitle(getIntent().getStringExtra("KEY_HEADER"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Scripts on the loaded page are allowed to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes the WebView load clicked links itself instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("KEY_SHOW_URL"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
