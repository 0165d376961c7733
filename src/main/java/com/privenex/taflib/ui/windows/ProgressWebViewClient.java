package com.privenex.taflib.ui.windows;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Hides the spinner of its AssetHtmlLoadTask once the WebView reports that the page has finished.
 */
public final class ProgressWebViewClient extends WebViewClient {
    public final AssetHtmlLoadTask loader;

    public ProgressWebViewClient(AssetHtmlLoadTask assetHtmlLoadTask) {
        this.loader = assetHtmlLoadTask;
    }

    /**
     * Fetches the spinner through the task's weak reference.
     */
    @Override
    public final void onPageFinished(WebView webView, String url) {
        ((ProgressBar) this.loader.progressBarRef.get()).setVisibility(View.INVISIBLE);
    }
}
