/*
 * Hosts a web page. onCreate sets the title from pageTitle, takes the address from the "urlhtml5"
 * extra and configures the WebView. It then writes the stored session as a cookie for that address
 * and only afterwards loads it. Back, from the arrow or the system key, steps through the WebView
 * history before closing the page; subclasses change only the title.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.R;
import com.orhanobut.logger.Logger;

/**
 * 心电报告页面（H5）：加载Intent中"urlhtml5"的地址，带上登录会话的cookie
 */
public class report_acquire extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(pageTitle());
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the arrow follows web history the same way the
                // system back key does.
                onBackPressed();
            }
        });

        String url = getIntent().getStringExtra("urlhtml5");
        Logger.i("url = " + url);
        mWebView = (WebView) findViewById(R.id.wv_page);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Wide viewport plus overview mode lay the page out at its own width and zoom out to fit
        // the screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Runs before loadUrl so the very first request already carries the session.
        syncCookie(url, sp_manager.getSession(this));
        mWebView.loadUrl(url);
    }

    /*页面标题*/
    protected String pageTitle() {
        return "心电报告";
    }

    /*登录会话写入WebView的cookie*/
    private void syncCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every cookie in the app's WebView store, not just this site's, before setting the
        // single session cookie.
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, "" + cookie);
        // Writes the cookie store to persistent storage.
        cookieManager.flush();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
