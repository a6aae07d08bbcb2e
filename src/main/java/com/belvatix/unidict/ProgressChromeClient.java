/*
 * Forwards each page-load progress value, 0 to 100, from any web view it is attached to into the
 * owner activity's single shared progress bar.
 */
package com.belvatix.unidict;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient
{
    final WebNewActivity owner;


    ProgressChromeClient(WebNewActivity activity)
    {
        super();
        owner = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        owner.progressBar.setProgress(newProgress);
    }
}
