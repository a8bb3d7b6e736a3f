package com.dralatec.gamesdk.common.utils_ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebPayActivity : BaseGameActivity() {

    private lateinit var webView: WebView
    private lateinit var loading: ProgressBar

    /**
     * Both are filled from intent extras in onCreate; backUrl is used only as the Referer header
     * of the first load.
     */
    private var url: String? = null
    private var backUrl: String? = null

    private var progressDialog: GameProgressDialog? = null

    companion object {

        /**
         * 支付回调侦听器
         */
        var payCallBackListener: CallBackListener<Any>? = null

        /**
         * startActivity
         *
         * @param context context
         * @param url     支付链接地址
         * @param backUrl 支付完成返回App地址
         */
        fun startActivity(
            context: Context,
            url: String,
            backUrl: String,
            callBackListener: CallBackListener<Any>?
        ) {
            // An empty url starts nothing and leaves any earlier listener in place.
            if (url.isEmpty()) return

            // Stored before the launch so that it is already set when the new activity's callbacks
            // run.
            payCallBackListener = callBackListener

            context.startActivity(
                Intent(
                    context,
                    WebPayActivity::class.java
                ).putExtra("url", url).putExtra("backUrl", backUrl)

            )
        }
    }


    private fun getRootView(): View? {
        // Returns the first child of the content frame, which is the root of the layout inflated
        // in onCreate.
        return (findViewById(android.R.id.content) as ViewGroup).getChildAt(0)
    }

    private fun initWebViewListener() {
        webView.webChromeClient = object : WebChromeClient() {

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {

            }

            override fun onHideCustomView() {
            }

            override fun getVideoLoadingProgressView(): View? {
                return null
            }


            override fun onProgressChanged(view: WebView, progress: Int) {
                super.onProgressChanged(view, progress)

            }

            override fun onReceivedTitle(view: WebView, urlTitle: String?) {
                super.onReceivedTitle(view, urlTitle)

            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {


                return super.onConsoleMessage(consoleMessage)
            }
        }
        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                loading.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                loading.visibility = View.GONE
            }

            @Deprecated("Deprecated in Java")
            @Suppress("DEPRECATION")
            @SuppressLint("QueryPermissionsNeeded")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                LogUtils.i("shouldOverrideUrlLoading:$url")
                url?.let {
                    if (url.startsWith("weixin://")) {
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )

                            // Needed to start an activity from a context that may not be an
                            // activity task; the link is handed to whichever app resolves the
                            // scheme.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            // Marks the hand-off; both the five-second timer and onResume read
                            // this flag.
                            isStartPay = true
                            return true
                        } catch (e: Throwable) {
                            // Runs when the intent cannot be started, for example when no app
                            // handles the scheme; payFail finishes the activity, and false is
                            // returned.
                            payFail()
                        }
                        return false
                    }
                }

                return false
            }

        }

        // Returning false does not consume the long press, so the WebView's default handling still
        // runs.
        webView.setOnLongClickListener { false }
    }

    internal var isStartPay = false

    private fun setMixedContentAllowed(webSettings: WebSettings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webo)


        val mTitle = findViewById<TextView>(R.id.tv_title)
        val mClose = findViewById<ImageView>(R.id.iv_close)
        webView = findViewById(R.id.web_view)
        loading = findViewById(R.id.loading)

        mTitle.text = "示例商户"

        if (intent.hasExtra("url"))
            url = intent.getStringExtra("url")

        if (intent.hasExtra("backUrl"))
            backUrl = intent.getStringExtra("backUrl")

        val rootView = getRootView()
        // The inflated layout is hidden, which leaves the progress dialog created below as the
        // visible UI.
        rootView?.visibility = View.INVISIBLE

        webView.settings.run {
            cacheMode = WebSettings.LOAD_DEFAULT
            allowFileAccess = true
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            domStorageEnabled = true
            databaseEnabled = true
            setMixedContentAllowed(this)
            // This resolves to the activity's own method, because WebSettings has none by that
            // name; webView is already assigned at this point.
            setThirdPartyCookiesEnabled(true)
            useWideViewPort = true
            loadWithOverviewMode = true
            saveFormData = false
        }

        // Removes any objects registered under these names, so page script cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")

        initWebViewListener()
        // The listeners are installed first so that the first page's events reach them.
        webView.loadUrl(url!!, mapOf("Referer" to backUrl))

        mClose.setOnClickListener {
            onBackPressed()
        }


        // 打开加载状态
        progressDialog = GameProgressDialog(this).apply {
            show()
        }


        GlobalScope.launch {
            delay(5000)
            withContext(Dispatchers.Main) {
                if (!isStartPay) {
                    payFail()
                }
            }
        }
    }


    override fun onDestroy() {
        try {
            // The WebView is detached from its parent before destroy. Any error is printed, so the
            // listener is still cleared and super.onDestroy still runs.
            val parent = webView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }

            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        payCallBackListener = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()


        try {

            // onResume also runs on the first start, when the flag is still false, so it does
            // nothing then. It acts only after a hand-off, when the activity returns to the
            // foreground.
            if (isStartPay) {
                progressDialog?.dismiss()
                progressDialog = null

                payCallBackListener?.onSuccess("pay success")
                finish()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Dismisses the dialog, reports error code 1001 with a message to the listener if one is set,
     * and closes the activity.
     */
    fun payFail() {
        try {
            progressDialog?.dismiss()
            progressDialog = null
            payCallBackListener?.onFailure(1001, "支付失败")
            finish()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun setThirdPartyCookiesEnabled(enabled: Boolean) {
        // Has an effect only on API 21 and above; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(webView, enabled)
        }
    }

}
