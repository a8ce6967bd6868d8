/*
 * Shows the page named by the intent's "url" extra in a full-screen WebView with JavaScript
 * enabled, and reports start and stop to GAUtil.
 */
package com.zalnetra.subway;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class BrowserActivity extends AppCompatActivity {
    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(param);

        webView = new WebView(this);

        layout.addView(webView, param);
        setContentView(layout);

        webView.getSettings().setJavaScriptEnabled(true);

        url = getIntent().getStringExtra("url");

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

    }

    @Override
    protected void onStart() {
        super.onStart();
        GAUtil.activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GAUtil.activityStop(this);
    }

}
