package cn.welnenia.medilinks.view.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.view.activity.BaseActivity;

import java.util.Locale;

/**
 * Shows the page of the "url" extra under the "title" extra. Without a title the page's own title
 * is shown once loaded.
 */
public class WebViewActivity extends BaseActivity {
    private WebView mWebView;
    private String mTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mTitle = getIntent().getStringExtra("title");
        initViews();
        loadUrl(getIntent().getStringExtra("url"));
    }

    private void initViews() {
        // The toolbar's back view finishes the screen.
        enableNavigation(true);
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }

        mWebView = (WebView) findViewById(R.id.webview_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open inside this screen instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
    }

    private void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Some links arrive with an upper-case scheme ("Http://"); schemes are case-insensitive.
        int end = url.indexOf("://");
        if (end > 0) {
            url = url.substring(0, end).toLowerCase(Locale.US) + url.substring(end);
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
