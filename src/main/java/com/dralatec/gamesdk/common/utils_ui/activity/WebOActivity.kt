package com.dralatec.gamesdk.common.utils_ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.cytalin.JNISecurity

import java.net.URLEncoder

/**
 * Screen that hosts one WebView; a page link containing newpage=1 starts another instance on top
 * of this one.
 */
class WebOActivity : BaseGameActivity() {

    companion object {
        var updateUserInfo: CallBackListener<String>? = null

        /**
         * An empty URL starts nothing; the URL travels as the url extra, which onCreate reads
         * back.
         */
        fun startActivity(context: Context, url: String) {
            if (url.isEmpty()) {
                return
            }
            val intent = Intent(context, WebOActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    private var tvTitle: TextView? = null
    /**
     * Set to true only when the URL matched none of the known pages in onCreate; only then do page
     * titles overwrite tvTitle.
     */
    private var canSetTitle: Boolean = false
    private var webView: WebView? = null
    private var url: String? = null
    /**
     * Waiting callback from the openFileChooser path; it is set before the picker starts and
     * cleared once onActivityResult answers it.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Waiting callback from onShowFileChooser; it must be answered, with an empty array if nothing
     * was chosen, before it is cleared.
     */
    private var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null
    /**
     * Request codes that let onActivityResult tell which waiting callback a result belongs to.
     */
    private val FILECHOOSER_RESULTCODE = 1
    private val FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2
    private var loading: ProgressBar? = null

    /**
     * Leaves the activity directly, without the page history check that onBackPressed makes.
     */
    private fun backWeb() {
        super.onBackPressed()
    }

    /**
     * Null, empty or unencodable input gives an empty string, so a missing cache value becomes an
     * empty parameter such as role_name=.
     */
    private fun encodeUtf8(str: String?): String {
        if (str.isNullOrEmpty()) return ""
        try {
            return URLEncoder.encode(str, "utf-8")
        } catch (e: Exception) {
            return ""
        }
    }

    private fun initWebViewListener() {
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                LogUtils.d("onConsoleMessage:"
                        + consoleMessage.message() + "from line"
                        + consoleMessage.lineNumber() + "of"
                        + consoleMessage.sourceId())
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                // An about:blank title is ignored so a blank interim page does not replace the
                // shown title; a null title becomes empty text.
                if (canSetTitle && "about:blank" != title) {
                    tvTitle?.text = title ?: ""
                }
            }

            // Returning true tells the WebView that this activity keeps filePathCallback and will
            // answer it in onActivityResult.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                LogUtils.d("onShowFileChooser")
                openFileChooserImplForAndroid5(filePathCallback)
                return true
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {

            }

            override fun onHideCustomView() {}

            // These overloads and the override below all go to openFileChooserImpl, which stores
            // the single-Uri callback.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
                LogUtils.d("openFileChooser")
                openFileChooserImpl(uploadMsg)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                LogUtils.d("openFileChooser")
                openFileChooserImpl(uploadMsg)
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                LogUtils.d("openFileChooser")
                openFileChooserImpl(uploadMsg)
            }

            fun onSelectionStart(fromWebView: WebView?) {}

            override fun getVideoLoadingProgressView(): View? {
                return null
            }
        }
        
        webView?.webViewClient = object : WebViewClient() {
            // Hides the spinner, then asks the page script bgColor() for a colour. The quotes are
            // stripped from the returned string and the rest is parsed, so "#FFFFFF" becomes
            // #FFFFFF. A missing function or a bad colour only throws inside runCatching, which
            // leaves the colours set in onCreate.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                loading?.visibility = View.GONE
                runCatching {
                    view.evaluateJavascript("javascript:bgColor()") {
                        if (it != null) {
                            runCatching {
                                val color = it.replace("\"", "")
                                window.statusBarColor = Color.parseColor(color)
                                window.decorView.setBackgroundColor(Color.parseColor(color))
                            }
                        }
                    }
                }
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loading?.visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    if (it.startsWith("gamesdk://")) {
                        val token = it.replace("gamesdk://", "")
                        updateUserInfo?.onSuccess(token)
                        finish()
                        return true
                    }

                    // A URL containing newpage=1 opens in a new instance of this screen, which
                    // adds its own query parameters and headers again, while this page stays where
                    // it is.
                    if (it.contains("newpage=1")) {
                        WebOActivity.startActivity(this@WebOActivity, it)
                        return true
                    }
                }

                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        //长按点击事件
        webView?.setOnLongClickListener { false }
    }

