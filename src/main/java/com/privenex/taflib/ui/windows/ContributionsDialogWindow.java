/*
 * A default dialog window whose builder gets the given URL; fileName is always
 * "contributions.html".
 */
package com.privenex.taflib.ui.windows;

import android.content.Context;
import android.webkit.WebView;

public final class ContributionsDialogWindow extends DefaultDialogWindow {
    public final String fileName;
    public WebView webView;

    public ContributionsDialogWindow(Context context, String url) {
        super(context);
        this.defaultBuilder.url= url;
        this.fileName = "contributions.html";
    }
}
