/*
 * Handles taps on the five-segment switch by showing one of the owner activity's five web views
 * and hiding the rest. Segment p maps to web view p + 1, to addUrl[p] and to dictionaryType 16 +
 * p, matching the tabs initUI labels with web dictionaries 16 to 20. Each view is loaded only
 * while it has no page yet, so a tab keeps its page and in-view navigation across switches.
 */
package com.belvatix.unidict;

import android.view.View;

import lib.kingja.switchbutton.SwitchMultiButton;

class SiteSwitchListener implements SwitchMultiButton.OnSwitchListener {

    final WebNewActivity owner;

    SiteSwitchListener(WebNewActivity activity)
    {
        owner = activity;
    }

    @Override
    public void onSwitch(int position, String tabText) {
        // A position outside 0 to 4 matches no case, so nothing is loaded and visibility stays as
        // it was.
        switch (position) {
            case 0:
                // A view counts as unloaded when its URL is null, empty or about:blank; for
                // example, the first switch to segment 2 loads addUrl[2] into view 3, and a later
                // switch back only toggles visibility.
                if (owner.mWebView1.getUrl() == "" || owner.mWebView1.getUrl() == null ||
                        owner.mWebView1.getUrl().equals("about:blank"))
                    owner.mWebView1.loadUrl(owner.urlFilter(owner.addUrl[position]));

                // dictionaryType records the id of the dictionary now shown, here 16, the same id
                // init used to build addUrl[0].
                owner.dictionaryType = 16;
                owner.mWebView1.setVisibility(View.VISIBLE);
                owner.mWebView2.setVisibility(View.GONE);
                owner.mWebView3.setVisibility(View.GONE);
                owner.mWebView4.setVisibility(View.GONE);
                owner.mWebView5.setVisibility(View.GONE);

                break;
            case 1:
                if (owner.mWebView2.getUrl() == "" || owner.mWebView2.getUrl() == null ||
                        owner.mWebView2.getUrl().equals("about:blank"))
                    owner.mWebView2.loadUrl(owner.urlFilter(owner.addUrl[position]));
                owner.dictionaryType = 17;
                owner.mWebView1.setVisibility(View.GONE);
                owner.mWebView2.setVisibility(View.VISIBLE);
                owner.mWebView3.setVisibility(View.GONE);
                owner.mWebView4.setVisibility(View.GONE);
                owner.mWebView5.setVisibility(View.GONE);

                break;
            case 2:
                if (owner.mWebView3.getUrl() == "" || owner.mWebView3.getUrl() == null ||
                        owner.mWebView3.getUrl().equals("about:blank"))
                    owner.mWebView3.loadUrl(owner.urlFilter(owner.addUrl[position]));
                owner.dictionaryType = 18;
                owner.mWebView1.setVisibility(View.GONE);
                owner.mWebView2.setVisibility(View.GONE);
                owner.mWebView3.setVisibility(View.VISIBLE);
                owner.mWebView4.setVisibility(View.GONE);
                owner.mWebView5.setVisibility(View.GONE);

                break;
            case 3:
                if (owner.mWebView4.getUrl() == "" || owner.mWebView4.getUrl() == null ||
                        owner.mWebView4.getUrl().equals("about:blank"))
                    owner.mWebView4.loadUrl(owner.urlFilter(owner.addUrl[position]));
                owner.dictionaryType = 19;
                owner.mWebView1.setVisibility(View.GONE);
                owner.mWebView2.setVisibility(View.GONE);
                owner.mWebView3.setVisibility(View.GONE);
                owner.mWebView4.setVisibility(View.VISIBLE);
                owner.mWebView5.setVisibility(View.GONE);
                break;

            case 4:
                if (owner.mWebView5.getUrl() == "" || owner.mWebView5.getUrl() == null ||
                        owner.mWebView5.getUrl().equals("about:blank"))
                    owner.mWebView5.loadUrl(owner.urlFilter(owner.addUrl[position]));
                owner.dictionaryType = 20;
                owner.mWebView1.setVisibility(View.GONE);
                owner.mWebView2.setVisibility(View.GONE);
                owner.mWebView3.setVisibility(View.GONE);
                owner.mWebView4.setVisibility(View.GONE);
                owner.mWebView5.setVisibility(View.VISIBLE);
                break;
        }
    }
}