    /**
     * The callback is stored before the intent starts so that onActivityResult can answer it. If
     * the chooser cannot start, a plain ACTION_PICK for images is tried with the same request
     * code.
     */
    private fun openFileChooserImpl(uploadMsg: ValueCallback<Uri>?) {
        try {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            this@WebOActivity.startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE)
        } catch (e: Throwable) {
            e.printStackTrace()
            //打开文件选择器失败时改用 ACTION_PICK
            try {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_PICK)
                i.type = "image/*"
                this@WebOActivity.startActivityForResult(i, FILECHOOSER_RESULTCODE)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Same flow as openFileChooserImpl, but for the array callback and its own request code; the
     * chooser wraps a GET_CONTENT intent limited to openable images.
     */
    private fun openFileChooserImplForAndroid5(uploadMsg: ValueCallback<Array<Uri>>?) {
        try {
            mUploadMessageForAndroid5 = uploadMsg
            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.type = "image/*"
            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片")
            this@WebOActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5)
        } catch (e: Throwable) {
            e.printStackTrace()
            //打开文件选择器失败时改用 ACTION_PICK
            try {
                mUploadMessageForAndroid5 = uploadMsg
                val i = Intent(Intent.ACTION_PICK)
                i.type = "image/*"
                this@WebOActivity.startActivityForResult(i, FILECHOOSER_RESULTCODE_FOR_ANDROID_5)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }

    }

    private fun setMixedContentAllowed(webSettings: WebSettings?) {
        // Mixed content mode exists only from Lollipop, and null settings are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && webSettings != null) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
    }

    /**
     * Each branch answers its waiting callback once and clears it, so the page can start another
     * pick. A cancelled or empty result still gets an answer: null for the older callback, or an
     * empty array for the newer one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no waiting callback there is nothing to answer, for example when a result
            // arrives after the callback was cleared.
            if (null == mUploadMessage) return
            var result: Uri? = null
            if (data != null && resultCode == Activity.RESULT_OK) result = data.data
            mUploadMessage!!.onReceiveValue(result)
            mUploadMessage = null
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) return
            var result: Uri? = null
            if (data != null && resultCode == Activity.RESULT_OK) result = data.data
            if (result != null) {
                mUploadMessageForAndroid5!!.onReceiveValue(arrayOf(result))
            } else {
                mUploadMessageForAndroid5!!.onReceiveValue(arrayOf())
            }
            mUploadMessageForAndroid5 = null
        }
    }

    /**
     * Steps back through page history first. The title is read again 400 ms after goBack, once the
     * WebView reports the earlier page.
     */
    override fun onBackPressed() {
        if (webView != null && webView!!.canGoBack()) {
            webView?.goBack()
            if (canSetTitle) {
                webView?.postDelayed({
                    val title = webView?.title ?: ""
                    if ("about:blank" != title) {
                        tvTitle?.text = title
                    }
                }, 400)
            }
        } else {
            // With no history left, the activity closes.
            backWeb()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webo)
        tvTitle = findViewById(R.id.tv_title)
        val ivClose: ImageView = findViewById(R.id.iv_close)
        val rlTitleBar = findViewById<View>(R.id.rl_title_bar)
        val flClose = findViewById<View>(R.id.fl_close)
        webView = findViewById(R.id.web_view)
        loading = findViewById(R.id.loading)

        // The default layout shows the title bar and hides the floating close button; the
        // user-centre and customer URLs swap these below.
        rlTitleBar.visibility = View.VISIBLE
        flClose.visibility = View.GONE

        flClose.setOnClickListener { backWeb() }

        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url")
        }

        tvTitle?.let {
            var title = ""
            // Branches compare by equality, so a null config value matches only when url is also
            // null; an unmatched URL falls to else.
            when (url) {
                UrlConfig.getInstance()?.getUserAgreement(this) -> {
                    title = "示例互娱使用许可及用户协议"
                }
                UrlConfig.getInstance()?.getPrivacyPolicy(this) -> {
                    title = "示例互娱用户隐私政策"
                }
                UrlConfig.getInstance()?.configBean?.user_center_url, UrlConfig.getInstance()?.configBean?.user_customer_url -> {
                    rlTitleBar.visibility = View.GONE
                    flClose.visibility = View.VISIBLE
                }
                else -> {
                    canSetTitle = true
                }
            }

            // The two agreement pages get a fixed title; other pages start empty until
            // onReceivedTitle fills it in when canSetTitle is true.
            it.text = title
        }

        // runCatching keeps a failing colour lookup or window call from stopping onCreate.
        runCatching {
            val color = when (url) {
                UrlConfig.getInstance()?.configBean?.user_center_url, UrlConfig.getInstance()?.configBean?.user_customer_url -> {
                    getColor(R.color.loginBg)
                }
                else -> {
                    Color.WHITE
                }
            }
            window.statusBarColor = color
            window.decorView.setBackgroundColor(color)
        }

        val set = webView?.settings
        set?.let {
            it.setCacheMode(WebSettings.LOAD_NO_CACHE)
            // Adds CanOkHttp.userAgent to the WebView's default agent, joined by "; ".
            it.userAgentString = it.userAgentString + "; " + CanOkHttp.userAgent
            it.allowFileAccess = true
            it.javaScriptEnabled = true
            it.setSupportZoom(true)
            it.builtInZoomControls = true
            it.displayZoomControls = false
            it.domStorageEnabled = true
            it.databaseEnabled = true
        }
        setMixedContentAllowed(set)
        // Must run after webView is assigned, because CookieManager applies the setting to that
        // WebView instance.
        setThirdPartyCookiesEnabled(true)
        set?.let {
            it.useWideViewPort = true
            it.loadWithOverviewMode = true
            it.saveFormData = false
        }

        // Removes these named JavaScript interfaces from the WebView, so page scripts cannot call
        // them.
        webView?.removeJavascriptInterface("searchBoxJavaBridge_")
        webView?.removeJavascriptInterface("accessibility")
        webView?.removeJavascriptInterface("accessibilityTraversal")

        // Listeners are attached before loadUrl so that the first page's events reach them.
        initWebViewListener()
        // One timestamp feeds both the g-time header and JNISecurity.jmd, whose result is sent as
        // g-md5, so both headers come from the same value.
        val timestamp = System.currentTimeMillis().toString()
        val md5 = JNISecurity.jmd(timestamp)

        var baseUrl: String = url ?: ""
        val gameName = encodeUtf8(ContextUtils.getAppName(this))
        baseUrl += if (baseUrl.contains("?")) {
            "&gameName=$gameName"
        } else {
            "?gameName=$gameName"
        }

        // Every later parameter can start with & because gameName has already opened the query;
        // each value is URL-encoded, and it is empty when the cache has no entry.
        baseUrl = baseUrl + "&channel=" + encodeUtf8(SharePreferencesCache.getString("channel")) +
                "&account_id=" + encodeUtf8(SharePreferencesCache.getString("accountId")) +
                "&role_id=" + encodeUtf8(SharePreferencesCache.getString("roleId")) +
                "&role_name=" + encodeUtf8(SharePreferencesCache.getString("roleName")) +
                "&server_id=" + encodeUtf8(SharePreferencesCache.getString("serverId")) +
                "&server_name=" + encodeUtf8(SharePreferencesCache.getString("serverName")) +
                "&device_name=" + encodeUtf8(Build.BRAND + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE) +
                "&version=" + encodeUtf8(ContextUtils.getVersionName(this))

        webView?.loadUrl(baseUrl, mapOf("g-time" to timestamp, "g-md5" to md5,
                "appid" to BaseCache.instance.getGameId(),
                "appkey" to BaseCache.instance.getGameKey(),
                "token" to BaseCache.instance.getUserToken()))
        // The close icon calls onBackPressed, so it steps back through page history before it
        // leaves.
        ivClose.setOnClickListener { onBackPressed() }
    }

    /**
     * The WebView is detached from its parent, stopped, cleared and destroyed, and then the field
     * is set to null. Any error is printed, and super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            val parent = webView?.parent

            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView?.stopLoading()
            webView?.settings?.javaScriptEnabled = false
            webView?.clearHistory()
            webView?.clearCache(true)
            webView?.removeAllViews()
            webView?.destroy()
            webView = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * Applies the setting to the current webView, and only from Lollipop.
     */
    fun setThirdPartyCookiesEnabled(enabled: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, enabled)
        }
    }
}
