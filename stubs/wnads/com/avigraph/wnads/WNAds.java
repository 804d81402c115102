// Stand-in for the WNAds web ad library (com.avigraph.wnads): puts a plain "ad" placeholder into a WebView's page.
package com.avigraph.wnads;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WNAds {
    /**
     * Installs the given clients on the WebView; once a page has finished loading, after the
     * properties' delay, fills the element with id "66advertisement" (or a new one at the end of
     * the body) with the ad.
     */
    public void inflateAds(WebView webView, AdsProperties properties, WebViewClient client, WebChromeClient chromeClient) {
        if (chromeClient != null) webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client != null && client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (client != null) client.onPageFinished(view, url);
                if (properties.adsId == null || properties.adsId.isEmpty()) return;
                view.postDelayed(() -> view.evaluateJavascript("(function(){var a=document.getElementById('66advertisement');"
                        + "if(!a){a=document.createElement('p');document.body.appendChild(a);}a.textContent='ad';})()", null),
                        properties.delay);
            }
        });
    }
}
