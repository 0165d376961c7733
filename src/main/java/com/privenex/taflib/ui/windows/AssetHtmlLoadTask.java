/*
 * Reads an HTML file from the app assets on a background thread and loads it into the WebView
 * inside a dialog. ProgressWebViewClient then hides the dialog's spinner when the page finishes
 * loading. The dialog and its views are held through weak references, so a running task does not
 * keep a closed dialog in memory.
 */
package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.privenex.killalm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public final class AssetHtmlLoadTask extends AsyncTask {
    public final WeakReference progressBarRef;
    public final WeakReference webViewRef;
    public final WeakReference dialogRef;

    public AssetHtmlLoadTask(Dialog dialog) {
        this.dialogRef = new WeakReference(dialog);
        // Looks up the spinner and the WebView once, when the task is built, so the dialog must
        // already hold its content views by then.
        this.progressBarRef = new WeakReference(dialog.findViewById(R.id.pbWaitSpinner));
        this.webViewRef = new WeakReference(dialog.findViewById(R.id.wvWebViewer));
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final void onPostExecute(Object result) {
        String html = (String) result;
        // Checks only the dialog; the WebView reference is assumed to live as long as the dialog
        // does.
        if (this.dialogRef.get() != null) {
            WebView webView = (WebView) this.webViewRef.get();
            webView.setWebViewClient(new ProgressWebViewClient(this));
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // The asset name is the first argument passed to execute.
        String assetName = ((String[]) params)[0];
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            Dialog dialog = (Dialog) this.dialogRef.get();
            if (dialog == null) {
                // Returns an empty page when the dialog has already been collected.
                return "";
            }
            InputStream input = dialog.getContext().getAssets().open(assetName);
            bufferedReader = new BufferedReader(new InputStreamReader(input));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    sb.append(readLine);
                    // readLine strips line endings, so each line is rejoined with "\n"; CRLF files
                    // come out with LF endings.
                    sb.append("\n");
                } else {
                    return sb.toString();
                }
            }
        } catch (IOException e) {
            // After a read error, control falls through to the final return, which delivers
            // whatever text was read, possibly none.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
