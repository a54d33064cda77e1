/*
 * Displays the web page named by the "url" extra; RegisterActivity uses it for the bundled privacy
 * page. initWebView turns on JavaScript, DOM storage, multiple windows and zoom. It picks the
 * cache mode from connectivity at creation time. Each page title received is copied into the title
 * bar, and any SSL error cancels the load. initData then loads the URL from the intent.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alroren.lockmanager.R;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.utils.NetWorkUtil;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.widget.MyTitleBar;

public class WebActivity extends BaseActivity{

    @InjectView(id = R.id.web_content)
    WebView webView;

    @InjectView(id = R.id.title_bar)
    MyTitleBar title_bar;

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {

        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);//打开js支持
        // Connectivity is checked once here. Without a network the WebView prefers cached content,
        // and the mode is not updated if the connection changes later.
        if (NetWorkUtil.isNetWorkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置默认缓存模式
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先读取缓存的内容
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染优先级
        webView.getSettings().setSupportMultipleWindows(true);//开启多窗口支持(支持javascript打开新窗口)
        webView.getSettings().setDomStorageEnabled(true);//开启DOM缓存
        webView.getSettings().setSupportZoom(true);//开启缩放功能
        webView.getSettings().setBuiltInZoomControls(true);//显示控制缩放按钮
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each received title, including those of later pages, replaces the title bar's
                // middle text.
                title_bar.setMiddleText(title);
            }
        });
        //证书错误时中止加载
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
    }

    @Override
    protected void initData() {
        // The URL is passed to loadUrl exactly as it arrives in the intent.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }
}
