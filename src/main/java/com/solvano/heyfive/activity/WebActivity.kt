/*
 * Shows a web page in a Tencent SDK WebView, with a title bar, a progress strip and its own back
 * history. onCreate reads the URL and title from the intent and wires the title-bar buttons. On
 * the first window focus change, setupWebView applies the settings, installs the clients, puts the
 * starting URL into urlHistory and loads it. Link navigations are appended to urlHistory by
 * recordUrl. onBackPressed pops that list to go back a page, and the close icon leaves at once.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_web.*
import java.util.LinkedList

class WebActivity : BaseActivity() {

    /**
     * Stack of visited http URLs whose last entry is the current page; the starting URL is added
     * in setupWebView, recordUrl appends to it and onBackPressed pops it.
     */
    private val urlHistory = LinkedList<String>()
    /**
     * True until the first onWindowFocusChanged call, which flips it so setupWebView runs exactly
     * once.
     */
    private var initPending = true
    lateinit var webSettings: WebSettings
    lateinit var url: String
    /**
     * Stays empty when the intent gives no title, which lets onReceivedTitle show the page's own
     * title.
     */
    private var pageTitle = ""
    /**
     * 初始化view
     */
    private fun initViews() {
        url = intent.getStringExtra(AppConfig.webUrlKey)
        pageTitle = intent.getStringExtra(AppConfig.webTitleKey)
        main_title.text = pageTitle
        // INVISIBLE hides the view but keeps its space in the title bar layout.
        function_layout.visibility = View.INVISIBLE
        // Routed through onBackPressed, so this icon steps back one page while history has more
        // than one entry, whereas iv_close finishes regardless of history.
        navi_icon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        iv_close.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    private fun recordUrl(currentUrl: String): String {
        // Strings without "http" are returned unchanged and are not recorded, so they never become
        // back targets.
        if (!currentUrl.contains("http")) {
            return currentUrl
        }
        // Reaching the same URL as the last entry adds no duplicate, so one back press does not
        // land on the same page.
        if (urlHistory.size > 0 && currentUrl == urlHistory.last) {
            return currentUrl
        }
        urlHistory.add(currentUrl)
        // For example, history [A] becomes [A, B] after a link to B, and the close icon appears.
        if(urlHistory.size > 1){
            iv_close.visibility = View.VISIBLE
        }

        return currentUrl
    }
    /**
     * configs webView settings
     */
    private fun configureWebSettings() {
        // Assigns the lateinit webSettings, so this must run before anything reads it;
        // setupWebView calls it before loading.
        webSettings = webView.settings
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.loadWithOverviewMode = true
        webSettings.setAppCacheEnabled(true)
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(true)
        // Long.MAX_VALUE sets no size cap of its own on the app cache.
        webSettings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.javaScriptEnabled = true
    }

    private fun setupWebView(){
        configureWebSettings()
        val screenWidth = ScreenUtils.getScreenWidth()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String){
                // A page opened without a title (terms, privacy, guides) shows its own.
                if (pageTitle.isEmpty()) main_title.text = title
            }
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress != 100) {
                    if (v_position.getVisibility() == View.GONE) {
                        v_position.setVisibility(View.VISIBLE)
                    }
                }
                val params: ViewGroup.LayoutParams = v_position.getLayoutParams()
                // The strip grows in proportion to progress, e.g. 40 on a 1080 px wide screen
                // gives 432 px.
                params.width = (newProgress / 100f * screenWidth).toInt()
                v_position.setLayoutParams(params)
                if (newProgress == 100) {
                    if (v_position.getVisibility() == View.VISIBLE) {
                        v_position.setVisibility(View.GONE)
                    }
                }
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Records the URL and keeps it as the current one, then returns the default
                // decision so the WebView itself still handles the load.
                this@WebActivity.url = recordUrl(url)
                return super.shouldOverrideUrlLoading(
                    view,
                    this@WebActivity.url
                )
            }
            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
            }
        }

        // Seeds the history with the starting page, so onBackPressed on that page alone falls
        // through to closing.
        urlHistory.add(url)
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // With [A, B] this removes B and reloads A; with only [A] the activity closes.
        if(urlHistory.size > 1){
            urlHistory.removeLast()
            webView.loadUrl(urlHistory.last)
        } else{
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        val currentTitleColor = ContextCompat.getColor(this.getContext(), R.color.white)
        StatusBarUtil.setStatusBarColor2(this, currentTitleColor, true)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The flag flips before setup, so later focus changes skip setupWebView.
        if (initPending) {
            initPending = !initPending;
            setupWebView()
        }
    }

}
