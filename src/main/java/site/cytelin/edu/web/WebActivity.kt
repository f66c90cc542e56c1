/*
 * Opens a url in a WebView and shows the given title in the top bar. If no url was passed, the
 * activity closes at once. The url and title fields are set from the launching Intent by the
 * ARouter injector class. onCreate configures the WebView first, then checks url and loads it.
 */
package site.cytelin.edu.web

import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Route
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity

/**
 * 简易的webview页面，参数：url,title
 *
 */
@Route(path = "/main/web")
class WebActivity : CoreActivity() {
    @JvmField
    var url : String?=""
    @JvmField
    var title : String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        configWebView(findViewById(R.id.webView))
        // A null or blank url ends the activity, and the return skips loading and title setup.
        if(url.isNullOrBlank()){finish(); return}
        topBarHelper.apply {
          // A null title leaves the top bar's title unchanged.
          title?.let {
              setTitle(it)
          }
        }
        // url is non-null here because the blank check above would have returned otherwise.
        findViewById<WebView>(R.id.webView).loadUrl(url!!)

    }
    private fun configWebView(webView: WebView){
        //配置插件
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        //配置视频播放
        webView.settings.mediaPlaybackRequiresUserGesture=false
        //安卓5.0以上允许混合内容加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and above, https pages may also load http resources.
            webView.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        //配置权限
        webView.settings.apply {
            allowContentAccess = true
            allowFileAccess = true
            // Pages loaded from file URLs cannot read other files or reach other origins.
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            setSupportZoom(false)
            setAppCacheEnabled(true)
            setGeolocationEnabled(true)
            setSupportMultipleWindows(false)
        }
        //配置ChromeClient
        webView.webChromeClient = object : WebChromeClient(){}

        //配置WebViewClient
        webView.webViewClient = object : WebViewClient(){
            // Every requested url is loaded in this same view and true is returned, so navigation
            // stays inside the activity. A null url is ignored.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    view?.loadUrl(it)
                }
                return true
            }
        }


    }
}
