package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvitix.foundation.INTLLog;

public class TwitterWebActivity extends Activity {
    private WebView mWebView;
    private FrameLayout mWebViewLayout;
    private ProgressBar mProgressBar;
    private View mBtnClose;
    private View mBtnBack;
    private TextView mTvTitle;

    /**
     * These resource names are resolved through getId, so renaming a layout or view in the
     * resources requires changing the matching string here.
     */
    private String ID_LAYOUT_NAME = "activity_twitter_web";
    private String ID_WEBVIEW_NAME = "twitter_web_view";
    private String ID_WEBVIEW_LAYOUT_NAME = "twitter_web_view_layout";
    private String ID_CLOSE_NAME = "twitter_btn_close";
    private String ID_BACK_NAME = "twitter_btn_back";
    private String ID_TITLE_NAME = "twitter_tv_title";
    private String ID_PROGRESS_NAME = "twitter_bar_progress";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getId(this, "layout", ID_LAYOUT_NAME));
        // Falls back to an empty string when the intent carries no "url" extra.
        String url = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("url") != null) {
                url = getIntent().getStringExtra("url");
            }
        }

        mWebViewLayout = findViewById(getId(this, "id", ID_WEBVIEW_LAYOUT_NAME));

        // The WebView is created in code inside try because its constructor can throw; in that
        // case the error message is returned under "msg" with code 1501 and setup stops.
        try {
            mWebView = new WebView(this);
        } catch (Exception e) {

            e.printStackTrace();

            Intent intent = new Intent();
            String msg = e.getMessage();
            intent.putExtra("msg", msg);
            setResult(1501, intent);
            INTLLog.e(msg);
            finish();
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebViewLayout.addView(mWebView, lp);
        WebSettings webSettings = mWebView.getSettings();
        setWebSetting(webSettings);

        mTvTitle = findViewById(getId(this, "id", ID_TITLE_NAME));
        mBtnBack = findViewById(getId(this, "id", ID_BACK_NAME));
        // Starts disabled; TwitterWebClient enables it once the page has history to go back to.
        mBtnBack.setEnabled(false);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mWebView.setWebViewClient(new TwitterWebClient());

        mProgressBar = findViewById(getId(this, "id", ID_PROGRESS_NAME));
        mWebView.setWebChromeClient(new TwitterWebChrome());

        mBtnClose = findViewById(getId(this, "id", ID_CLOSE_NAME));
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("msg", "user click close");
                setResult(RESULT_CANCELED, intent);
                TwitterWebActivity.this.finish();
            }
        });

        // From API 17 only methods marked @JavascriptInterface are exposed to page script, so this
        // bridge is used from that level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new TwitterJavascript(), "TwitterWebLogin");
        } else {
            // older WebViews: the page reports the login result through a js://webview prompt
            mWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    Uri uri = Uri.parse(message);
                    // Only prompts that parse to the js scheme with the webview authority are
                    // taken over; all other prompts get the default handling.
                    if ("js".equals(uri.getScheme()) && "webview".equals(uri.getAuthority())) {
                        boolean exception = false;
                        String res = "";
                        try {
                            // getQueryParameter throws for URIs that are not hierarchical, and it
                            // returns null when loginStatus is missing.
                            res = uri.getQueryParameter("loginStatus");
                        } catch (Exception e) {
                            exception = true;
                        }
                        // If parsing failed, no result is forwarded and the page stays open.
                        if (!exception) {
                            TwitterWrapper.handleWebLoginResult(res);
                            finish();
                        }

                        // The prompt is confirmed and true is returned in both cases, so no prompt
                        // dialog is shown for these messages.
                        result.confirm();
                        return true;
                    }
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
            });
        }

        mWebView.loadUrl(url);
    }

    private void setWebSetting(WebSettings webSettings) {
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(true);
        webSettings.setBuiltInZoomControls(false);
        // Keeps page text at 100 percent regardless of the system font scale.
        webSettings.setTextZoom(100);
    }

    private class TwitterWebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is visible while loading and hidden once progress reaches 100.
            if (newProgress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
            mProgressBar.setProgress(newProgress);
        }
    }

    private class TwitterWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // Only titles of 1 to 29 characters are shown; otherwise the previous title stays.
            if (title != null && title.length() > 0 && title.length() < 30) {
                mTvTitle.setText(title);
            }
            if (view.canGoBack()) {
                mBtnBack.setEnabled(true);
            } else {
                mBtnBack.setEnabled(false);
            }
        }
    }

    private class TwitterJavascript {
        @JavascriptInterface
        public void onResult(String value) {
            // Called from page script as TwitterWebLogin.onResult(value); the value is forwarded
            // unchanged, and the activity closes.
            TwitterWrapper.handleWebLoginResult(value);
            finish();
        }
    }

    public int getId(Context context, String defType, String idName) {
        // Resolves a resource of the given type by name in this app's package; getIdentifier
        // returns 0 when nothing matches.
        return context.getResources().getIdentifier(idName, defType, context.getPackageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Child views are removed before destroy so the WebView is torn down empty.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key always cancels the login, even when the page has history; only the
        // in-page back button moves through WebView history.
        Intent intent = new Intent();
        intent.putExtra("msg", "user click back");
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }
}
